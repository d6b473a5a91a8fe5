/*
 * Clears every filter back to the field defaults (-1 and UNSET) and rebuilds the list, so all
 * scanned photos show again.
 */
package album.ui;

import android.content.DialogInterface;

/**
 * 清除所有筛选条件并刷新列表
 */
public final class FilterResetListener implements DialogInterface.OnClickListener {
    public final AlbumFragment owner;

    public FilterResetListener(AlbumFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.yearFilter = -1;
        owner.monthFilter = -1;
        owner.dayFilter = -1;
        owner.timeOfDayFilter = AlbumFragment.UNSET;
        owner.applyFilters();
    }
}

/*
 * Dialog button handler that clears the year, month and day filters on the fragment back to -1,
 * sets the period mode to 0, and redraws the list.
 */
package album.ui;

import android.content.DialogInterface;

public final class PickerResetClick implements DialogInterface.OnClickListener {
    public final VedioListFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VedioListFragment fragment = this.fragment;
        fragment.filterDay = -1;
        fragment.filterMonth = -1;
        fragment.filterYear = -1;
        fragment.filterMode = 0;
        fragment.refreshList();
    }

    public PickerResetClick(VedioListFragment fragment) {
        this.fragment = fragment;
    }
}

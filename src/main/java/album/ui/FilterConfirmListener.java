/*
 * Applies the filter dialog's picker choices to the fragment's filter fields, then refreshes the
 * list through applyFilters. In every picker, index 0 means "no filter".
 */
package album.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 将选择器里的年/月/日/时段应用为当前筛选条件
 */
public final class FilterConfirmListener implements DialogInterface.OnClickListener {
    public final AlbumFragment owner;
    public final NumberPicker yearPicker;
    /**
     * Parallel to the year picker's indexes; the selected index is used to look up a digit string
     * here.
     */
    public final List yearValues;
    public final NumberPicker monthPicker;
    public final NumberPicker dayPicker;
    public final NumberPicker periodPicker;

    public FilterConfirmListener(AlbumFragment owner, NumberPicker yearPicker, ArrayList yearValues, NumberPicker monthPicker, NumberPicker dayPicker, NumberPicker periodPicker) {
        this.owner = owner;
        this.yearPicker = yearPicker;
        this.yearValues = yearValues;
        this.monthPicker = monthPicker;
        this.dayPicker = dayPicker;
        this.periodPicker = periodPicker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 读取选择器当前值, 索引 0 表示不限
        int yVal = yearPicker.getValue();
        // Year index 0 becomes -1. Any other index is looked up and parsed; for example, index 3
        // parses yearValues.get(3).
        owner.yearFilter = (yVal == 0) ? -1 : Integer.parseInt((String) yearValues.get(yVal));
        // The month and day picker values are used directly as the 1-based month and the day of
        // month.
        owner.monthFilter = (monthPicker.getValue() == 0) ? -1 : monthPicker.getValue();
        owner.dayFilter = (dayPicker.getValue() == 0) ? -1 : dayPicker.getValue();
        // Copied unchanged, because index 0 equals AlbumFragment.UNSET and indexes 1–3 are the
        // period codes.
        owner.timeOfDayFilter = periodPicker.getValue();
        owner.applyFilters();
    }
}

/*
 * Dialog OK handler that copies the pickers' selections into the fragment's filter fields and
 * refreshes the list. Position 0 on the year, month and day pickers means "no filter" and becomes
 * -1.
 */
package album.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public final class PickerConfirmClick implements DialogInterface.OnClickListener {
    public final VedioListFragment fragment;
    public final NumberPicker yearPicker;
    public final List yearValues;
    public final NumberPicker monthPicker;
    public final NumberPicker dayPicker;
    public final NumberPicker periodPicker;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The year picker's value is an index into yearValues, whose string entries are parsed;
        // for example, index 2 where yearValues holds "2024" filters by 2024.
        int year = yearPicker.getValue() == 0 ? -1 : Integer.parseInt((String) yearValues.get(yearPicker.getValue()));
        fragment.filterYear = year;
        // Month and day picker values are used directly as numbers, so value 3 means month 3.
        fragment.filterMonth = monthPicker.getValue() == 0 ? -1 : monthPicker.getValue();
        fragment.filterDay = dayPicker.getValue() != 0 ? dayPicker.getValue() : -1;
        // The period picker value is stored as-is, including 0.
        fragment.filterMode = periodPicker.getValue();
        fragment.refreshList();
    }

    public PickerConfirmClick(VedioListFragment fragment, NumberPicker yearPicker, ArrayList yearValues, NumberPicker monthPicker, NumberPicker dayPicker, NumberPicker periodPicker) {
        this.fragment = fragment;
        this.yearPicker = yearPicker;
        this.yearValues = yearValues;
        this.monthPicker = monthPicker;
        this.dayPicker = dayPicker;
        this.periodPicker = periodPicker;
    }
}

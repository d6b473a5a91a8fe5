package album.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the four picker values into the fragment's filters, where picker index 0 means no filter.
 */
public final class PickerConfirmClick implements DialogInterface.OnClickListener {
    public final VedioListFragment fragment;
    public final NumberPicker resolutionPicker;
    public final List resolutions;
    public final NumberPicker secondPicker;
    public final NumberPicker thirdPicker;
    public final NumberPicker lastPicker;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        NumberPicker resolutionPicker = this.resolutionPicker;
        // Index 0 is the "any year" entry, so the list is only indexed for real choices; other
        // entries must parse as integers.
        int year = resolutionPicker.getValue() == 0 ? -1 : Integer.parseInt((String) resolutions.get(resolutionPicker.getValue()));
        VedioListFragment fragment = this.fragment;
        fragment.filterYear = year;
        NumberPicker secondPicker = this.secondPicker;
        // Month and day pickers use their value directly, so value 3 filters on month 3, and 0
        // maps to -1.
        fragment.filterMonth = secondPicker.getValue() == 0 ? -1 : secondPicker.getValue();
        NumberPicker thirdPicker = this.thirdPicker;
        fragment.filterDay = thirdPicker.getValue() != 0 ? thirdPicker.getValue() : -1;
        // The mode is copied as is, with no -1 mapping.
        fragment.filterMode = lastPicker.getValue();
        fragment.refreshList();
    }

    public PickerConfirmClick(VedioListFragment fragment, NumberPicker resolutionPicker, ArrayList resolutions, NumberPicker secondPicker, NumberPicker thirdPicker, NumberPicker lastPicker) {
        this.fragment = fragment;
        this.resolutionPicker = resolutionPicker;
        this.resolutions = resolutions;
        this.secondPicker = secondPicker;
        this.thirdPicker = thirdPicker;
        this.lastPicker = lastPicker;
    }
}

package album.ui;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

/**
 * Stops recording through the activity; pairs with RecordStartClick.
 */
public final class RecordStopClick implements View.OnClickListener {
    public final MainActivity activity;

    public RecordStopClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setPhotoMode(false);
    }
}

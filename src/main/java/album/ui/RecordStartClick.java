package album.ui;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

/**
 * Starts recording through the activity; the click carries no state of its own.
 */
public final class RecordStartClick implements View.OnClickListener {
    public final MainActivity activity;

    public RecordStartClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setPhotoMode(true);
    }
}

package album.ui;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

/**
 * Switches the camera screen to photo mode (the 拍照 tab); the click carries no state of its own.
 */
public final class PhotoModeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public PhotoModeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setPhotoMode(true);
    }
}

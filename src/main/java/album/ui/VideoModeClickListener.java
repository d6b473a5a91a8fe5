package album.ui;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

/**
 * Switches the camera screen to video mode (the 录像 tab); pairs with PhotoModeClickListener.
 */
public final class VideoModeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public VideoModeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setPhotoMode(false);
    }
}

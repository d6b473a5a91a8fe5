/*
 * Opens the settings screen from the main activity with a slide-in-from-right transition. It first
 * sets the camera manager's dirty flag. If no camera manager exists yet, the click does nothing.
 */
package album.ui;

import android.view.View;

import app.camera.UvcCameraManager;

import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishi.SetActivity;
import com.fenlerix.ruilishiv2.R;

public final class OpenSettingsClick implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        UvcCameraManager manager = activity.cameraController;
        if (manager != null) {
            manager.dirty = true;
            activity.openActivity(SetActivity.class, null);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
        }
    }

    public OpenSettingsClick(MainActivity activity) {
        this.activity = activity;
    }
}

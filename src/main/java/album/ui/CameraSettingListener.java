/*
 * Forwards seek-bar progress to a UVC camera's image settings. Each instance is bound to one
 * activity and one setting type code, both fixed at construction. On every progress change it
 * looks up the activity's camera controller and that controller's camera, then passes the raw
 * progress value as the level for the selected setting.
 */
package album.ui;

import android.util.Log;
import android.widget.SeekBar;

import app.camera.UvcCameraManager;
import com.jiangdg.ausbc.camera.CameraUVC;
import com.fenlerix.ruilishi.MainActivity;

public final class CameraSettingListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final int settingType;

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The controller and camera are looked up on every change rather than cached, so a camera
        // attached later is picked up; if either is null, the change is silently ignored.
        UvcCameraManager uvcCameraManager = activity.cameraController;
        if (uvcCameraManager != null) {
            CameraUVC cameraUVC = uvcCameraManager.camera;
            if (cameraUVC != null) {
                int type = settingType;
                // A type code matching none of the branches does nothing. Camera failures are
                // logged as warnings and swallowed, and the seek bar is left where the user put
                // it.
                try {
                    // The setting type code selects brightness, contrast or saturation
                    if (type == -2147483647) {
                        cameraUVC.setBrightness(progress);
                    } else if (type == -2147483646) {
                        cameraUVC.setContrast(progress);
                    } else if (type == -2147483640) {
                        cameraUVC.setSaturation(progress);
                    }
                } catch (Exception e) {
                    Log.w("V2Cam", "setModelValue: " + e);
                }
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public CameraSettingListener(MainActivity mainActivity, int settingType) {
        this.activity = mainActivity;
        this.settingType = settingType;
    }
}

/*
 * Turns the UVC camera image a further 90 degrees on each click, cycling 0, 90, 180, 270 and back
 * to 0. The new value is stored in the controller's rotateType and saved in degrees under the
 * preference key "image_rotate_angle". It is then written to the controller's diagnostic log and
 * finally applied to the camera, if one is attached. The preference and the log are updated even
 * when no camera is present or the camera call fails.
 */
package album.ui;

import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.jiangdg.ausbc.MultiCameraClient;
import com.jiangdg.ausbc.render.env.RotateType;
import com.fenlerix.ruilishi.MainActivity;

import app.camera.UvcCameraManager;

public final class RotateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        UvcCameraManager uvcCameraManager = this.activity.cameraController;
        if (uvcCameraManager != null) {
            RotateType rotateType = uvcCameraManager.getRotateType();
            // Step the rotation by 90 degrees
            switch (rotateType) {
                case ANGLE_0:
                    uvcCameraManager.rotateType = RotateType.ANGLE_90;
                    break;
                case ANGLE_90:
                    uvcCameraManager.rotateType = RotateType.ANGLE_180;
                    break;
                case ANGLE_180:
                    uvcCameraManager.rotateType = RotateType.ANGLE_270;
                    break;
                // ANGLE_270, and any other value, falls back to ANGLE_0, which closes the cycle.
                default:
                    uvcCameraManager.rotateType = RotateType.ANGLE_0;
                    break;
            }
            SPUtils singleInstance = SPUtils.getInstance();
            // Starts at 0, so any type other than the three checked is saved as 0 degrees.
            int degrees = 0;
            RotateType newType = uvcCameraManager.rotateType;
            if (newType == RotateType.ANGLE_90) {
                degrees = 90;
            } else if (newType == RotateType.ANGLE_180) {
                degrees = 180;
            } else if (newType == RotateType.ANGLE_270) {
                degrees = 270;
            }
            singleInstance.put("image_rotate_angle", degrees);
            // Produces a log line such as "ROT=90°".
            StringBuilder builder = new StringBuilder("ROT=");
            builder.append(newType == RotateType.ANGLE_90 ? "90" : newType == RotateType.ANGLE_180 ? "180" :
                    newType == RotateType.ANGLE_270 ? "270" : "0");
            builder.append("°");
            uvcCameraManager.writeDiagLog(builder.toString());
            // Camera errors are logged and swallowed; rotateType and the saved angle keep the new
            // value regardless.
            try {
                MultiCameraClient.ICamera iCamera = uvcCameraManager.camera;
                if (iCamera != null) {
                    iCamera.setRotateType(uvcCameraManager.rotateType);
                }
            } catch (Exception e) {
                Log.w("V2Cam", "rotateImage90: " + e);
            }
        }
    }

    public RotateClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}

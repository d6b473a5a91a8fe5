/*
 * Decides what happens to a freshly taken photo. An empty path shows a retry toast. Otherwise the
 * photo_upscale preference (default off) chooses between upscaling on a new thread through
 * PhotoUpscaleTask and saving directly.
 */
package album.ui;

import android.text.TextUtils;

import app.camera.UvcCameraManager;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.MainActivity;

import es.dmoral.toasty.Toasty;

public final class PhotoCallback implements UvcCameraManager.CameraEventCallback {
    public final MainActivity activity;

    public final void onPhotoTaken(String path) {
        MainActivity activity = this.activity;
        if (TextUtils.isEmpty(path)) {
            Toasty.normal(activity.context, "拍照失败，请重试").show();
        } else if (SPUtils.getInstance().getBoolean("photo_upscale", false)) {
            new Thread(new PhotoUpscaleTask(activity, path)).start();
        } else {
            // Passing false tells savePhoto that no upscale happened; PhotoUpscaleTask passes its
            // real result in the same argument.
            activity.savePhoto(path, false);
        }
    }

    public PhotoCallback(MainActivity activity) {
        this.activity = activity;
    }
}

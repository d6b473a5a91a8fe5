/*
 * Forwards capture results from the USB camera library to a photo callback. A finished capture
 * passes its save path to onPhotoTaken. An error is logged and reported as onPhotoTaken(null), so
 * a null path means failure. The start event is ignored.
 */
package app.camera;

import android.util.Log;

import com.jiangdg.ausbc.callback.ICaptureCallBack;

import album.ui.PhotoCallback;

public final class CaptureCallbackAdapter implements ICaptureCallBack {
    /**
     * Stored as the broader callback type and cast back to PhotoCallback before each call.
     */
    public final UvcCameraManager.CameraEventCallback callback;

    public CaptureCallbackAdapter(PhotoCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onBegin() {
    }

    @Override
    public final void onComplete(String savePath) {
        UvcCameraManager.CameraEventCallback cameraEventCallback = this.callback;
        if (cameraEventCallback != null) {
            ((PhotoCallback) cameraEventCallback).onPhotoTaken(savePath);
        }
    }

    @Override
    public final void onError(String error) {
        Log.e("V2Cam", "capture error: " + error);
        UvcCameraManager.CameraEventCallback cameraEventCallback = this.callback;
        if (cameraEventCallback != null) {
            ((PhotoCallback) cameraEventCallback).onPhotoTaken(null);
        }
    }
}

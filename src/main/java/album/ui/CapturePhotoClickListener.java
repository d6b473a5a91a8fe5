/*
 * Handles the capture button. After the permission and camera checks, it plays shutter feedback,
 * builds a timestamped JPEG path and asks the camera to capture into it, with PhotoCallback
 * getting the result through CaptureCallbackAdapter. Each feedback step has its own try, so a
 * failed sound or animation does not stop the capture.
 */
package album.ui;

import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import app.camera.CaptureCallbackAdapter;
import app.camera.UvcCameraManager;

import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.MainActivity;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 「拍照」按钮监听：播放快门音、闪光与缩放反馈动画，然后经摄像头拍照，
 * 保存为 {@code pic_<时间戳>.jpg}（Android 10 起在公共 Pictures 目录，否则在应用外部目录的 pic/ 下）。
 */
public final class CapturePhotoClickListener implements View.OnClickListener {

    /** 宿主：MainActivity。 */
    public final MainActivity activity;

    public CapturePhotoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity act = this.activity;
        // Without permission the click only triggers the request, and the user must tap again once
        // it is granted.
        if (!act.hasCameraPermissions()) {
            act.requestCameraPermission();
            return;
        }
        UvcCameraManager cameraController = act.cameraController;
        if (cameraController == null || !cameraController.isCameraOpened()) {
            Toasty.normal(act.context, "请连接USB摄像头").show();
            return;
        }
        try {
            SoundPool soundPool = act.soundPool;
            // A sound id of 0 means no shutter sound is available, so playback is skipped.
            if (soundPool != null && act.shutterSoundId != 0) {
                soundPool.play(act.shutterSoundId, 0.8f, 0.8f, 1, 0, 1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            View flashView = act.binding.viewFlash;
            // The flash restarts only when it is not already showing with alpha above 0.05. Rapid
            // taps therefore do not restart a flash that is still running.
            if (flashView != null && (flashView.getVisibility() != View.VISIBLE || !(flashView.getAlpha() > 0.05f))) {
                flashView.setVisibility(View.VISIBLE);
                flashView.setAlpha(0.0f);
                // Fades in to 0.65 over 60 ms, and then FadeOutRunnable takes over.
                flashView.animate().alpha(0.65f).setDuration(60L).withEndAction(new FadeOutRunnable(flashView)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The pressed button shrinks to 90% over 70 ms, and ScaleUpRunnable then handles the
            // return.
            view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(70L).withEndAction(new ScaleUpRunnable(view)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The millisecond field keeps the names distinct when several shots fall within one
        // second.
        String now = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        // From Android 10 (Q) the file goes to the public Pictures folder. On older versions it is
        // written to pic/ under the app's external files directory.
        String imagePath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + String.format("pic_%s.jpg", now))
                : new File(UVCKit.getAppContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "pic/" + String.format("pic_%s.jpg", now))).getPath();
        PhotoCallback callback = new PhotoCallback(act);
        // The camera state is checked again because the camera may have closed during the
        // feedback. In that case the callback receives null instead of a capture.
        if (!cameraController.isCameraOpened()) {
            callback.onPhotoTaken(null);
        } else {
            cameraController.camera.captureImage(new CaptureCallbackAdapter(callback), imagePath);
        }
    }
}

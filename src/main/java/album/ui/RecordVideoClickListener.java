/*
 * Toggles recording. After the permission and camera checks, a click while recording stops it.
 * Otherwise the click marks the record button as pressed, builds a timestamped output path and
 * starts recording with a RecordingCallback.
 */
package album.ui;

import android.os.Build;
import android.os.Environment;
import android.view.View;

import app.camera.UvcCameraManager;

import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishiv2.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 「录像」按钮监听：录像进行中再点 → 停止；否则切换按钮底图并开始录像，
 * 写到 {@code vedio_<时间戳>}（Android 10 起在公共 Movies 目录，否则在应用外部目录的 vedio/ 下）。
 */
public final class RecordVideoClickListener implements View.OnClickListener {

    /** 宿主：MainActivity。 */
    public final MainActivity activity;

    public RecordVideoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity act = this.activity;
        if (!act.hasCameraPermissions()) {
            act.requestCameraPermission();
            return;
        }
        UvcCameraManager cameraController = act.cameraController;
        if (cameraController == null || !cameraController.isCameraOpened()) {
            Toasty.normal(act.context, "请连接USB摄像头").show();
            return;
        }
        // A second tap stops recording and returns, without changing the button background here.
        if (act.cameraController.recording) {
            act.cameraController.stopRecord();
            return;
        }
        // The background changes before startRecord is called, so the pressed look appears while
        // recording is starting.
        act.binding.ibtnRecording.setBackgroundResource(R.drawable.recording_press_shape);
        String now = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        // Uses the same split as photos: the public Movies folder from Android 10, otherwise
        // vedio/ under the app's external files directory. The name keeps the millisecond
        // timestamp and carries no extension at this point.
        String videoPath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + String.format("vedio_%s", now))
                : new File(UVCKit.getAppContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "vedio/" + String.format("vedio_%s", now))).getPath();
        act.cameraController.startRecord(videoPath, new RecordingCallback(act));
    }
}

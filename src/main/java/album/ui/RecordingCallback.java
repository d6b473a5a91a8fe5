/*
 * Handles the end of a recording. It stops the elapsed-time timer on the calling thread. Then, on
 * the UI thread, it hides the time label, restores the record button background, and for a
 * non-empty path registers the file with the media store and shows a success toast; an empty path
 * shows a failure toast instead. From Q onward registration goes through MediaScannerConnection;
 * older versions hand the file to ImageSaver on a new thread.
 */
package album.ui;

import android.media.MediaScannerConnection;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import base.BaseActivity;
import app.camera.UvcCameraManager;
import databinding.MainActivityBinding;

import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishiv2.R;

import es.dmoral.toasty.Toasty;

public final class RecordingCallback implements UvcCameraManager.RecordCallback {
    public final MainActivity activity;

    public final void onRecordingFinished(String path) {
        MainActivity activity = this.activity;
        // Removing the timer runnable first stops elapsed-time updates before the UI work below
        // runs.
        activity.timerHandler.removeCallbacks(activity.timerRunnable);
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                RecordingCallback recording = RecordingCallback.this;
                recording.activity.binding.tvTime.setVisibility(View.GONE);
                BaseActivity activity = recording.activity;
                ((MainActivityBinding) activity.binding).ibtnRecording.setBackgroundResource(R.drawable.recording_nomal_shape);
                String filePath = path;
                if (!TextUtils.isEmpty(filePath)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            // Any scan error is swallowed so the success toast still shows.
                            MediaScannerConnection.scanFile(activity.context, new String[]{filePath}, new String[]{"video/mp4"}, null);
                        } catch (Exception e) { }
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Gallery insertion before Q runs on its own thread so file work stays off
                        // the UI thread; its errors are only printed.
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                BaseActivity host = RecordingCallback.this.activity.context;
                                int sdk;
                                Throwable failure;
                                try {
                                    sdk = Build.VERSION.SDK_INT;
                                } catch (Throwable e) {
                                    failure = e;
                                    failure.printStackTrace();
                                    return;
                                }
                                String savedPath = filePath;
                                try {
                                    if (sdk < 29) {
                                        ImageSaver.addToGalleryLegacy(host, savedPath);
                                    } else {
                                        ImageSaver.addToGallery(host, savedPath);
                                    }
                                } catch (Throwable e) {
                                    failure = e;
                                    failure.printStackTrace();
                                    return;
                                }
                            }
                        }).start();
                    }
                    // The toast appears immediately and does not wait for the background insertion
                    // to finish.
                    Toasty.normal(activity.context, "录制成功").show();
                } else {
                    Toasty.normal(activity.context, "录像失败，请重试").show();
                }
            }
        });
    }

    public RecordingCallback(MainActivity activity) {
        this.activity = activity;
    }
}

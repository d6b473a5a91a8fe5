package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.fenlerix.ruilishiv2.R;
import com.jiangdg.ausbc.callback.ICaptureCallBack;
import com.jiangdg.ausbc.camera.CameraUVC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.camera.UvcCameraManager;
import host.HostTest;
import host.UsbCameraHost;

@RunWith(RobolectricTestRunner.class)
public class RecordTest extends HostTest {
    MainActivity activity;

    @Before
    public void plugInCamera() {
        activity = openCamera();
    }

    @Test
    public void recordAndStopFromTheScreen() {
        View record = activity.findViewById(R.id.ibtn_recording);
        TextView time = activity.findViewById(R.id.tv_time);
        activity.findViewById(R.id.tv_mode_video).performClick();
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ibtn_capture).getVisibility());

        record.performClick();
        long start = SystemClock.elapsedRealtime();
        UsbCameraHost.run(65_000);
        // The label is refreshed every 500 ms, so it may lag the clock by a second.
        long seconds = (SystemClock.elapsedRealtime() - start) / 1000;
        String label = time.getText().toString();
        assertEquals(View.VISIBLE, time.getVisibility());
        assertTrue(label, label.equals(mmss(seconds)) || label.equals(mmss(seconds - 1)));
        assertEquals(R.drawable.recording_press_shape, shadowOf(record.getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.tv_mode_photo).performClick();
        assertEquals("正在录制", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, record.getVisibility());

        record.performClick();
        UsbCameraHost.run(500);
        assertEquals("录制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, time.getVisibility());
        // The media scanner was told of the file, which is in Movies.
        File video = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), video.getParentFile());
        assertTrue(video.getName().matches("vedio_\\d{8}_\\d{6}_\\d{3}\\.mp4"));
        assertTrue(video.length() > 100);
        assertEquals(R.drawable.recording_nomal_shape, shadowOf(record.getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.tv_mode_photo).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_capture).getVisibility());
    }

    static String mmss(long seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A start asked for while the previous stop is still pending waits for that stop to finish. */
    @Test
    public void queuedStartWaitsForThePendingStop() {
        UvcCameraManager manager = activity.cameraController;
        View record = activity.findViewById(R.id.ibtn_recording);
        TextView time = activity.findViewById(R.id.tv_time);
        activity.findViewById(R.id.tv_mode_video).performClick();

        // Stopped before the device began: the stop's onComplete is still to come when the next start
        // is asked for, so that start is queued and runs after the first recording is finished.
        record.performClick();
        manager.stopRecord();
        record.performClick();
        UsbCameraHost.run(500);
        assertEquals("录制成功", ShadowToast.getTextOfLatestToast());
        assertTrue(manager.recording);
        assertEquals(View.VISIBLE, time.getVisibility());
        record.performClick();
        UsbCameraHost.run(500);
        assertEquals(2, ShadowMediaScannerConnection.getSavedPaths().size());
        assertFalse(manager.recording);

        // A stop the device never answers (nothing was being recorded): the queued start runs 2.5 s later.
        manager.stopRecord();
        record.performClick();
        UsbCameraHost.run(2000);
        assertFalse(manager.recording);
        assertEquals(View.GONE, time.getVisibility());
        UsbCameraHost.run(1000);
        assertTrue(manager.recording);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    /** A device that never begins the recording: the start is ended after 2 s and reported as failed. */
    @Test
    public void startThatNeverBeginsFails() {
        activity.cameraController.camera = new CameraUVC(activity, UsbCameraHost.DEVICE) {
            @Override
            public boolean isCameraOpened() {
                return true;
            }

            @Override
            public void captureVideoStart(ICaptureCallBack callBack, String path, long durationInSec) {
            }
        };
        activity.findViewById(R.id.tv_mode_video).performClick();
        View record = activity.findViewById(R.id.ibtn_recording);
        record.performClick();
        assertEquals(R.drawable.recording_press_shape, shadowOf(record.getBackground()).getCreatedFromResId());
        UsbCameraHost.run(3000);
        assertNotEquals("录像失败，请重试", ShadowToast.getTextOfLatestToast());
        UsbCameraHost.run(600);
        assertEquals("录像失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.recording_nomal_shape, shadowOf(record.getBackground()).getCreatedFromResId());
        assertFalse(activity.cameraController.recording);
    }
}

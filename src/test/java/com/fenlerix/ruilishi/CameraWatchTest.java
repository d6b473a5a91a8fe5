package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv2.R;
import com.jiangdg.ausbc.camera.CameraUVC;

import app.camera.UvcCameraManager;
import host.HostTest;
import host.UsbCameraHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The manager's 800 ms watch task on a camera whose USB link stalls or carries few frames. */
@RunWith(RobolectricTestRunner.class)
public class CameraWatchTest extends HostTest {
    ActivityController<MainActivity> screen;
    UvcCameraManager manager;

    /** Starts the camera screen with auto bandwidth on or off (its setting) and plugs the camera in. */
    void start(boolean bandwidthAuto) {
        SPUtils.getInstance().put("show_diag", true);
        SPUtils.getInstance().put("bw_auto", bandwidthAuto);
        screen = startCameraScreen();
        manager = screen.get().cameraController;
        UsbCameraHost.attach(true);
    }

    @After
    public void goodLink() {
        CameraUVC.linkFps = 30;
    }

    String label() {
        return ((TextView) screen.get().findViewById(R.id.tv_diag)).getText().toString();
    }

    @Test
    public void stalledStreamIsRecoveredAtMostEvery5sAndThreeTimes() throws InterruptedException {
        start(false);
        UsbCameraHost.run(3000);
        CameraUVC.linkFps = 0;
        UsbCameraHost.run(11000);
        assertEquals(1, manager.recoverCount);
        UsbCameraHost.run(1000);
        assertTrue(manager.isCameraOpened());

        // The user looks at another app for 1.5 s, within 5 s of that recovery: the next one waits.
        screen.pause().stop();
        Thread.sleep(1500); // the app reads the wall clock here
        UsbCameraHost.run(1500);
        screen.restart().start().resume();
        assertEquals(1, manager.recoverCount);
        UsbCameraHost.run(2500);
        assertEquals(2, manager.recoverCount);

        UsbCameraHost.run(25000);
        assertEquals(4, manager.recoverCount);
        assertTrue(manager.isCameraOpened());
        CameraUVC.linkFps = 30;
        UsbCameraHost.run(3000);
        assertTrue(label(), label().endsWith("· heal-stop: replug"));
    }

    @Test
    public void lowFpsStepsBandwidthDownAndAStallRollsItBack() {
        CameraUVC.linkFps = 8;
        start(true);
        UsbCameraHost.run(8000);
        assertEquals(1.0f, manager.bandwidthFactor, 0f);
        UsbCameraHost.run(3000);
        assertEquals(0.75f, manager.bandwidthFactor, 0f);
        assertTrue(label(), label().contains(" · bw-auto0.75"));

        CameraUVC.linkFps = 0;
        UsbCameraHost.run(12000);
        assertEquals(1.0f, manager.bandwidthFactor, 0f);
        assertEquals(0, manager.recoverCount);
        CameraUVC.linkFps = 30;
        UsbCameraHost.run(6000);
        assertEquals("CONN · 1280x720 · 30fps · bw-auto1.0", label());
    }
}

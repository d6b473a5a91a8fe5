/*
 * Checks the camera screen's connect tips and diagnostic line while UsbCameraHost plays out
 * attach, detach and permission answers. The cases are attach then detach, a missing camera
 * permission that leads to the app settings, and two refused USB requests that lead to a retry.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv2.R;

import host.HostTest;
import host.UsbCameraHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: a USB camera plugged in opens on the camera screen; the connect tips follow its state. */
@RunWith(RobolectricTestRunner.class)
public class CameraConnectTest extends HostTest {
    MainActivity activity;

    @Before
    public void prefs() {
        // These preferences are in place before the activity starts, so the screen reads them when
        // it is created.
        SPUtils.getInstance().put("private", true);
        SPUtils.getInstance().put("show_diag", true);
        SPUtils.getInstance().put("bw_auto", true);
    }

    MainActivity start(boolean cameraGranted) {
        // With permission, the shared host startup is used. Otherwise the activity is built
        // plainly, its camera surface is shown by hand and 2000 ms are run, which leaves camera
        // permission ungranted.
        if (cameraGranted) return activity = startCameraScreen().get();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UsbCameraHost.showSurface(activity.findViewById(R.id.camera_view));
        UsbCameraHost.run(2000);
        return activity;
    }

    View tips() {
        return activity.findViewById(R.id.linear_connect_tips);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void attachedCameraOpensAndDetachShowsTipsAgain() {
        start(true);
        assertEquals(View.VISIBLE, tips().getVisibility());
        UsbCameraHost.attach(false);
        UsbCameraHost.answerPermission(true);
        UsbCameraHost.run(5000);
        assertEquals(View.GONE, tips().getVisibility());
        // Once connected, the diagnostic line shows the state, preview size, frame rate and the
        // bw-auto value.
        assertEquals("CONN · 1280x720 · 30fps · bw-auto1.0", text(R.id.tv_diag));

        UsbCameraHost.detach();
        UsbCameraHost.run(1500);
        assertEquals(View.VISIBLE, tips().getVisibility());
        // After detach, the tips come back with the connecting text and the line falls back to NC.
        assertEquals("连接中，请稍候…", text(R.id.tv_connect_tip));
        assertEquals("NC", text(R.id.tv_diag));
    }

    @Test
    public void noCameraPermissionLeadsToSettings() {
        start(false);
        UsbCameraHost.attach(true);
        UsbCameraHost.run(2000);
        // Without camera permission the controller ends in state 3 and shows the settings tip.
        assertEquals(3, activity.cameraController.cameraState);
        assertEquals(View.VISIBLE, tips().getVisibility());
        assertEquals("未授予相机权限，点击去设置开启", text(R.id.tv_connect_tip));
        tips().performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Matches PermissionIntents.settingsIntent: the app details action, with data
        // package:<package name>.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
    }

    @Test
    public void twoRefusalsOfferRetry() {
        start(true);
        UsbCameraHost.attach(false);
        UsbCameraHost.answerPermission(false);
        // The first refusal is followed by a long run before the second request is also answered
        // with a refusal.
        UsbCameraHost.run(9000);
        UsbCameraHost.answerPermission(false);
        UsbCameraHost.run(1000);
        // Two refusals leave state 4 and the retry tip.
        assertEquals(4, activity.cameraController.cameraState);
        assertEquals("摄像头打开失败，点击重试", text(R.id.tv_connect_tip));

        tips().performClick();
        UsbCameraHost.run(100);
        // A tap on the tips requests permission again and shows the connecting text until the
        // request is answered.
        assertTrue(activity.cameraController.permissionRequesting);
        assertEquals("连接中，请稍候…", text(R.id.tv_connect_tip));
        UsbCameraHost.answerPermission(true);
        UsbCameraHost.run(3000);
        assertTrue(activity.cameraController.isCameraOpened());
        assertEquals(View.GONE, tips().getVisibility());
    }
}

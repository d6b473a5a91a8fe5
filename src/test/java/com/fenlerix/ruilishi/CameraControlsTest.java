/*
 * Covers the camera screen's adjust panel, resolution dialog and rotate button, on a camera opened
 * by openCamera. Values flow both ways. The panel's sliders start from the camera and push changes
 * back to it. A picked size reopens the camera at that size. Each rotate tap stores a new angle in
 * SPUtils and sets the camera's private rotateType, which the test reads by reflection.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv2.R;
import com.jiangdg.ausbc.camera.CameraUVC;
import com.jiangdg.ausbc.render.env.RotateType;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.HostTest;
import host.UsbCameraHost;

/** Jobs 6, 7 and 8: adjust, resolution and rotate buttons of the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest extends HostTest {
    @Test
    public void adjustPanelShowsAndSetsCameraControls() {
        MainActivity activity = openCamera();
        CameraUVC camera = activity.cameraController.camera;
        // These are set before the panel opens, so the sliders must show these values when it
        // does.
        camera.setBrightness(30);
        camera.setContrast(40);
        camera.setSaturation(60);
        View panel = activity.findViewById(R.id.panel_adjust);
        activity.findViewById(R.id.iv_adjust).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        SeekBar brightness = activity.findViewById(R.id.sb_brightness);
        assertEquals(30, brightness.getProgress());
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.sb_contrast)).getProgress());
        assertEquals(60, ((SeekBar) activity.findViewById(R.id.sb_saturation)).getProgress());
        // Moving a slider writes straight to the camera, so the value is checked without any idle.
        brightness.setProgress(75);
        ((SeekBar) activity.findViewById(R.id.sb_saturation)).setProgress(10);
        assertEquals(75, (int) camera.getBrightness());
        assertEquals(10, (int) camera.getSaturation());

        activity.findViewById(R.id.tv_adjust_close).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        activity.findViewById(R.id.iv_adjust).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A touch at 1,1 hides the panel only after queued work runs, which is why it stays
        // visible until run(100).
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, panel.getVisibility());
        UsbCameraHost.run(100);
        assertEquals(View.GONE, panel.getVisibility());
    }

    ListView resolutionList(MainActivity activity) {
        activity.findViewById(R.id.iv_resolution_ratio).performClick();
        // Clicking the resolution button shows a dialog, and its ListView with id listview_dialog
        // holds the sizes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.listview_dialog);
    }

    @Test
    public void resolutionPickReopensCameraAtThatSize() {
        MainActivity activity = openCamera();
        ListView list = resolutionList(activity);
        // The opened camera offers three sizes, with 640x480 first and 1920x1080 last.
        assertEquals(3, list.getCount());
        assertEquals("640x480", list.getItemAtPosition(0));
        assertEquals("1920x1080", list.getItemAtPosition(2));
        // Picks position 2 with id 2; the dialog closes and the switch begins.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.cameraController.resolutionSwitching);
        // a new pick while the switch runs is refused
        list = resolutionList(activity);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("正在切换分辨率，请稍候", ShadowToast.getTextOfLatestToast());
        // After 500 ms the switch is done and the camera is open at 1920x1080.
        UsbCameraHost.run(500);
        assertFalse(activity.cameraController.resolutionSwitching);
        assertTrue(activity.cameraController.isCameraOpened());
        assertEquals(1920, activity.cameraController.camera.getCameraRequest().getPreviewWidth());
        assertEquals(1080, activity.cameraController.camera.getCameraRequest().getPreviewHeight());
    }

    @Test
    public void rotateButtonStepsAndStoresTheAngleAcrossSizeChanges() throws Exception {
        MainActivity activity = openCamera();
        // rotateType is private in CameraUVC, so the test reads it by reflection.
        Field cameraAngle = CameraUVC.class.getDeclaredField("rotateType");
        cameraAngle.setAccessible(true);
        // Four taps step 90 degrees each: 90, 180, 270, then back to 0.
        int[] angles = {90, 180, 270, 0};
        RotateType[] types = {RotateType.ANGLE_90, RotateType.ANGLE_180, RotateType.ANGLE_270, RotateType.ANGLE_0};
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.iv_screen_ratio).performClick();
            assertEquals(angles[i], SPUtils.getInstance().getInt("image_rotate_angle"));
            assertEquals(types[i], cameraAngle.get(activity.cameraController.camera));
            if (i == 1) {
                // at 180 another size is picked: the camera reopens at it and keeps the angle
                ListView list = resolutionList(activity);
                list.performItemClick(list.getChildAt(0), 0, 0);
                UsbCameraHost.run(500);
                assertEquals(640, activity.cameraController.camera.getCameraRequest().getPreviewWidth());
                assertEquals(RotateType.ANGLE_180, cameraAngle.get(activity.cameraController.camera));
            }
        }
    }
}

/*
 * Tests the settings screen and how the camera screen applies what is stored there. Each test
 * first starts the camera screen. openSettings then taps its settings button, checks which
 * activity was requested, moves the camera screen to the background and builds the settings screen
 * from that intent. The tests work the settings' switches and list dialogs and read the results
 * back from SPUtils keys, from UvcCameraManager fields and, by reflection, from private fields of
 * the camera and its request. Order matters: values are stored first, and the camera screen only
 * shows them after it is restarted or resumed.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv2.R;
import com.jiangdg.ausbc.render.env.RotateType;

import app.camera.UvcCameraManager;
import host.HostTest;
import host.UsbCameraHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 9: the settings screen, opened from the camera screen's settings button, and what the camera screen makes of it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HostTest {
    /**
     * The controller is kept so the tests can pause, stop, restart and resume the camera screen
     * around the settings screen.
     */
    ActivityController<MainActivity> mainCtl;
    MainActivity main;

    @Before
    public void startApp() {
        mainCtl = startCameraScreen();
        main = mainCtl.get();
    }

    SetActivity openSettings() {
        main.findViewById(R.id.iv_set).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the camera screen matches what happens when settings covers it; the
        // later restart and resume make it read the stored settings again.
        mainCtl.pause().stop();
        return Robolectric.buildActivity(SetActivity.class, intent).setup().get();
    }

    /**
     * Returns the dialog shown most recently; the settings use android.app.AlertDialog, hence the
     * cast.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void settingsApplyToTheCameraAndTheCameraScreen() {
        // A camera is attached and 3 s of host time run so that it is open; the compat step checks
        // that an open camera is reopened.
        UsbCameraHost.attach(true);
        UsbCameraHost.run(3000);
        UvcCameraManager manager = main.cameraController;
        assertTrue(manager.isCameraOpened());
        // This tap on the rotate button comes before settings are opened; its effect is checked
        // later as the camera's rotateType being ANGLE_90.
        main.findViewById(R.id.iv_screen_ratio).performClick();
        SetActivity set = openSettings();

        // compat mode: stored, 640x480 with the resolution unlocked, the open camera reopened at that size
        set.binding.switchCompat.performClick();
        // Compat mode reopens the camera at 640x480, and one second of host time lets that reopen
        // finish.
        UsbCameraHost.run(1000);
        assertTrue(SPUtils.getInstance().getBoolean("compat_mode"));
        assertEquals(640, manager.camera.getCameraRequest().getPreviewWidth());
        assertEquals(480, manager.camera.getCameraRequest().getPreviewHeight());
        assertEquals(false, ReflectionHelpers.getField(manager.camera.getCameraRequest(), "resolutionLocked"));
        assertTrue(manager.isCameraOpened());

        // photo upscale: a confirm dialog; "取消" turns it off again
        set.binding.switchPhotoUpscale.performClick();
        // The value is stored as soon as the switch is tapped; "取消" in the confirm dialog then
        // clears both the switch and the stored value, and idling the looper runs the work the
        // dialog posts.
        assertTrue(SPUtils.getInstance().getBoolean("photo_upscale"));
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(set.binding.switchPhotoUpscale.isChecked());
        assertFalse(SPUtils.getInstance().getBoolean("photo_upscale"));

        // Turning on diagnostics is checked later, when the camera screen shows tv_diag.
        set.binding.switchDiag.performClick();

        // rotate position: "左下"
        set.binding.relativeRotatePos.performClick();
        // Item 1 in the position list is stored as "lb" and shown as "左下".
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals("lb", SPUtils.getInstance().getString("rotate_pos"));
        assertEquals("左下", set.binding.rotatePosValue.getText().toString());

        // bandwidth 0.75: stored, applied to the open camera, text updated
        set.binding.relativeBandwidth.performClick();
        // Item 2 is the 0.75 factor; choosing a fixed factor turns bandwidthAdjustEnabled off and
        // is pushed into the open camera's bandwidthFactor at once.
        shadowOf(latestDialog()).clickOnItem(2);
        assertEquals(0.75f, SPUtils.getInstance().getFloat("bandwidth_factor"), 0.001f);
        assertFalse(manager.bandwidthAdjustEnabled);
        assertEquals(0.75f, (float) ReflectionHelpers.getField(manager.camera, "bandwidthFactor"), 0.001f);
        UsbCameraHost.run(1000);
        assertEquals(RotateType.ANGLE_90, ReflectionHelpers.getField(manager.camera, "rotateType"));
        assertEquals("0.75 稳定", set.binding.bandwidthValue.getText().toString());

        // preview zoom 1.5
        set.binding.relativeZoom.performClick();
        // Item 2 in the zoom list is 1.5, shown as "1.5x".
        shadowOf(latestDialog()).clickOnItem(2);
        assertEquals(1.5f, SPUtils.getInstance().getFloat("preview_zoom"), 0.001f);
        assertEquals("1.5x", set.binding.zoomValue.getText().toString());

        // back on the camera screen: the diagnostics label shows, the rotate button sits bottom left,
        // the preview is not zoomed in portrait
        set.finish();
        mainCtl.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_diag).getVisibility());
        ConstraintLayout.LayoutParams rotate = (ConstraintLayout.LayoutParams) main.findViewById(R.id.iv_screen_ratio).getLayoutParams();
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, rotate.startToStart);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, rotate.bottomToBottom);
        assertEquals(ConstraintLayout.LayoutParams.UNSET, rotate.endToEnd);
        View preview = main.findViewById(R.id.camera_view);
        // In portrait the preview is taller than it is wide, and the stored 1.5 zoom is not
        // applied, so the scale stays at 1.
        assertTrue(preview.getWidth() < preview.getHeight());
        assertEquals(1f, preview.getScaleX(), 0.001f);
    }

    @Test
    public void entriesOpenTheirScreens() {
        SetActivity set = openSettings();
        // The two arrays run in parallel: the row at index i must open screens[i]. Each
        // getNextStartedActivity call takes the recorded intent off the queue, so every step sees
        // only its own row's intent.
        int[] rows = {R.id.relative_album, R.id.relative_reports, R.id.relative_reports_list,
                R.id.relative_company_profile, R.id.relative_software_info, R.id.relative_problem,
                R.id.relative_private, R.id.relative_btn_custom};
        Class<?>[] screens = {AlbumActivity.class, ReportsActivity.class, PDFListActivity.class,
                CompanyProfileActivity.class, AboutActivity.class, ProblemActivity.class,
                WebViewActivity.class, BtnEditActivity.class};
        for (int i = 0; i < rows.length; i++) {
            set.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void compatModeIsRefusedWhileRecordingOrSwitching() {
        SetActivity set = openSettings();
        UvcCameraManager manager = main.cameraController;
        // The manager's flags are set directly to stand for a recording, and then a resolution
        // switch, without starting either for real.
        manager.recording = true;
        set.binding.switchCompat.performClick();
        assertFalse(set.binding.switchCompat.isChecked());
        assertEquals("录像中，请先停止录像", ShadowToast.getTextOfLatestToast());
        manager.recording = false;
        manager.resolutionSwitching = true;
        set.binding.switchCompat.performClick();
        assertFalse(set.binding.switchCompat.isChecked());
        assertEquals("正在切换分辨率，请稍候", ShadowToast.getTextOfLatestToast());
        // Refused taps store nothing and leave the preview width at 1280.
        assertFalse(SPUtils.getInstance().contains("compat_mode"));
        assertEquals(1280, manager.previewWidth);
    }

    /** The camera screen's rules: each rotate position's anchors; zoom when the preview is landscape. */
    @Test
    @Config(qualifiers = "land")
    public void cameraScreenPlacesRotateButtonAndZoomsInLandscape() {
        View button = main.findViewById(R.id.iv_screen_ratio);
        // key → startToStart, endToEnd, topToTop, topToBottom, bottomToBottom
        String[] keys = {"rb", "lb", "rm", "lm", "rt", "lt", "custom"};
        int p = ConstraintLayout.LayoutParams.PARENT_ID, u = ConstraintLayout.LayoutParams.UNSET;
        int pc = R.id.preview_container, rs = R.id.relative_set;
        // For example, "rm" ends at the parent with top and bottom tied to preview_container, "rt"
        // sits below relative_set, and "custom" is tied to the parent's start and top and placed
        // by the stored fractions.
        int[][] anchors = {{u, p, u, u, p}, {p, u, u, u, p}, {u, p, pc, u, pc}, {p, u, pc, u, pc},
                {u, p, u, rs, u}, {p, u, u, rs, u}, {p, u, p, u, u}};
        // Fractions of 0.5 put the custom button's centre in the middle of its parent.
        SPUtils.getInstance().put("btn_cx_rotate", 0.5f);
        SPUtils.getInstance().put("btn_cy_rotate", 0.5f);
        for (int i = 0; i < keys.length; i++) {
            SPUtils.getInstance().put("rotate_pos", keys[i]);
            // Each pause and resume makes the screen read rotate_pos again; idling runs the layout
            // work it posts.
            mainCtl.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) button.getLayoutParams();
            assertEquals(keys[i], anchors[i][0], lp.startToStart);
            assertEquals(keys[i], anchors[i][1], lp.endToEnd);
            assertEquals(keys[i], anchors[i][2], lp.topToTop);
            assertEquals(keys[i], anchors[i][3], lp.topToBottom);
            assertEquals(keys[i], anchors[i][4], lp.bottomToBottom);
        }
        // custom: centred on the stored fractions after layout
        View root = (View) button.getParent();
        // A tolerance of 1 pixel allows for integer halving, e.g. a 481-pixel width has its centre
        // at 240.
        assertEquals(root.getWidth() / 2, button.getLeft() + button.getWidth() / 2, 1);
        assertEquals(root.getHeight() / 2, button.getTop() + button.getHeight() / 2, 1);

        View preview = main.findViewById(R.id.camera_view);
        // In landscape the preview is wider than it is tall, and its scale is 1 until a zoom is
        // stored.
        assertTrue(preview.getWidth() > preview.getHeight());
        assertEquals(1f, preview.getScaleX(), 0.001f);
        SPUtils.getInstance().put("preview_zoom", 1.5f);
        // Resuming applies the stored 1.5 to both the X and Y scale.
        mainCtl.pause().resume();
        assertEquals(1.5f, preview.getScaleX(), 0.001f);
        assertEquals(1.5f, preview.getScaleY(), 0.001f);
    }
}

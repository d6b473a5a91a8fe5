/*
 * Drives the button layout editor and the camera screen through synthetic touches. Positions are
 * compared as centre fractions of the parent, and saved values are read back through SPUtils. One
 * test saves a moved layout and checks that the camera screen places its controls there. The other
 * covers tap-to-restore, reset, and leaving without saving.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.HostTest;

/** Job 10: the button layout editor and the camera screen placing what it saved. */
@RunWith(RobolectricTestRunner.class)
public class ButtonEditorTest extends HostTest {
    /**
     * Runs everything queued on the main looper, so posted layout and placement work is done
     * before a check reads positions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are 0, and x and y are in the view's own coordinates. The event
        // is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void drag(View v, float dx, float dy) {
        // Sends one down at 0,0, then one move and an up at dx,dy, so the drag shifts the control
        // by dx, dy pixels.
        touch(v, MotionEvent.ACTION_DOWN, 0, 0);
        touch(v, MotionEvent.ACTION_MOVE, dx, dy);
        touch(v, MotionEvent.ACTION_UP, dx, dy);
        idle();
    }

    /** The view's centre as fractions of its parent. */
    static float[] centre(View v) {
        View parent = (View) v.getParent();
        // For example, a 100 px wide view at left 250 in a 1000 px parent gives (250 + 50) / 1000
        // = 0.3.
        return new float[]{(v.getLeft() + v.getWidth() / 2f) / parent.getWidth(),
                (v.getTop() + v.getHeight() / 2f) / parent.getHeight()};
    }

    static void assertAt(float[] expected, View v) {
        // A tolerance of 0.01 is one hundredth of the parent's size on each axis.
        assertEquals(expected[0], centre(v)[0], 0.01f);
        assertEquals(expected[1], centre(v)[1], 0.01f);
    }

    static BtnEditActivity openEditor() {
        BtnEditActivity edit = Robolectric.buildActivity(BtnEditActivity.class).setup().get();
        idle();
        return edit;
    }

    @Test
    public void movedControlsAreSavedAndTheCameraScreenPlacesThem() {
        BtnEditActivity edit = openEditor();
        View shutter = edit.binding.rShutter;
        // The editor's default centre for the shutter, looked up by view id.
        float[] home = edit.buttonPositions.get(shutter.getId());
        assertAt(home, shutter);
        assertAt(edit.buttonPositions.get(R.id.r_adjust), edit.binding.rAdjust);

        drag(shutter, -60, -120);
        float[] moved = centre(shutter);
        // A 60 px move left shifts the fraction by 60 / width, for example about 0.056 on a root
        // 1080 px wide.
        assertEquals(home[0] - 60f / edit.binding.rootLayout.getWidth(), moved[0], 0.01f);
        assertEquals(home[1] - 120f / edit.binding.rootLayout.getHeight(), moved[1], 0.01f);
        drag(edit.binding.rAlbum, 80, -100);
        float[] album = centre(edit.binding.rAlbum);
        edit.binding.tvSave.performClick();
        assertTrue(edit.isFinishing());
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(moved[0], SPUtils.getInstance().getFloat("btn_cx_capture"), 0.001f);
        assertEquals(moved[1], SPUtils.getInstance().getFloat("btn_cy_capture"), 0.001f);
        // Adjust was never moved, so no key is written for it.
        assertFalse(SPUtils.getInstance().contains("btn_cx_adjust"));

        // the camera screen places the capture, record and album controls there once laid out
        ActivityController<MainActivity> mainCtl = startCameraScreen();
        MainActivity main = mainCtl.get();
        idle();
        View capture = main.findViewById(R.id.ibtn_capture);
        assertAt(moved, capture);
        // its top row stands as the editor shows it: 设置, 分辨率, 调节 from left to right
        int[] row = {R.id.iv_adjust, R.id.iv_resolution_ratio, R.id.iv_set}, controls = {R.id.r_adjust, R.id.r_res, R.id.r_set};
        for (int i = 0; i < row.length; i++) {
            assertEquals(edit.buttonPositions.get(controls[i])[0], centre(main.findViewById(row[i]))[0], 0.01f);
        }
        assertAt(album, main.findViewById(R.id.album_thumb_box));
        main.findViewById(R.id.tv_mode_video).performClick();
        idle();
        // In video mode the record button sits on the same saved capture position.
        assertAt(moved, main.findViewById(R.id.ibtn_recording));

        // a cleared position puts the control back in its own place
        SPUtils.getInstance().remove("btn_cx_capture");
        // Pausing and resuming makes the screen apply positions again, this time without the
        // capture key.
        mainCtl.pause().resume();
        assertEquals(R.id.relative_alb, ((View) capture.getParent()).getId());
    }

    @Test
    public void tapRestoresDefaultResetPutsAllBackAndBackSavesNothing() {
        // These are set before the editor opens, so it starts with a saved album centre of 0.5,
        // 0.5 and the rotate control at left top.
        SPUtils.getInstance().put("rotate_pos", "lt");
        SPUtils.getInstance().put("btn_cx_album", 0.5f);
        SPUtils.getInstance().put("btn_cy_album", 0.5f);
        BtnEditActivity edit = openEditor();
        View album = edit.binding.rAlbum, adjust = edit.binding.rAdjust;
        assertAt(new float[]{0.5f, 0.5f}, album);
        // the left-top rotate control stands below the top row
        assertTrue(edit.binding.rRotate.getTop() >= adjust.getBottom());

        // a tap (no drag) offers "restore default"
        drag(adjust, 0, 200);
        // The drag above moved adjust away from its home. A down and an up at the same point count
        // as a tap and open the restore dialog.
        touch(adjust, MotionEvent.ACTION_DOWN, 0, 0);
        touch(adjust, MotionEvent.ACTION_UP, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertAt(edit.buttonPositions.get(adjust.getId()), adjust);

        // reset: all back, the rotate position to "rb"
        edit.binding.btnReset.performClick();
        idle();
        assertAt(edit.buttonPositions.get(album.getId()), album);
        assertEquals("rb", SPUtils.getInstance().getString("rotate_pos"));
        float[] rotate = centre(edit.binding.rRotate);
        // Right-bottom means the rotate control's centre lies past the middle on both axes.
        assertTrue(rotate[0] > 0.5f && rotate[1] > 0.5f);
        assertEquals("已恢复默认位置（旋转=右下）", ShadowToast.getTextOfLatestToast());

        // back leaves without saving
        edit.binding.tvBack.performClick();
        assertTrue(edit.isFinishing());
        // The preset 0.5 is still there, so neither reset nor back wrote the album position.
        assertEquals(0.5f, SPUtils.getInstance().getFloat("btn_cx_album"), 0.001f);
    }
}

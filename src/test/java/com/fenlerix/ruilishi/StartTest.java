/*
 * Starts the app on the host and checks that the application object, the UVC library's context and
 * the video player factory are set up. With the "private" flag stored, it then builds the camera
 * screen and checks that its main controls and the "连接中" connection tip are shown while no camera
 * is attached.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv2.R;
import com.serenegiant.usb.UVCKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewManager;

import host.HostTest;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends HostTest {
    @Test
    public void hostStartsTheAppAndTheCameraScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // The UVC library must hold the very same application instance, not a copy or a different
        // context.
        assertSame(app, UVCKit.getAppContext());
        assertTrue(VideoViewManager.getConfig().mPlayerFactory instanceof AndroidMediaPlayerFactory);

        // The flag is stored before the screen is built, so the screen starts with it already set.
        SPUtils.getInstance().put("private", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] shown = {R.id.camera_view, R.id.iv_set, R.id.iv_adjust, R.id.iv_resolution_ratio, R.id.tv_mode_photo,
                R.id.tv_mode_video, R.id.ibtn_capture, R.id.filter_image, R.id.iv_screen_ratio, R.id.linear_connect_tips};
        for (int id : shown) {
            // isShown also needs every ancestor to be visible; the message is the resource entry
            // name, so a failure names the view.
            assertTrue(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isShown());
        }
        assertEquals("连接中，请稍候…", ((TextView) activity.findViewById(R.id.tv_connect_tip)).getText().toString());
    }
}

/*
 * Tests capture on the camera screen with the simulated USB host. The capture button plays the
 * shutter sound, shows a flash overlay, writes one JPEG with a timestamp name to public Pictures
 * and updates the album thumbnail. In compat mode with upscaling, a photo taken with the hardware
 * button from a 640-wide preview is saved at 1280x960. Without an attached camera, both capture
 * and adjust only show a toast.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv2.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.HostTest;
import host.UsbCameraHost;

/** Job 4: taking a photo from the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends HostTest {
    /**
     * Matches only pic_ followed by eight digits, six digits and three digits, each group after an
     * underscore, then .jpg; listFiles returns null if the folder does not exist.
     */
    static File[] photos() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.matches("pic_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
    }

    @Test
    public void captureButtonTakesPhoto() throws Exception {
        MainActivity activity = openCamera();
        View flash = activity.findViewById(R.id.view_flash);
        activity.findViewById(R.id.ibtn_capture).performClick();
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.shutter));
        assertEquals(View.VISIBLE, flash.getVisibility());
        // After 500 ms of simulated host time the flash overlay is hidden again.
        UsbCameraHost.run(500);
        assertEquals(View.INVISIBLE, flash.getVisibility());
        File[] files = photos();
        assertEquals(1, files.length);
        assertEquals("拍照成功", ShadowToast.getTextOfLatestToast());
        ImageView thumb = activity.findViewById(R.id.filter_image);
        // Glide decodes on its own threads: the thumbnail turns from the empty-album art to the photo
        for (int i = 0; i < 100 && !shadowOf(((BitmapDrawable) thumb.getDrawable()).getBitmap()).getDescription().contains("JPEG"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(((BitmapDrawable) thumb.getDrawable()).getBitmap()).getDescription().contains("JPEG"));
    }

    @Test
    public void lowResPhotoIsUpscaledAndHardwareButtonTakesIt() throws Exception {
        SPUtils.getInstance().put("compat_mode", true);
        SPUtils.getInstance().put("photo_upscale", true);
        MainActivity activity = openCamera();
        assertEquals(640, activity.cameraController.camera.getCameraRequest().getPreviewWidth());
        activity.cameraController.camera.pressHardwareButton();
        UsbCameraHost.run(500);
        // Saving finishes later, so the loop polls up to 100 rounds of 50 ms, advancing the host
        // 100 ms each round, until a toast appears.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            UsbCameraHost.run(100);
        }
        File[] files = photos();
        assertEquals(1, files.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[0].getPath(), size);
        assertEquals("拍照成功（低清已放大至≥1280×720）", ShadowToast.getTextOfLatestToast());
        // Width 640 doubled to 1280 means the height also doubled, from a 480-high frame to 960,
        // so the 4:3 shape is kept and both sides reach 1280×720.
        assertEquals(1280, size.outWidth);
        assertEquals(960, size.outHeight);
    }

    @Test
    public void withoutCameraCaptureAndAdjustAskForIt() {
        MainActivity activity = startCameraScreen().get();
        activity.findViewById(R.id.ibtn_capture).performClick();
        assertEquals("请连接USB摄像头", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_adjust).performClick();
        assertEquals("请先链接摄像头", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.panel_adjust).getVisibility());
        // photos() is null when Pictures was never created, which counts as no photos.
        assertEquals(0, photos() == null ? 0 : photos().length);
    }
}

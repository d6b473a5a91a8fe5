/*
 * Background job that enlarges a small photo to at least 1280x720 and replaces the file in place,
 * then reports to the main activity. It reads the image bounds first and decodes the full bitmap
 * only when scaling is needed. It writes the result to a side file and renames it over the
 * original. Errors are written to the camera manager's diagnostic log, and savePhoto always runs
 * on the main thread with whether the replacement succeeded.
 */
package album.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import app.camera.UvcCameraManager;

import com.fenlerix.ruilishi.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PhotoUpscaleTask implements Runnable {
    public final MainActivity activity;
    public final String path;

    @Override
    public final void run() {
        String path = this.path;
        MainActivity activity = this.activity;
        boolean upscaled = false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; an
            // unreadable file leaves them non-positive, which fails the size check below.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            UvcCameraManager manager = activity.cameraController;
            if (manager != null) {
                manager.writeDiagLog("UPSCALE: enter w=" + outWidth + " h=" + outHeight);
            }
            // Scales only when one side is below 1280x720 and the pixel count is at most
            // 20,000,000; the long cast keeps the product from overflowing int.
            if (outWidth > 0 && outHeight > 0 && (outWidth < 1280 || outHeight < 720) && (long) outWidth * outHeight <= 20000000L) {
                float width = outWidth;
                float height = outHeight;
                // Taking the larger ratio makes both sides reach the minimum while keeping the
                // aspect ratio; for example, 640x480 gives max(2.0, 1.5) = 2.0, so the result is
                // 1280x960.
                float max = Math.max(1280.0F / width, 720.0F / height);
                int targetWidth = Math.round(width * max);
                int targetHeight = Math.round(height * max);
                Bitmap original = BitmapFactory.decodeFile(path);
                if (original != null) {
                    Bitmap scaled = Bitmap.createScaledBitmap(original, targetWidth, targetHeight, true);
                    // Writing to a separate file first means a failed write leaves the original
                    // photo untouched.
                    File file = new File(path + ".ups.jpg");
                    FileOutputStream stream = null;
                    try {
                        stream = new FileOutputStream(file);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.flush();
                    } catch (Throwable e) {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException ignored) {}
                        }
                        // The rethrown error reaches the outer catch, which logs it, so upscaled
                        // stays false.
                        throw e;
                    }
                    try {
                        stream.close();
                    } catch (IOException ignored) {}
                    if (file.length() <= 0L || !file.renameTo(new File(path))) {
                        file.delete();
                        UvcCameraManager manager1 = activity.cameraController;
                        if (manager1 != null) {
                            manager1.writeDiagLog("UPSCALE: rename-fail ok=true len=" + file.length());
                        }
                    } else {
                        upscaled = true;
                    }
                    // createScaledBitmap can return its source unchanged, so the original is
                    // recycled only when it is a different object.
                    if (scaled != original) {
                        original.recycle();
                    }
                    scaled.recycle();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            UvcCameraManager manager = activity.cameraController;
            if (manager != null) {
                manager.writeDiagLog("UPSCALE: err " + e);
            }
        }
        boolean success = upscaled;
        // Posted to the main looper so savePhoto runs on the main thread whatever the outcome.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                PhotoUpscaleTask task = PhotoUpscaleTask.this;
                MainActivity current = task.activity;
                String resultPath = task.path;
                current.savePhoto(resultPath, success);
            }
        });
    }

    public PhotoUpscaleTask(MainActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }
}

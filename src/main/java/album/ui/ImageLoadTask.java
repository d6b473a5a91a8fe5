/*
 * Decodes one image file on a background thread and passes the result to ImageViewerRunnable on
 * the UI thread. If the activity is gone or finishing, it closes the dialog instead.
 */
package album.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 后台解码图片 (超过 2048px 时降采样), 解码完在 UI 线程展示查看器
 */
public final class ImageLoadTask implements Runnable {

    public final AlbumFragment fragment;
    public final File file;
    public final Dialog dialog;

    @Override
    public final void run() {
        Bitmap image = null;
        String message = null;
        try {
            // 降采样解码
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            // 缩到 2048 像素以内
            int maxDim = 2048;
            int sample = 1;
            // Doubles the sample size until both sides fit within 2048. For example, 5000×3000
            // gives 2500×1500 at 2, which is still too wide, and 1250×750 at 4. If reading the
            // bounds fails, both sizes stay negative and the sample size stays 1.
            while (opts.outWidth / sample > maxDim || opts.outHeight / sample > maxDim) {
                sample *= 2;
            }

            // Fresh options, so the real decode is not limited to bounds only.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            image = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        } catch (Throwable t) {
            // 解码异常 (含 OutOfMemoryError) 时按解码失败处理
        }
        // A null bitmap (unreadable file or a caught error) sets the message that
        // ImageViewerRunnable shows.
        if (image == null) {
            message = "解码失败(文件损坏或不可读)";
        }
        final Bitmap bitmap = image;
        final String msg = message;
        Activity activity = fragment.getActivity();
        // Only a live activity can run the viewer on its UI thread.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new ImageViewerRunnable(this, bitmap, msg));
        } else {
            try { dialog.dismiss(); } catch (Throwable ignored) {}
        }
    }

    public ImageLoadTask(AlbumFragment fragment, File file, Dialog dialog) {
        this.fragment = fragment;
        this.file = file;
        this.dialog = dialog;
    }
}

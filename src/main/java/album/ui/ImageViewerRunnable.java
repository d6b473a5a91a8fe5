/*
 * Runs on the UI thread after decoding and turns the bitmap into the viewer's content: a
 * full-screen black image with a back button at top-left and a share button at top-right.
 * ViewerImageView's dismiss action, the back button and the share button each get a small class
 * holding this runnable, and those classes reach the dialog and file through loadTask. A null
 * bitmap, or any error while building, closes the dialog and shows a toast.
 */
package album.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenlerix.ruilishiv2.R;

import widget.ViewerImageView;

/**
 * 把解码好的位图构造成查看器 UI 并展示, 解码失败或出错时关闭 Dialog
 */
public final class ImageViewerRunnable implements Runnable {

    public final ImageLoadTask loadTask;
    public final Bitmap image;
    public final String message;

    @Override
    public final void run() {
        try {
            // 解码失败
            if (image == null) {
                loadTask.dialog.dismiss();
                // The Toast uses the fragment's activity; when that is already gone it throws and
                // the catch below only closes the dialog.
                Toast.makeText(loadTask.fragment.getActivity(), message + ": " + loadTask.file.getName(), Toast.LENGTH_LONG).show();
                return;
            }
            // Reached only with a decoded bitmap.
            final AlbumFragment fragment = this.loadTask.fragment;

            // 1. 图片视图
            FragmentActivity act = fragment.getActivity();
            final ViewerImageView imageView = new ViewerImageView(act);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setImageBitmap(image);

            // 关闭查看器
            imageView.setDismissAction(new DismissRunnable(this));

            // FrameLayout: 图片撑满 + 按钮覆盖在上方
            FrameLayout layout = new FrameLayout(act);
            layout.setBackgroundColor(Color.BLACK);
            layout.addView(imageView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // 2. 左上角返回键
            float dp = fragment.getResources().getDisplayMetrics().density;
            // All sizes are in dp scaled by density. At density 3.0, the button is 138 px, the
            // padding 39 px, the top margin 66 px and the side margin 18 px.
            int btnPx = (int) (46 * dp);    // 按钮大小
            int padPx = (int) (13 * dp);    // 图标内边距
            int topInset = (int) (22 * dp);    // 屏幕顶部到按钮顶部的距离
            int edgeInset = (int) (6 * dp);    // 屏幕左右边到按钮的距离
            final ImageView btnClose = new ImageView(act);
            btnClose.setImageResource(R.drawable.ic_back);
            btnClose.setPadding(padPx, padPx, padPx, padPx);
            FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(
                    btnPx, btnPx, Gravity.TOP | Gravity.START);
            closeLp.topMargin = topInset;
            closeLp.leftMargin = edgeInset;
            layout.addView(btnClose, closeLp);
            btnClose.setOnClickListener(new CloseClickListener(this));

            // 3. 右上角分享键
            final ImageView btnShare = new ImageView(act);
            btnShare.setImageResource(R.drawable.ic_share_white);
            btnShare.setPadding(padPx, padPx, padPx, padPx);
            FrameLayout.LayoutParams shareLp = new FrameLayout.LayoutParams(
                    btnPx, btnPx, Gravity.TOP | Gravity.END);
            shareLp.topMargin = topInset;
            shareLp.rightMargin = edgeInset;
            layout.addView(btnShare, shareLp);
            btnShare.setOnClickListener(new ShareClickListener(this));

            // Replaces the empty content of the dialog already shown by showImageViewer.
            loadTask.dialog.setContentView(layout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (final Throwable t) {
            // 查看器异常 → 关掉弹窗 + Toast 提示
            try {
                loadTask.dialog.dismiss();
            } catch (Throwable ignored) {}
            // No toast once the fragment has left its activity.
            if (loadTask.fragment.getActivity() != null) {
                Toast.makeText(loadTask.fragment.getActivity(), "查看器异常: " + t.getClass().getSimpleName(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public ImageViewerRunnable(ImageLoadTask task, Bitmap bitmap, String message) {
        this.loadTask = task;
        this.image = bitmap;
        this.message = message;
    }
}

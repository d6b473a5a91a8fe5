/*
 * Closes the image viewer when its back button is tapped, by dismissing the dialog held by the
 * viewer's load task and ignoring any error.
 */
package album.ui;

import android.view.View;

/**
 * 关闭按钮点击 -> 关闭查看器
 */
public final class CloseClickListener implements View.OnClickListener {

    public final ImageViewerRunnable viewer;

    public CloseClickListener(ImageViewerRunnable viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void onClick(View v) {
        try {
            viewer.loadTask.dialog.dismiss();
        } catch (Throwable ignored) {}
    }
}

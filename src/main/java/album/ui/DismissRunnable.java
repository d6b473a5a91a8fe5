/*
 * The dismiss action that ViewerImageView runs from the image itself. It closes the load task's
 * dialog the same way the back button does, ignoring errors.
 */
package album.ui;

/**
 * 查看器图片触发的关闭动作
 */
public final class DismissRunnable implements Runnable {

    public final ImageViewerRunnable viewer;

    public DismissRunnable(ImageViewerRunnable viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void run() {
        try {
            viewer.loadTask.dialog.dismiss();
        } catch (Throwable ignored) {}
    }
}

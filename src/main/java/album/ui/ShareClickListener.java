/*
 * Shares the file shown in the image viewer when its share button is tapped. It uses the
 * fragment's current activity and the load task's file.
 */
package album.ui;

import android.view.View;

import util.ViewUtils;

/**
 * 分享按钮点击 -> 分享当前图片
 */
public final class ShareClickListener implements View.OnClickListener {

    public final ImageViewerRunnable viewer;

    public ShareClickListener(ImageViewerRunnable viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void onClick(View v) {
        ViewUtils.shareFile(viewer.loadTask.fragment.getActivity(), viewer.loadTask.file);
    }
}

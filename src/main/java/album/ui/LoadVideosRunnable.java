/*
 * Scans a directory path for videos on whatever thread runs this and hands the result to a
 * VedioListFragment on its activity's UI thread. There each entry gets a formatted display name,
 * the fragment's videos list is replaced, and refreshList redraws it.
 */
package album.ui;

import android.app.Activity;

import app.ui.AlbumScanner;

import com.fenlerix.ruilishi.AlbumBean;

import java.util.ArrayList;

public final class LoadVideosRunnable implements Runnable {
    public final VedioListFragment fragment;
    public final String path;

    @Override
    public final void run() {
        ArrayList albums = AlbumScanner.listVideos(this.path);
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity to post to, so the scan result is dropped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                LoadVideosRunnable loader = LoadVideosRunnable.this;
                Throwable e;
                try {
                    // Checked again on the UI thread because the fragment can be removed between
                    // the scan and this callback; a null adapter also skips the update.
                    if (!loader.fragment.isAdded() || loader.fragment.adapter == null) {
                        return;
                    }
                } catch (Exception exception) {
                    e = exception;
                    e.printStackTrace();
                    return;
                }
                ArrayList list = albums;
                try {
                    // A null or empty scan keeps the previous videos list but still refreshes.
                    if (list != null && !list.isEmpty()) {
                        for (AlbumBean bean : (ArrayList<AlbumBean>) list) {
                            bean.setDisplayName(VedioListFragment.formatTime(bean.getTime(), bean.getName()));
                        }
                        loader.fragment.videos = list;
                    }
                    loader.fragment.refreshList();
                    return;
                } catch (Exception exception) {
                    e = exception;
                }
                e.printStackTrace();
            }
        });
    }

    public LoadVideosRunnable(VedioListFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }
}

/*
 * Scans a directory for photos off the main thread and hands the result to ChooseAlbumActivity.
 * run() builds the list, then posts a task to the UI thread that stores it in albumList and pushes
 * it into the adapter, so the activity's fields are only touched on the main thread.
 */
package album.ui;

import com.fenlerix.ruilishi.ChooseAlbumActivity;

import java.util.ArrayList;

import app.ui.AlbumScanner;

/** 在工作线程扫描相册目录，完成后在主线程更新 activity 的相册列表与 adapter 数据。 */
public final class AlbumLoader implements Runnable {

    /** 宿主：接收扫描结果。 */
    public final ChooseAlbumActivity activity;
    /** 要扫描的相册目录。 */
    public final String path;

    public AlbumLoader(ChooseAlbumActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void run() {
        // Runs on whatever thread calls run(). The list is captured as final so the posted task
        // can read it.
        final ArrayList albums = AlbumScanner.listPhotos(this.path);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                AlbumLoader loader = AlbumLoader.this;
                if (loader.activity.isFinishing()) {
                    return;
                }
                ChooseAlbumActivity act = loader.activity;
                // A null or empty scan keeps the previous albumList and adapter data rather than
                // clearing them.
                if (act.adapter == null || albums == null || albums.isEmpty()) {
                    return;
                }
                act.albumList = albums;
                act.adapter.setData(albums);
            }
        });
    }
}

/*
 * Opens AlbumActivity from MainActivity after setting the camera controller's dirty flag. When
 * there is no controller, the click does nothing at all.
 */
package album.ui;

import android.view.View;

import com.fenlerix.ruilishi.AlbumActivity;
import com.fenlerix.ruilishi.MainActivity;

/**
 * 「相册」按钮监听：在摄像头管理器上置 {@code dirty} 标志并打开 {@code AlbumActivity}。
 */
public final class OpenAlbumClickListener implements View.OnClickListener {

    /** 宿主：MainActivity。 */
    public final MainActivity activity;

    public OpenAlbumClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity act = this.activity;
        if (act.cameraController != null) {
            act.cameraController.dirty = true;
            act.openActivity(AlbumActivity.class, null);
        }
    }
}

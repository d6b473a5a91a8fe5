/*
 * Callback for a finished media scan of one path. It only passes the returned Uri to
 * Objects.toString and keeps no result.
 */
package album.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.Objects;

/**
 * MediaScanner 扫描完成回调
 */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Objects.toString(uri);
    }
}

/*
 * Scan-completion callback with the same body as MediaScanListener: the Uri is passed to
 * Objects.toString and the result is not kept.
 */
package album.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.Objects;

/**
 * MediaScanner 扫描完成回调
 */
public final class MediaScanListenerAlt implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Objects.toString(uri);
    }
}

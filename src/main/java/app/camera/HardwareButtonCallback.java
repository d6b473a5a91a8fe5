package app.camera;

import android.os.SystemClock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Callback that throttles UI posts of the owner's pending runnable.
 */
public final class HardwareButtonCallback implements Function0<Unit> {
    public final UvcCameraManager owner;

    public HardwareButtonCallback(UvcCameraManager owner) {
        this.owner = owner;
    }

    // Posts the pending runnable to the UI thread at most once every 600 ms.
    @Override
    public final Unit invoke() {
        Runnable r;
        r = this.owner.pendingRunnable;
        if (r != null && this.owner.activity != null) {
            long currentTime = SystemClock.elapsedRealtime();

            // Only posts when at least 600 ms have passed since the last post; the mark is updated
            // only on a post.
            if (currentTime - this.owner.timestampMark >= 600L) {
                this.owner.timestampMark = currentTime;
                this.owner.activity.runOnUiThread(r);
            }
        }
        return Unit.INSTANCE;
    }
}

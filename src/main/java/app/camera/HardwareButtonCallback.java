package app.camera;

import android.os.SystemClock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Callback of the camera's hardware button: throttles UI posts of the owner's hardware-button action.
 */
public final class HardwareButtonCallback implements Function0<Unit> {
    public final UvcCameraManager owner;

    public HardwareButtonCallback(UvcCameraManager owner) {
        this.owner = owner;
    }

    // Posts the hardware-button action to the UI thread at most once every 600 ms.
    @Override
    public final Unit invoke() {
        Runnable r = this.owner.hardwareButtonAction;
        if (r != null && this.owner.activity != null) {
            long currentTime = SystemClock.elapsedRealtime();

            // Only posts when at least 600 ms have passed since the last post; the time is updated
            // only on a post.
            if (currentTime - this.owner.lastHardwareButtonTime >= 600L) {
                this.owner.lastHardwareButtonTime = currentTime;
                this.owner.activity.runOnUiThread(r);
            }
        }
        return Unit.INSTANCE;
    }
}

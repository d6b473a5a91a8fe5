/*
 * Runs a deferred health check on the owner's camera. It acts only when nothing is recording, the
 * camera is open and present, and no resolution switch is running. It then logs that the stream
 * healed at 8 fps or more, or else triggers recovery.
 */
package app.camera;

public final class HealCheckTask implements java.lang.Runnable {
    public final UvcCameraManager owner;

    public HealCheckTask(UvcCameraManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!this.owner.recording && this.owner.isCameraOpened()) {
            if (this.owner.camera != null && !this.owner.resolutionSwitching) {
                // A stream that has recovered to at least 8 fps needs no recovery.
                if (this.owner.fps >= 8.0f) {
                    this.owner.writeDiagLog("RSM-DEFER: healed(" + (int) this.owner.fps + "fps) skip");
                } else {
                    this.owner.recoverCamera("cover-stale-deferred");
                }
            }
        }
    }
}

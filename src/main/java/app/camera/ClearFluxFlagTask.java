/*
 * Clears the owner's resolution-switching flag, which makes the USB device handlers stop returning
 * early.
 */
package app.camera;

public final class ClearFluxFlagTask implements java.lang.Runnable {
    public final UvcCameraManager owner;

    public ClearFluxFlagTask(UvcCameraManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.resolutionSwitching = false;
    }
}

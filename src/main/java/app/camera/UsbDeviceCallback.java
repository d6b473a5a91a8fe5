/*
 * Reacts to USB camera events by updating shared fields on the owning camera manager. Attach
 * creates a camera object and asks for permission, and connect opens a camera on the preview
 * surface. Detach, disconnect and cancel tear down state or count failures. The flags opening,
 * permissionRequesting and resolutionSwitching are set and read across these handlers and gate one
 * another, so an event that arrives mid-switch or mid-open is dropped or held. Cameras are keyed
 * by USB device id in the owner's cameraMap.
 */
package app.camera;

import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.jiangdg.ausbc.callback.IDeviceConnectCallBack;
import com.jiangdg.ausbc.camera.CameraUVC;
import com.jiangdg.usb.USBMonitor;

public final class UsbDeviceCallback implements IDeviceConnectCallBack {
    public final UvcCameraManager owner;

    public UsbDeviceCallback(UvcCameraManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onAttachDev(UsbDevice device) {
        boolean opened;
        String deviceName = device != null ? device.getDeviceName() : "null";
        Log.i("V2Cam", "onAttachDev: " + deviceName);
        if (device == null) return;

        this.owner.deviceSeen = true;
        this.owner.openFailStreak = 0;

        // While a resolution switch runs, the attach is ignored, but deviceSeen and openFailStreak
        // have already been updated.
        if (this.owner.resolutionSwitching) {
            return;
        }

        // A mapped camera for this device makes the attach stop if an open or permission request
        // is underway, or if that camera is already open. An unopened one is closed before a fresh
        // camera is created.
        CameraUVC tempCamera = this.owner.cameraMap.get(device.getDeviceId());
        if (tempCamera != null) {
            if (this.owner.opening || this.owner.permissionRequesting) {
                return;
            }
            try {
                opened = tempCamera.isCameraOpened();
            } catch (Exception e) {
                opened = false;
            }
            if (opened) {
                return;
            }
            try {
                tempCamera.closeCamera();
            } catch (Exception e2) {
            }
        }
        this.owner.createCamera(device);
        this.owner.writeDiagLog("ATT: " + device.getDeviceName() + " usb-perm");
        if (this.owner.shouldReportConnecting()) {
            this.owner.setCameraState(UvcCameraManager.CAMERA_STATE_OPENING);
        }
        this.owner.requestPermission(device);
    }

    @Override
    public final void onConnectDev(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
        View surface;
        CameraUVC newCamera;

        String deviceName = device != null ? device.getDeviceName() : "null";
        Log.i("V2Cam", "onConnectDev: " + deviceName);
        if (device == null || ctrlBlock == null) return;
        // Receiving a control block ends any pending permission request, so this flag is cleared
        // before the early returns.
        this.owner.permissionRequesting = false;
        if (this.owner.isCameraOpened()) return;
        if (this.owner.resolutionSwitching) {
            this.owner.writeDiagLog("CONN-SKIP:res-flux");
            return;
        }

        boolean needLaunch;
        surface = this.owner.previewView;
        // The surface counts as ready when surfaceReady is already set or the view is not a
        // TextureView. Otherwise TextureView.isAvailable() decides, and a true result is cached in
        // surfaceReady.
        if (!this.owner.surfaceReady && surface instanceof TextureView) {
            needLaunch = ((TextureView) surface).isAvailable();
            if (needLaunch) {
                this.owner.surfaceReady = true;
            }
        } else {
            needLaunch = true;
        }
        if (!needLaunch) {
            // Keep the device until the preview surface becomes available.
            this.owner.pendingDevice = device;
            this.owner.pendingCtrlBlock = ctrlBlock;
            this.owner.writeDiagLog("CONN-HOLD:no-surf");
            this.owner.setCameraState(UvcCameraManager.CAMERA_STATE_OPENING);
            return;
        }

        long currentTime = SystemClock.elapsedRealtime();
        if (this.owner.opening) {
            this.owner.writeDiagLog("CONN-SKIP:opening");
            return;
        }
        // Opens are rate-limited: nothing happens before backoffUntil or within 1500 ms of the
        // last open start. For example, an open started at 10000 ms blocks a connect at 11000 ms
        // (1000 < 1500) but not one at 11600 ms. These returns store nothing, so the event is not
        // kept for later.
        if (currentTime < this.owner.backoffUntil || currentTime - this.owner.openStartTime < 1500L) {
            return;
        }

        // Stamping the start time and setting opening before any work makes a second connect
        // during this open stop at the opening check.
        this.owner.openStartTime = currentTime;
        this.owner.opening = true;
        this.owner.setCameraState(UvcCameraManager.CAMERA_STATE_OPENING);

        // The mapped camera for this device and any other current camera are both closed first.
        // The identity check keeps the same object from being closed twice.
        CameraUVC removedCamera = this.owner.cameraMap.remove(device.getDeviceId());
        if (removedCamera != null) {
            try {
                removedCamera.closeCamera();
            } catch (Exception e2) {
            }
        }

        CameraUVC currentCamera = this.owner.camera;
        if (currentCamera != null && currentCamera != removedCamera) {
            try {
                currentCamera.closeCamera();
            } catch (Exception e3) {
            }
        }

        // The new camera becomes current before opening, so the failure path below has to clear it
        // again.
        newCamera = this.owner.createCamera(device);
        this.owner.camera = newCamera;

        try {
            newCamera.setUsbControlBlock(ctrlBlock);
            newCamera.setBandwidthFactor(this.owner.bandwidthFactor);

            this.owner.writeDiagLog("CONN: open " + device.getDeviceName());

            // The isCameraOpened value logged next records the state when openCamera returns. On
            // success this method leaves opening set, and only the failure path clears it.
            newCamera.openCamera(this.owner.previewView, UvcCameraManager.createCameraRequest(this.owner));

            this.owner.writeDiagLog("CONN: ret-async opened=" + newCamera.isCameraOpened());
        } catch (Exception err) {
            this.owner.writeDiagLog("CONN-ERR: " + err);
            // failCount only grows in this method. From the fifth failure on, each further failure
            // moves backoffUntil 5000 ms past that failure, which blocks opens through the check
            // above.
            this.owner.failCount++;
            if (this.owner.failCount >= 5) {
                this.owner.backoffUntil = SystemClock.elapsedRealtime() + 5000L;
                Log.e("V2Cam", "open failed x" + this.owner.failCount + ", backoff 5s");
            }
            Log.e("V2Cam", "openCamera failed: " + err);
            this.owner.camera = null;
            this.owner.opening = false;
            this.owner.setCameraState(UvcCameraManager.CAMERA_STATE_NO_DEVICE);
        }
    }

    @Override
    public final void onDetachDec(UsbDevice device) {
        CameraUVC removedCamera;

        String deviceName = device != null ? device.getDeviceName() : "null";
        this.owner.writeDiagLog("DET: " + deviceName);
        Log.i("V2Cam", "onDettachDev: " + deviceName);

        // Detach resets the whole session: the pending open, permission, the counters, frame and
        // bandwidth state, and the preview size back to the defaults.
        this.owner.permissionRequesting = false;
        this.owner.opening = false;
        this.owner.pendingDevice = null;
        this.owner.pendingCtrlBlock = null;
        this.owner.deviceSeen = false;
        this.owner.openFailStreak = 0;
        this.owner.recoverCount = 0;
        this.owner.cameraOpenedLastTick = false;
        this.owner.frameCount = -1;
        this.owner.sessionStartTime = 0L;

        this.owner.bandwidthStep = 0;
        this.owner.lowFpsCount = 0;
        this.owner.bandwidthCooldownUntil = 0L;
        this.owner.lastBandwidthChangeTime = 0L;
        this.owner.previewWidth = this.owner.defaultWidth;
        this.owner.previewHeight = this.owner.defaultHeight;
        // The bandwidth factor goes back to 1.0 only when adjustment is enabled; otherwise the
        // configured factor stays.
        if (this.owner.bandwidthAdjustEnabled) {
            this.owner.bandwidthFactor = 1.0f;
        }

        // Recording is ended even for a null device, because this call comes before the early
        // return.
        this.owner.scheduleRecordEnd();
        if (device == null) return;

        removedCamera = this.owner.cameraMap.remove(device.getDeviceId());

        if (removedCamera != null) {
            try {
                removedCamera.closeCamera();
            } catch (Exception e2) {
            }
        }

        CameraUVC currentCamera = this.owner.camera;
        // The state drops to no-device only when the detached camera was current or none was
        // current. A different active camera is left as it is.
        if (currentCamera == removedCamera || currentCamera == null) {
            this.owner.camera = null;
            this.owner.scheduleRecordEnd();
            this.owner.setCameraState(UvcCameraManager.CAMERA_STATE_NO_DEVICE);
        }
    }

    @Override
    public final void onDisConnectDec(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
        CameraUVC currentCamera;

        String deviceName = device != null ? device.getDeviceName() : "null";

        this.owner.writeDiagLog("DISC: " + deviceName);
        Log.i("V2Cam", "onDisConnectDec");

        // A disconnect during a resolution switch is logged and ignored, leaving the camera and
        // all flags untouched.
        if (this.owner.resolutionSwitching) {
            this.owner.writeDiagLog("DISC-SKIP:res-flux");
            return;
        }

        this.owner.permissionRequesting = false;
        this.owner.opening = false;
        this.owner.pendingDevice = null;
        this.owner.pendingCtrlBlock = null;
        this.owner.resolutionSwitching = false;

        // The device's map entry is dropped, and closing applies to the current camera.
        if (device != null) {
            this.owner.cameraMap.remove(device.getDeviceId());
        }

        currentCamera = this.owner.camera;
        if (currentCamera != null) {
            try {
                currentCamera.closeCamera();
            } catch (Exception e2) {
            }
            this.owner.camera = null;
        }

        this.owner.scheduleRecordEnd();
        this.owner.setCameraState(UvcCameraManager.CAMERA_STATE_NO_DEVICE);
    }

    @Override
    public final void onCancelDev(UsbDevice device) {
        String deviceName = device != null ? device.getDeviceName() : "null";
        this.owner.writeDiagLog("CANCEL: " + deviceName);
        Log.i("V2Cam", "onCancelDev");
        this.owner.permissionRequesting = false;
        // Each cancelled permission request adds one to openFailStreak, which attach and detach
        // reset to 0.
        this.owner.openFailStreak++;
    }
}

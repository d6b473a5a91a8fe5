/*
 * Singleton that drives one USB video camera for the main screen: it creates camera objects per
 * USB device, requests access, opens them, watches stream health and records video. A
 * self-rescheduling watchTask on a main-looper handler runs every 800 ms. Each tick it derives the
 * camera state and measures frame rate from the camera's frame counter, steps bandwidth down on
 * sustained low fps and recovers stalled streams. It also clears stuck flags and re-requests
 * permission so a closed camera can be reopened. State changes go through setCameraState, which
 * posts UI tasks to the activity listener. Recording runs through startRecord and stopRecord, a
 * queued next recording, and delayed check tasks that deliver the finish callback when the capture
 * library reports nothing.
 */
package app.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.jiangdg.ausbc.MultiCameraClient;
import com.jiangdg.ausbc.callback.ICameraStateCallBack;
import com.jiangdg.ausbc.callback.ICaptureCallBack;
import com.jiangdg.ausbc.camera.CameraUVC;
import com.jiangdg.ausbc.camera.bean.CameraRequest;
import com.jiangdg.ausbc.render.env.RotateType;
import com.jiangdg.usb.USBMonitor;
import com.fenlerix.ruilishi.CameraClosedTask;
import com.fenlerix.ruilishi.CameraFailedTask;
import com.fenlerix.ruilishi.CameraNoPermissionTask;
import com.fenlerix.ruilishi.CameraOpenedTask;
import com.fenlerix.ruilishi.CameraOpeningTask;
import com.fenlerix.ruilishi.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import album.ui.RecordingCallback;
import album.ui.ShowIndicatorRunnable;

public final class UvcCameraManager {
    private static final String TAG = "V2Cam";
    /**
     * Value getControlValue returns when there is no camera, the id is not one of its three cases,
     * the getter yields null, or the getter throws.
     */
    private static final int CONTROL_DEFAULT = 50;

    /**
     * State codes kept in cameraState; setCameraState maps NO_DEVICE, OPENING, NO_PERMISSION and
     * FAILED to their own UI tasks, and RUNNING or any other value to the opened task.
     */
    public static final int CAMERA_STATE_NO_DEVICE = 0;
    public static final int CAMERA_STATE_OPENING = 1;
    public static final int CAMERA_STATE_RUNNING = 2;
    public static final int CAMERA_STATE_NO_PERMISSION = 3;
    public static final int CAMERA_STATE_FAILED = 4;

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    public static volatile UvcCameraManager instance;
    public Activity activity;

    public MultiCameraClient cameraClient;
    public CameraUVC camera;
    /**
     * Keyed by UsbDevice.getDeviceId; createCamera inserts, while recoverCamera and the ERROR
     * handler remove entries by value.
     */
    public final HashMap<Integer, CameraUVC> cameraMap = new HashMap<>();
    public View previewView;
    public ActivityCallback activityCallback;
    public UsbDeviceCallback deviceConnectListener;

    /**
     * Starts at 0, which is CAMERA_STATE_NO_DEVICE.
     */
    public int cameraState;

    /**
     * -1 (or 0) means no frame has been counted in the current session; the watch task compares
     * each new camera frame count against it.
     */
    public int frameCount = -1;
    public long lastFrameTime;
    /**
     * Requested preview size; bandwidth stepping and switchResolution change it, and
     * resetBandwidth restores it from defaultWidth/defaultHeight.
     */
    public int previewWidth = 1280, previewHeight = 720;
    public int defaultWidth = 1280, defaultHeight = 720;
    /**
     * bandwidthStep 0 to 3 lets the watch task keep stepping down; 4, set by resetBandwidth or the
     * lock case, fails the step <= 3 guard and stops stepping.
     */
    public boolean bandwidthAdjustEnabled;
    public float bandwidthFactor = 1.0f;
    public int bandwidthStep;
    public int lowFpsCount;
    /**
     * Cooldown is set 12 s ahead after each step; lastBandwidthChangeTime lets recoverCamera tell
     * whether a stall followed a recent step.
     */
    public long bandwidthCooldownUntil, lastBandwidthChangeTime;

    /**
     * lastCameraHash is the identity hash of the camera whose auto-switch dialog was last shown;
     * recoverCount counts recoveries and caps them at three.
     */
    public int lastCameraHash, recoverCount;
    public long sessionStartTime;
    public long openStartTime;
    /**
     * Set 5 s ahead once failCount reaches 5; the watch task will not reopen before it.
     */
    public long backoffUntil;
    public int failCount;

    /**
     * fps is a smoothed rate from 2 s samples; healthyStartTime starts the 30 s window after which
     * recoverCount is cleared.
     */
    public float fps; public long fpsSampleTime, healthyStartTime;
    public int fpsSampleFrames;
    /**
     * True while a resolution change is in flight; it suppresses the CLOSED to NO_DEVICE
     * transition and blocks further switches and bandwidth steps.
     */
    public volatile boolean resolutionSwitching;

    public boolean recording, cameraOpenedLastTick;
    public long recordStartTime;
    /**
     * permissionRequesting blocks new requests; the watch task clears it once
     * permissionRequestTime is more than 1 s old.
     */
    public boolean permissionRequesting;
    /**
     * When true, hasCameraPermission reports granted without asking the system.
     */
    public boolean permissionOverride;
    public long permissionRequestTime;
    /**
     * Auto-reopen waits for more than 2 s after startCameraTime; lastRecoverTime limits
     * recoverCamera to one run per 5 s.
     */
    public long startCameraTime, lastRecoverTime;
    /**
     * opening is reset by the watch task after 6 s; deviceSeen gates the NO_PERMISSION and FAILED
     * states so they appear only once a device has been seen.
     */
    public volatile boolean opening, surfaceReady, deviceSeen;
    /**
     * Two or more blocks auto-reopen and moves the state to FAILED.
     */
    public int openFailStreak;
    /**
     * A device connect held until the preview surface is ready; both halves must be set for it to
     * be flushed.
     */
    public UsbDevice pendingDevice;
    public USBMonitor.UsbControlBlock pendingCtrlBlock;

    /**
     * Bound to the main looper, so every posted task and the watch loop run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null means not yet loaded; getRotateType fills it once from preferences.
     */
    public RotateType rotateType = null;

    public Runnable retryTask;
    /** Run on the UI thread when the camera's hardware button is pressed (see HardwareButtonCallback). */
    public Runnable hardwareButtonAction;
    /** Set when the app opens one of its own screens, so the next onResume skips the stale-preview probe. */
    public boolean dirty;
    /** Wall-clock time of MainActivity's last onStop and the camera's frame count then (-1 unknown). */
    public long stopTime;
    public long stopFrameCount = -1L;

    public long lastHardwareButtonTime = 0L;

    public long lastTickTime = 0L;
    public long lastTickValue = -1L;
    public boolean tickHandled = false;

    // 每 800ms 巡检一次：帧率/断流检测、带宽降级、超时复位、自动重连
    public final Runnable watchTask = new Runnable() {
        @Override public void run() {
            // Sampled once per tick; used again for cameraOpenedLastTick and the reopen guard, so
            // the whole tick sees one value.
            boolean openedNow = isCameraOpened();

            // One line is appended to the diagnostic file every tick while an activity is
            // attached.
            writeDiagLog("watch: opened=" + openedNow + " requesting=" + permissionRequesting
                    + " fail=" + failCount + " cams=" + cameraMap.size() + " frames=" + frameCount
                    + " fps=" + (int)(fps + 0.5f)
                    + " backoffLeft=" + Math.max(0L, backoffUntil - SystemClock.elapsedRealtime())
                    + " perms=" + hasCameraPermission());

            if (openedNow) {
                // setCameraState posts the opened notice itself when the state changes here.
                boolean wasRunning = cameraState == CAMERA_STATE_RUNNING;
                setCameraState(CAMERA_STATE_RUNNING);
                // A working camera clears all failure bookkeeping, lifting any backoff and the
                // FAILED gate.
                failCount = 0; backoffUntil = 0; openFailStreak = 0;
                // First tick after the camera opens: start a fresh session so stale counts from an
                // earlier stream do not trigger stall recovery.
                if (!cameraOpenedLastTick) {
                    final ActivityCallback cb = activityCallback;
                    if (wasRunning && cb != null) {
                        handler.post(new Runnable() {
                            @Override public void run() {
                                MainActivity.MainActivityListener listener = (MainActivity.MainActivityListener) cb;
                                MainActivity mainActivity = listener.activity;
                                mainActivity.cameraOpened = true;
                                mainActivity.runOnUiThread(new CameraOpenedTask(listener));
                            }
                        });
                    }
                    sessionStartTime = SystemClock.elapsedRealtime();
                    frameCount = -1;
                    lastFrameTime = 0; fps = 0; fpsSampleTime = 0; fpsSampleFrames = 0;
                    healthyStartTime = 0; lowFpsCount = 0;
                }
                long now = SystemClock.elapsedRealtime();
                int fcNow;
                // Falls back to 0 when there is no camera or the frame-count call throws.
                try { fcNow = camera != null ? camera.getFrameCount() : 0; } catch (Exception e) { fcNow = 0; }

                // A falling counter means the stream restarted; e.g. 900 then 20 resets the
                // session, and because frameCount is then -1 the next block records 20 and
                // restarts healthyStartTime.
                if (frameCount > 0 && fcNow < frameCount) {
                    writeDiagLog("FC-fall(" + frameCount + "→" + fcNow + ") session-rst");
                    frameCount = -1; lastFrameTime = 0; sessionStartTime = now;
                    fps = 0; fpsSampleTime = 0; fpsSampleFrames = 0;
                    healthyStartTime = 0; lowFpsCount = 0;
                }
                // The first frames start the healthy window; on a later tick with new frames 30 s
                // or more after it, the window restarts and recoverCount is cleared.
                if (fcNow > frameCount) {
                    if (frameCount <= 0 && fcNow > 0) {
                        healthyStartTime = now;
                    } else if (healthyStartTime > 0 && now - healthyStartTime >= 30000) {
                        healthyStartTime = now;
                        if (recoverCount > 0) {
                            recoverCount = 0;
                            writeDiagLog("HEALTHY-30s: heal-rst");
                        }
                    }
                    frameCount = fcNow; lastFrameTime = now;
                }

                // Rate over windows of at least 2 s, averaged half-and-half with the previous
                // rate; e.g. 60 frames in 2400 ms gives 25, and a previous 15 becomes 20.
                if (fpsSampleTime == 0) {
                    fpsSampleTime = now; fpsSampleFrames = fcNow;
                } else {
                    long dt = now - fpsSampleTime;
                    if (dt >= 2000) {
                        float inst = (fcNow - fpsSampleFrames) * 1000f / dt;
                        fps = (fps <= 0) ? inst : fps * 0.5f + inst * 0.5f;
                        fpsSampleTime = now; fpsSampleFrames = fcNow;
                    }
                }

                // Stepping and stall checks start only when no open is in progress and the session
                // is at least 2.5 s old.
                if (!opening && sessionStartTime != 0 && now - sessionStartTime >= 2500) {
                    // The label lets the lock cases jump past the step bookkeeping straight to the
                    // stall checks. Stepping also requires frames in the last 10 s, a session
                    // older than 6 s, the cooldown to have ended and a measured fps.
                    bandwidthCheck:
                    if (bandwidthAdjustEnabled && !isCompatMode() && !recording && !resolutionSwitching && bandwidthStep <= 3 && frameCount > 0 && now - lastFrameTime < 10000 && now - sessionStartTime > 6000 && now >= bandwidthCooldownUntil && fps > 0) {
                        // Five low ticks in a row, about 4 s, trigger a step; any tick at 12 fps
                        // or more resets the run.
                        if (fps < 12f) {
                            if (++lowFpsCount >= 5) {
                                lowFpsCount = 0;
                                String sig = "fps=" + (int)(fps + 0.5f) + "<12";
                                long nowMs = SystemClock.elapsedRealtime();
                                // Prefer the size the camera actually negotiated; fall back to the
                                // requested size when the request is unavailable or throws.
                                int cw = previewWidth, ch = previewHeight;
                                try { if (camera != null && camera.getCameraRequest() != null) { cw = camera.getCameraRequest().getPreviewWidth(); ch = camera.getCameraRequest().getPreviewHeight(); } } catch (Exception ignore) {}
                                // Factor goes 1.0 to 0.75, then to 0.5. At 0.5 it stops: step 3 if
                                // the camera already runs 640x480, otherwise step 4 locks the
                                // current size.
                                if (bandwidthFactor > 0.75f) {
                                    bandwidthFactor = 0.75f;
                                } else if (bandwidthFactor > 0.5f) {
                                    bandwidthFactor = 0.5f;
                                } else {
                                    if (cw == 640 && ch == 480) {
                                        // 已 0.5 + 640x480：不再继续升级
                                        bandwidthStep = 3;
                                        break bandwidthCheck;
                                    } else if (!isCompatMode()) {
                                        // 非兼容模式：不回退 640，锁定当前分辨率
                                        bandwidthStep = 4;
                                        writeDiagLog("BW-STOP: 非兼容模式锁定" + cw + "x" + ch);
                                        break bandwidthCheck;
                                    } else {
                                        previewWidth = 640; previewHeight = 480;
                                        showAutoSwitchDialog(640, 480);
                                    }
                                }
                                // E.g. the first trigger gives factor 0.75, step 1, and no further
                                // step for 12 s.
                                bandwidthStep++;
                                lastBandwidthChangeTime = nowMs;
                                bandwidthCooldownUntil = nowMs + 12000;
                                lowFpsCount = 0;
                                writeDiagLog("BW-UP#" + bandwidthStep + ": bw" + bandwidthFactor + " " + previewWidth + "x" + previewHeight + " (cur" + cw + "x" + ch + ", " + sig + ")");
                                // The new factor is applied, then the same preview size is
                                // renegotiated with resolutionSwitching set; the flag is cleared
                                // again if either call throws.
                                try { if (camera != null) { camera.setBandwidthFactor(bandwidthFactor); resolutionSwitching = true; handler.postDelayed(new ClearFluxFlagTask(UvcCameraManager.this), 8000); camera.updateResolution(previewWidth, previewHeight, true); } } catch (Exception e) { Log.w(TAG, "rocketStep: " + e); resolutionSwitching = false; }
                            }
                        } else {
                            lowFpsCount = 0;
                        }
                    }
                    // Recover if no frame arrived within 10 s of session start, or if frames
                    // stopped for more than 10 s.
                    if (frameCount <= 0) {
                        if (now - sessionStartTime > 10000) recoverCamera("ff-tmo(10s) fake-opened");
                    } else if (lastFrameTime > 0 && now - lastFrameTime > 10000) {
                        recoverCamera("dead-stream(10s) fps=" + (int)(fps + 0.5f));
                    }
                }
            } else if (deviceSeen && !hasCameraPermission()) {
                setCameraState(CAMERA_STATE_NO_PERMISSION);
            } else if (deviceSeen && openFailStreak >= 2) {
                setCameraState(CAMERA_STATE_FAILED);
            }
            cameraOpenedLastTick = openedNow;

            // A recording flagged for more than 12 hours is treated as ended: scheduleRecordEnd
            // clears the flag and arms the finish timeout, but the capture itself is not stopped
            // here.
            if (recording && recordStartTime > 0) {
                long now = SystemClock.elapsedRealtime();
                if (now - recordStartTime > 12L * 60L * 60L * 1000L) {
                    writeDiagLog("RST:rec-flag");
                    scheduleRecordEnd();
                }
            }

            // An open stuck for more than 6 s is abandoned and the camera dropped, so the reopen
            // block below can try again.
            if (opening) {
                long now = SystemClock.elapsedRealtime();
                if (now - openStartTime > 6000) {
                    opening = false;
                    if (camera != null) {
                        try { camera.closeCamera(); } catch (Exception ignore) {}
                        camera = null;
                    }
                    writeDiagLog("RST:opening-tmo");
                }
            }
            // Cleared after 1 s so requestPermission, which skips while this is set, can run
            // again.
            if (permissionRequesting) {
                long now = SystemClock.elapsedRealtime();
                if (now - permissionRequestTime > 1000) {
                    permissionRequesting = false;
                    writeDiagLog("RST:reqPerm-tmo");
                }
            }

            if (pendingDevice != null && pendingCtrlBlock != null) {
                // A preview that is not a TextureView, including none at all, needs no surface
                // wait.
                boolean ready = surfaceReady || !(previewView instanceof TextureView);
                if (!ready && previewView instanceof TextureView) {
                    if (((TextureView) previewView).isAvailable()) {
                        surfaceReady = true;
                        ready = true;
                    }
                }
                if (ready) {
                    UsbDevice d = pendingDevice;
                    USBMonitor.UsbControlBlock c = pendingCtrlBlock;
                    // Cleared before the listener call, so a listener that stores a new pending
                    // pair does not lose it.
                    pendingDevice = null; pendingCtrlBlock = null;
                    writeDiagLog("watch:flush-pending");
                    if (deviceConnectListener != null) deviceConnectListener.onConnectDev(d, c);
                }
            }

            long nowMs = SystemClock.elapsedRealtime();
            boolean canReopen = nowMs - startCameraTime > 2000;
            // Auto-reopen needs all of these: nothing is open or opening, no permission request is
            // pending, and more than 2 s since startCameraTime. It also needs the camera
            // permission, fewer than two open failures in a row, a live activity, the backoff to
            // have expired, and more than 1.5 s since the last open started.
            if (!openedNow && !permissionRequesting && !opening && camera == null && canReopen && hasCameraPermission() && openFailStreak < 2 && cameraClient != null && activity != null && !activity.isFinishing() && SystemClock.elapsedRealtime() >= backoffUntil && SystemClock.elapsedRealtime() - openStartTime > 1500) {
                try {
                    // Only the first listed device is reopened.
                    List<UsbDevice> list = cameraClient.getDeviceList(new ArrayList<>());
                    if (list != null && !list.isEmpty()) {
                        UsbDevice d = list.get(0);
                        if (d != null && !cameraMap.containsKey(d.getDeviceId())) cameraMap.put(d.getDeviceId(), createCamera(d));
                        boolean hp = false;
                        try { hp = cameraClient.hasPermission(d); } catch (Exception ignore) {}
                        // If USB access is already granted the request may repeat after 1.2 s;
                        // otherwise it waits 8 s between requests.
                        long cooldown = hp ? 1200 : 8000;
                        long nowMs2 = SystemClock.elapsedRealtime();
                        if (nowMs2 - permissionRequestTime > cooldown) requestPermission(d);
                    }
                } catch (Exception ignore) {}
            }
            // Reschedules itself; release stops the loop by removing the callback.
            handler.postDelayed(this, 800);
        }
    };

    /**
     * Marker types; the code casts them to RecordingCallback and
     * MainActivity.MainActivityListener, so other implementations would fail those casts.
     */
    public interface RecordCallback {}

    public interface ActivityCallback {}

    public interface CameraEventCallback {}

    /**
     * Set by stopRecord while a stop is outstanding; cleared by onBegin, onComplete, onError or
     * pendingFlushTask.
     */
    public volatile boolean recordPending = false;
    public RecordCallback recordCallback;
    /**
     * True only after onBegin; recordTimeoutTask does nothing while it is set.
     */
    public boolean recordActive;
    /**
     * Queued recording; a newer startRecord call during a pending stop replaces it.
     */
    public RecordCallback pendingRecordCallback;
    public String pendingPath;

    /**
     * Runs 2.5 s after a recording is queued. If the stop completion never came, it clears
     * recordPending so the queued start can proceed.
     */
    public final Runnable pendingFlushTask = new Runnable() {
        @Override
        public void run() {
            if (pendingRecordCallback != null && recordPending) {
                writeDiagLog("REC-PEND-FLUSH: stop-callback lost");
                recordPending = false;
            }
            if (pendingRecordCallback != null) {
                String p = pendingPath;
                RecordCallback c = pendingRecordCallback;
                pendingPath = null; pendingRecordCallback = null;
                startRecord(p, c);
            }
        }
    };

    /**
     * Runs 2 s after a start. If onBegin never fired and nothing is recording, it ends the attempt
     * so the caller still gets a result.
     */
    public final Runnable recordEndCheckTask = new Runnable() {
        @Override public void run() {
            if (!recordActive && recordCallback != null && !recording) {
                writeDiagLog("REC-NOCB: flush-end");
                scheduleRecordEnd();
            }
        }
    };

    /**
     * Clears the recording flag immediately but defers the finish callback 1.5 s; with no callback
     * set, no timeout is armed.
     */
    public final void scheduleRecordEnd() {
        handler.removeCallbacks(recordEndCheckTask);
        recording = false;
        RecordCallback cb = recordCallback;
        if (cb == null) return;
        handler.removeCallbacks(recordTimeoutTask);
        handler.postDelayed(recordTimeoutTask, 1500);
    }

    /**
     * Reports failure (null path) only if recording never became active; the callback is dropped
     * silently when the activity is gone or finishing.
     */
    public final Runnable recordTimeoutTask = new Runnable() {
        @Override public void run() {
            if (recordActive) return;
            RecordCallback cb = recordCallback;
            recordCallback = null; recordActive = false;
            if (cb != null && activity != null && !activity.isFinishing()) ((RecordingCallback) cb).onRecordingFinished(null);
        }
    };

    /**
     * Preview at the current requested size with OpenGL rendering, raw frames and no audio; the
     * size is locked except in compat mode.
     */
    public static CameraRequest createCameraRequest(UvcCameraManager manager) {
        return new CameraRequest.Builder().setPreviewWidth(manager.previewWidth).setPreviewHeight(manager.previewHeight)
                .setRenderMode(CameraRequest.RenderMode.OPENGL).setCaptureRawImage(true).setResolutionLocked(!isCompatMode())
                .setDefaultRotateType(manager.getRotateType()).setAspectRatioShow(true).setAudioSource(CameraRequest.AudioSource.NONE)
                .create();
    }

    /**
     * Opens, appends to and closes diag.txt in the app's external files directory on each call; it
     * does nothing without an activity or directory and swallows all errors.
     */
    public final void writeDiagLog(String msg) {
        try {
            Context ctx = activity;
            File dir = null;
            if (ctx != null) dir = ctx.getExternalFilesDir(null);
            if (dir == null) return;
            try (Writer writer = new FileWriter(new File(dir, "diag.txt"), true)) {
                writer.write(DateFormat.format("MM-dd HH:mm:ss", System.currentTimeMillis()) + " ["
                        + Thread.currentThread().getName() + "] " + msg + "\n");
            }
        } catch (Exception ignore) {}
    }

    public final int getControlValue(int controlId) {
        if (camera == null) return CONTROL_DEFAULT;
        try {
            Integer v = null;
            // 亮度 / 对比度 / 饱和度
            switch (controlId) {
                case -2147483647: v = camera.getBrightness(); break;
                case -2147483646: v = camera.getContrast(); break;
                case -2147483640: v = camera.getSaturation(); break;
            }
            // Any other id, or a null reading, gives CONTROL_DEFAULT.
            return v != null ? v : CONTROL_DEFAULT;
        } catch (Exception ignore) { return CONTROL_DEFAULT; }
    }

    /** An attach is shown as "connecting" only while no camera is open. */
    public final boolean shouldReportConnecting() {
        return !isCameraOpened();
    }

    /**
     * Maps the stored angle 90, 180 or 270 to its rotation and anything else to ANGLE_0. The
     * result is cached, so a later preference change is not seen.
     */
    public final RotateType getRotateType() {
        if (rotateType == null) {
            int angle = SPUtils.getInstance().getInt("image_rotate_angle", 0);
            rotateType = angle != 90 ? angle != 180 ? angle != 270 ? RotateType.ANGLE_0 : RotateType.ANGLE_270 : RotateType.ANGLE_180
                    : RotateType.ANGLE_90;
        }
        return rotateType;
    }

    /**
     * Double-checked locking: only the first caller that finds instance null takes the lock.
     */
    public static UvcCameraManager getInstance() {
        if (instance == null) {
            synchronized (UvcCameraManager.class) {
                if (instance == null) instance = new UvcCameraManager();
            }
        }
        return instance;
    }

    /**
     * Shown at most once per camera instance; with no camera the hash is 0 and no dedup applies.
     * Shows on the UI thread after rechecking that the activity is alive.
     */
    public final void showAutoSwitchDialog(final int width, final int height) {
        final Activity act = activity;
        if (act == null || act.isFinishing()) return;
        int hash = camera != null ? System.identityHashCode(camera) : 0;
        // 同一相机实例只提示一次
        if (hash != 0 && hash == lastCameraHash) return;
        lastCameraHash = hash;
        act.runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    if (act.isFinishing() || act.isDestroyed()) return;
                    new AlertDialog.Builder(act).setTitle("\u5df2\u81ea\u52a8\u5207\u6362\u5206\u8fa8\u7387")
                            .setMessage("\u5f53\u524d\u8fde\u63a5\u4e0b\u76f8\u673a\u5df2\u81ea\u52a8\u5207\u6362\u81f3 "
                            + width + "\u00d7" + height
                            + "\uff08\u964d\u4f4e\u5206\u8fa8\u7387\u4ee5\u4fdd\u8fde\u63a5\u7a33\u5b9a\uff09\u3002\u82e5\u60f3\u5173\u95ed\u81ea\u52a8\u5207\u6362\uff0c\u8bf7\u5173\u6389\u517c\u5bb9\u6a21\u5f0f\u5e76\u624b\u52a8\u9009\u5b9a\u5206\u8fa8\u7387\u3002")
                            .setPositiveButton("\u77e5\u9053\u4e86", null).setCancelable(true).create().show();
                } catch (Exception e) {
                    Log.w(TAG, "autoSwitchDialog: " + e);
                }
            }
        });
    }

    /**
     * Marks the surface usable and flushes a held connect only when both device and control block
     * are present.
     */
    public final void onSurfaceReady() {
        writeDiagLog("SURF: ready");
        surfaceReady = true;
        UsbDevice d = pendingDevice;
        if (d != null) {
            USBMonitor.UsbControlBlock c = pendingCtrlBlock;
            if (c != null) {
                pendingDevice = null; pendingCtrlBlock = null;
                writeDiagLog("SURF: flush-pending");
                if (deviceConnectListener != null) deviceConnectListener.onConnectDev(d, c);
            }
        }
    }

    /**
     * The watch loop is stopped first. The recording end is scheduled, then its timeout is removed
     * and the callback cleared, so no finish callback follows release.
     */
    public final void release() {
        handler.removeCallbacks(watchTask);
        scheduleRecordEnd();
        handler.removeCallbacks(recordTimeoutTask);
        handler.removeCallbacks(recordEndCheckTask);
        recordCallback = null;
        Iterator<CameraUVC> it = cameraMap.values().iterator();
        while (it.hasNext()) {
            CameraUVC c = it.next();
            try { c.closeCamera(); } catch (Exception ignore) {}
        }
        cameraMap.clear();
        if (cameraClient != null) {
            try {
                cameraClient.unRegister();
                cameraClient.destroy();
            } catch (Exception ignore) {}
        }
        cameraClient = null;
        camera = null;
        recording = false;
        opening = false;
        permissionRequesting = false;
        pendingDevice = null; pendingCtrlBlock = null;
    }

    /**
     * Builds camera objects for every listed device but requests permission only for the first; it
     * does nothing while a camera exists.
     */
    public final void scanDevices() {
        try {
            if (camera != null) return;
            if (cameraClient == null) return;
            List<UsbDevice> list = cameraClient.getDeviceList(new ArrayList<>());
            if (list == null || list.isEmpty()) return;
            for (UsbDevice d : list) {
                if (d == null) continue;
                if (!cameraMap.containsKey(d.getDeviceId())) {
                    CameraUVC c = createCamera(d);
                    cameraMap.put(d.getDeviceId(), c);
                }
            }
            UsbDevice d = list.get(0);
            requestPermission(d);
        } catch (Exception ignore) {}
    }

    /**
     * Skips while a request is in flight or the app lacks the runtime CAMERA permission. The
     * timestamp drives the watch task's 1 s clear and its request cooldown.
     */
    public final void requestPermission(UsbDevice device) {
        if (permissionRequesting || !hasCameraPermission()) {
            writeDiagLog("reqPerm-SKIP: requesting=" + permissionRequesting + " perms=" + hasCameraPermission());
            return;
        }
        permissionRequesting = true;
        permissionRequestTime = SystemClock.elapsedRealtime();
        writeDiagLog("reqPerm: " + (device == null ? "null" : device.getDeviceName()));
        if (cameraClient != null) cameraClient.requestPermission(device);
    }

    /**
     * Returns to full bandwidth and the default size and sets step 4, which stops further
     * automatic stepping until bandwidthStep changes again.
     */
    public final void resetBandwidth(String reason) {
        writeDiagLog("BW-RB(" + reason + "): to-1.0 " + defaultWidth + "x" + defaultHeight);
        bandwidthFactor = 1.0f;
        previewWidth = defaultWidth;
        previewHeight = defaultHeight;
        bandwidthStep = 4;
        lowFpsCount = 0;
    }

    /**
     * Checks the runtime CAMERA permission against the attached activity; no activity or a thrown
     * check reports false.
     */
    public final boolean hasCameraPermission() {
        if (permissionOverride) return true;
        try {
            Context ctx = activity;
            return ctx != null && ctx.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * At most one run per 5 s and three in total until recoverCount is cleared. The fourth call
     * logs give-up once by raising the count to 4; later calls return silently.
     */
    public final void recoverCamera(String reason) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastRecoverTime < 5000) return;
        int count = recoverCount;
        if (count >= 3) {
            if (count == 3) {
                recoverCount = count + 1;
                writeDiagLog("GIVE-UP(x3): " + reason + " wait-replug");
            }
            return;
        }
        recoverCount = count + 1;
        lastRecoverTime = now;
        writeDiagLog("RW#" + recoverCount + ": " + reason);
        // A stall within 15 s of a bandwidth step counts as a failed step: the bandwidth is rolled
        // back and the counters cleared, so this recovery is not counted and the next may follow
        // at once.
        if (bandwidthStep > 0 && bandwidthStep <= 3 && now - lastBandwidthChangeTime < 15000) {
            resetBandwidth("post-up:" + reason);
            recoverCount = 0;
            lastRecoverTime = 0;
        }
        if (recording) {
            try {
                if (camera != null) camera.captureVideoStop();
            } catch (Exception ignore) {}
        }
        // The camera is dropped rather than reopened here; the watch task reopens it once its
        // guards pass.
        scheduleRecordEnd();
        setCameraState(CAMERA_STATE_OPENING);
        CameraUVC old = camera;
        camera = null;
        opening = false;
        if (old != null) {
            cameraMap.values().remove(old);
            try { old.closeCamera(); } catch (Exception ignore) {}
        }
        cameraOpenedLastTick = false;
        // Session counters are cleared so the next open starts a new session.
        frameCount = -1; lastFrameTime = 0; sessionStartTime = 0;
        fps = 0; fpsSampleTime = 0; fpsSampleFrames = 0;
        healthyStartTime = 0;
    }

    /**
     * Does nothing when the state is unchanged; otherwise it stores the state at once and posts
     * the matching UI task, which is skipped if no activity listener is set by then.
     */
    public final void setCameraState(final int state) {
        final int previous = cameraState;
        if (previous == state) return;
        cameraState = state;
        handler.post(new Runnable() {
            @Override public void run() {
                ActivityCallback cb = activityCallback;
                if (cb == null) return;
                MainActivity.MainActivityListener listener = (MainActivity.MainActivityListener) cb;
                if (state == CAMERA_STATE_NO_DEVICE) {
                    boolean wasRunning = previous == CAMERA_STATE_RUNNING;
                    MainActivity mainActivity = listener.activity;
                    mainActivity.cameraOpened = false;
                    mainActivity.runOnUiThread(new CameraClosedTask(listener, wasRunning));
                } else if (state == CAMERA_STATE_OPENING) {
                    listener.activity.runOnUiThread(new CameraOpeningTask(listener));
                } else if (state == CAMERA_STATE_NO_PERMISSION) {
                    listener.activity.runOnUiThread(new CameraNoPermissionTask(listener));
                } else if (state == CAMERA_STATE_FAILED) {
                    listener.activity.runOnUiThread(new CameraFailedTask(listener));
                } else {
                    MainActivity mainActivity = listener.activity;
                    mainActivity.cameraOpened = true;
                    mainActivity.runOnUiThread(new CameraOpenedTask(listener));
                }
            }
        });
    }

    /**
     * Starts only while the camera is open and not recording; otherwise the callback gets null at
     * once. While a previous stop is pending, the request is queued and flushed after 2.5 s.
     */
    public final void startRecord(String path, RecordCallback callback) {
        if (isCameraOpened() && !recording) {
            if (recordPending) {
                // 上一段录制尚未结束，排队等待
                writeDiagLog("REC-PEND: queued");
                pendingPath = path;
                pendingRecordCallback = callback;
                handler.removeCallbacks(pendingFlushTask);
                handler.postDelayed(pendingFlushTask, 2500);
                return;
            }
            recordCallback = callback;
            recordActive = false;
            handler.removeCallbacks(recordEndCheckTask);
            handler.removeCallbacks(recordTimeoutTask);
            // Backstop in case onBegin never arrives.
            handler.postDelayed(recordEndCheckTask, 2000);
            camera.captureVideoStart(new ICaptureCallBack() {
                @Override
                public void onBegin() {
                    recordPending = false;
                    // The callback may have been cleared meanwhile, for example by
                    // recordTimeoutTask or release; the new capture is then stopped.
                    if (recordCallback == null) {
                        writeDiagLog("REC-BEGIN-ORPHAN: stop");
                        recording = false;
                        try {
                            if (camera != null) camera.captureVideoStop();
                        } catch (Exception ignore) {}
                        return;
                    }
                    recordActive = true;
                    handler.removeCallbacks(recordTimeoutTask);
                    recording = true;
                    recordStartTime = SystemClock.elapsedRealtime();
                    RecordCallback cb = recordCallback;
                    if (cb != null) {
                        RecordingCallback recordingCallback = (RecordingCallback) cb;
                        MainActivity mainActivity = recordingCallback.activity;
                        // The activity's timer runnable is removed and posted again, so a single
                        // timer runs from this start.
                        mainActivity.timerHandler.removeCallbacks(mainActivity.timerRunnable);
                        mainActivity.timerHandler.post(mainActivity.timerRunnable);
                        mainActivity.runOnUiThread(new ShowIndicatorRunnable(recordingCallback));
                    }
                }

                @Override
                public void onComplete(String savedPath) {
                    recording = false;
                    recordPending = false;
                    // Checked before the callback, since the finished callback may itself call
                    // startRecord.
                    boolean hadPending = pendingRecordCallback != null;
                    handler.removeCallbacks(pendingFlushTask);
                    RecordCallback cb = recordCallback;
                    recordCallback = null;
                    recordActive = false;
                    handler.removeCallbacks(recordEndCheckTask);
                    handler.removeCallbacks(recordTimeoutTask);
                    if (cb != null) ((RecordingCallback) cb).onRecordingFinished(savedPath);
                    if (hadPending) {
                        final RecordCallback next = pendingRecordCallback;
                        if (next != null) {
                            final String nextPath = pendingPath;
                            pendingPath = null;
                            pendingRecordCallback = null;
                            writeDiagLog("REC-PEND: auto-start");
                            // The queued recording starts on a later handler turn, after this
                            // completion has fully unwound.
                            handler.post(new Runnable() {
                                @Override public void run() {
                                    startRecord(nextPath, next);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(final String error) {
                    // Error cleanup is posted to the main handler; the cleanup and the null-path
                    // callback match the ones in onComplete.
                    handler.post(new Runnable() {
                        @Override public void run() {
                            recording = false;
                            recordPending = false;
                            Log.e(TAG, "record error: " + error);
                            RecordCallback cb = recordCallback;
                            recordCallback = null;
                            recordActive = false;
                            handler.removeCallbacks(recordEndCheckTask);
                            handler.removeCallbacks(recordTimeoutTask);
                            if (cb != null) ((RecordingCallback) cb).onRecordingFinished(null);
                        }
                    });
                }
            }, path, 0L);
            return;
        }
        if (callback != null) ((RecordingCallback) callback).onRecordingFinished(null);
    }

    /**
     * A second stop while one is outstanding and recording is ignored. recordPending is set before
     * the stop call so a startRecord in between is queued.
     */
    public final void stopRecord() {
        if (recordPending && recording) {
            writeDiagLog("REC-STOP-DUP: skip");
            return;
        }
        try {
            if (camera != null) {
                recordPending = true;
                camera.captureVideoStop();
            }
        } catch (Exception e) {
            Log.w(TAG, "stopRecord: " + e);
            recordPending = false;
            scheduleRecordEnd();
        }
        // Without a camera the stop above is skipped, so a still-set recording flag is ended here.
        if (camera == null && recording) scheduleRecordEnd();
    }

    /**
     * Refused while recording or during another switch, and a no-op when the camera already runs
     * that size. Unlike the bandwidth path, it calls updateResolution with false.
     */
    public final void switchResolution(int width, int height) {
        if (recording) {
            writeDiagLog("SKIP: rec-res");
            return;
        }
        if (resolutionSwitching) {
            writeDiagLog("SKIP: res-flux");
            return;
        }
        try {
            if (camera != null) {
                try {
                    if (camera.getCameraRequest() != null && camera.getCameraRequest().getPreviewWidth() == width
                            && camera.getCameraRequest().getPreviewHeight() == height) {
                        return;
                    }
                } catch (Exception ignore) {}
                previewWidth = width;
                previewHeight = height;
                lowFpsCount = 0;
                resolutionSwitching = true;
                handler.postDelayed(new ClearFluxFlagTask(this), 8000);
                camera.updateResolution(width, height, false);
            }
        } catch (Exception e) {
            Log.w(TAG, "updateResolution: " + e);
            resolutionSwitching = false;
        }
    }

    /**
     * Read from preferences on every call, so a change takes effect on the next check.
     */
    public static boolean isCompatMode() {
        return SPUtils.getInstance().getBoolean("compat_mode", false);
    }

    /**
     * False when there is no camera or the query throws.
     */
    public final boolean isCameraOpened() {
        try {
            return camera != null && camera.isCameraOpened();
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Each camera gets a hardware-button handler and a state callback, and is added to cameraMap.
     */
    public final CameraUVC createCamera(UsbDevice device) {
        CameraUVC c = new CameraUVC(activity, device);
        c.setOnHardwareButton(new HardwareButtonCallback(this));
        c.setCameraStateCallBack((cam, state, msg) -> {
            // Events from a camera other than the current one are ignored; events with a null
            // camera are still handled.
            if (cam != null && cam != camera) { return; }
            writeDiagLog("ST: " + state + (msg == null ? "" : " - " + msg));
            opening = false;
            if (state == ICameraStateCallBack.State.OPENED) {
                resolutionSwitching = false;
                if (cameraState == CAMERA_STATE_OPENING) setCameraState(CAMERA_STATE_RUNNING);
                try {
                    if (camera != null && camera.getCameraRequest() != null) {
                        int gw = camera.getCameraRequest().getPreviewWidth();
                        int gh = camera.getCameraRequest().getPreviewHeight();
                        writeDiagLog("OPENED: req" + previewWidth + "x" + previewHeight + " got" + gw + "x" + gh + " bw" + bandwidthFactor);
                        // Compares pixel counts in long; e.g. requested 1280x720 (921600) but got
                        // 640x480 (307200) shows the dialog.
                        if (isCompatMode() && (long)gw * gh < (long)previewWidth * previewHeight) {
                            showAutoSwitchDialog(gw, gh);
                        }
                    }
                } catch (Exception e) { }
            }
            if (state == ICameraStateCallBack.State.CLOSED) {
                // A close during a resolution switch is part of the switch and does not report the
                // device as gone.
                if (cameraState == CAMERA_STATE_RUNNING && !resolutionSwitching) {
                    setCameraState(CAMERA_STATE_NO_DEVICE);
                }
            }
            if (state == ICameraStateCallBack.State.ERROR ||
                (state == ICameraStateCallBack.State.CLOSED && cameraState == CAMERA_STATE_OPENING)) {
                if (state == ICameraStateCallBack.State.ERROR) {
                    scheduleRecordEnd();
                    boolean was = resolutionSwitching;
                    resolutionSwitching = false;
                    if (bandwidthStep > 0 && bandwidthStep <= 3 && was) { resetBandwidth("negotiate-fail"); }
                    // failCount is cleared only when the watch task sees the camera open. From the
                    // fifth error on, each error moves the backoff to 5 s ahead.
                    if (++failCount >= 5) backoffUntil = SystemClock.elapsedRealtime() + 5000;
                }
                // The failed camera is closed and dropped so the watch task can open a fresh one
                // after its guards pass.
                CameraUVC current = camera;
                if (current != null) {
                    try { current.closeCamera(); } catch (Exception ignore) {}
                    cameraMap.values().remove(current);
                    camera = null;
                }
            }
        });
        cameraMap.put(device.getDeviceId(), c);
        return c;
    }
}

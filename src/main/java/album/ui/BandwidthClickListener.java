/*
 * Handles taps on the bandwidth setting with a single-choice dialog and applies the pick to the
 * shared camera manager. A negative factor turns on automatic adjustment and resets its step,
 * low-fps counter and cooldown. Any other factor is clamped, saved and, while a camera is open,
 * pushed to it with a renegotiation at the current size. Both paths persist the choice through
 * SPUtils and refresh the settings text.
 */
package album.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import app.camera.ClearFluxFlagTask;
import app.camera.UvcCameraManager;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.fenlerix.ruilishi.SetActivity;

/** 带宽因子设置：弹出单选对话框（自动或固定因子），保存并即时应用到已打开的相机。 */
public final class BandwidthClickListener implements View.OnClickListener {
    /**
     * factors and labels are parallel: the dialog index picks factors[which], so both arrays need
     * the same order and length.
     */
    public final SetActivity activity; public final UvcCameraManager camera;
    public final float[] factors; public final String[] labels;
    public BandwidthClickListener(SetActivity activity, UvcCameraManager camera, float[] factors, String[] labels) {
        this.activity = activity; this.camera = camera; this.factors = factors; this.labels = labels;
    }
    @Override
    public void onClick(View v) {
        int cur;
        // Auto mode preselects index 0, and the manual search starts at 1, so index 0 is expected
        // to hold the auto entry. If no factor is within 0.01 of the current one, index 3 stays
        // checked; e.g. current 0.75 with factors {-1, 1.0, 0.75, 0.5} checks index 2.
        if (camera.bandwidthAdjustEnabled) {
            cur = 0;
        } else {
            cur = 3;
            for (int i = 1; i < factors.length; i++) {
                if (Math.abs(factors[i] - camera.bandwidthFactor) < 0.01f) { cur = i; break; }
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("带宽因子（USB传输余量）")
                .setSingleChoiceItems(labels, cur, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // 录像中不允许切换带宽因子。
                if (camera.recording) {
                    ToastUtils.showShort("录像中不可切换，请先停止录像");
                    // Returns before the settings text is refreshed, so nothing changes while
                    // recording.
                    d.dismiss(); return;
                }
                float f = factors[which];
                if (f < 0) {
                    // 自动：开启自动调节，按当前因子确定起始档位。
                    camera.bandwidthAdjustEnabled = true;
                    SPUtils.getInstance().put("bw_auto", true);
                    // The starting step follows the current factor: 1.0 gives step 0, 0.8 gives 1
                    // and 0.6 gives 2. The factor itself is neither changed nor sent to the camera
                    // here.
                    camera.bandwidthStep = camera.bandwidthFactor >= 0.99f ? 0
                            : (camera.bandwidthFactor >= 0.74f ? 1 : 2);
                    // 640x480 且非兼容模式时从第 3 档开始。
                    if (camera.previewWidth == 640 && camera.previewHeight == 480
                            && !UvcCameraManager.isCompatMode()) camera.bandwidthStep = 3;
                    camera.lowFpsCount = 0;
                    // 设置 5 秒冷却期。
                    camera.bandwidthCooldownUntil = SystemClock.elapsedRealtime() + 5000;
                    camera.writeDiagLog("BW=auto(cur " + camera.bandwidthFactor + ", step#" + camera.bandwidthStep + ")");
                } else {
                    // E.g. 1.2 is saved as 1.0 and 0.1 is saved as 0.3.
                    if (f < 0.30f) f = 0.30f;   // 下限 0.3
                    if (f > 1.0f) f = 1.0f;     // 上限 1.0
                    camera.bandwidthFactor = f;
                    camera.bandwidthAdjustEnabled = false;
                    SPUtils.getInstance().put("bw_auto", false);
                    SPUtils.getInstance().put("bandwidth_factor", f);
                    camera.writeDiagLog("BW=" + f + " manual");
                    // 即时生效：设置因子后按当前分辨率重新协商。
                    try {
                        if (camera.isCameraOpened() && camera.camera != null) {
                            camera.camera.setBandwidthFactor(f);
                            // 标记分辨率切换中，8 秒后执行 ClearFluxFlagTask。
                            camera.resolutionSwitching = true;
                            camera.handler.postDelayed(new ClearFluxFlagTask(camera), 8000);
                            // Reusing the current request's width and height renegotiates at the
                            // same size, so the new factor applies without changing resolution.
                            camera.camera.updateResolution(camera.camera.getCameraRequest().getPreviewWidth(), camera.camera.getCameraRequest().getPreviewHeight(), true);
                        }
                    } catch (Exception t) { Log.w("V2Cam", "setBandwidthFactor live: " + t); camera.resolutionSwitching = false; }
                }
                activity.updateBandwidthText();
                d.dismiss();
            }
        }).create().show();
    }
}

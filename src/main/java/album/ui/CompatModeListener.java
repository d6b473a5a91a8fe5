/*
 * Applies the compatibility-mode switch. It refuses the change while recording or during a
 * resolution switch. Otherwise it stores "compat_mode", sets the manager's preview and default
 * size, updates the camera request's resolution lock, and switches resolution on an open camera.
 * suppressCompatListener guards the programmatic reverts so they do not re-enter this method.
 */
package album.ui;

import android.widget.CompoundButton;
import android.widget.Toast;

import app.camera.UvcCameraManager;

import com.blankj.utilcode.util.SPUtils;
import com.jiangdg.ausbc.MultiCameraClient;
import com.fenlerix.ruilishi.SetActivity;

/**
 * 「兼容模式」开关监听：防循环标志 {@code suppressCompatListener} + 录像/切分辨率中拦截 → 持久化「compat_mode」。
 * 更新内部分辨率字段，按新模式锁定或解锁摄像头请求的分辨率，若摄像头已打开且未在录像则切换一次分辨率。
 */
public final class CompatModeListener implements CompoundButton.OnCheckedChangeListener {

    /** 宿主：SetActivity。 */
    public final SetActivity activity;
    /** 摄像头管理器；提供录像/切分辨率状态。 */
    public final UvcCameraManager cameraController;

    public CompatModeListener(SetActivity activity, UvcCameraManager cameraController) {
        this.activity = activity;
        this.cameraController = cameraController;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SetActivity act = this.activity;
        // This flag is set while the code itself calls setChecked, so the reverts below do not run
        // this logic a second time.
        if (act.suppressCompatListener) {
            return;
        }
        final UvcCameraManager cameraController = this.cameraController;
        if (cameraController.recording) {
            Toast.makeText(act, "录像中，请先停止录像", Toast.LENGTH_SHORT).show();
            act.suppressCompatListener = true;
            // Puts the switch back to its previous state. The flag is cleared right after because
            // setChecked calls the listener synchronously.
            compoundButton.setChecked(!isChecked);
            act.suppressCompatListener = false;
            return;
        }
        if (cameraController.resolutionSwitching) {
            Toast.makeText(act, "正在切换分辨率，请稍候", Toast.LENGTH_SHORT).show();
            act.suppressCompatListener = true;
            compoundButton.setChecked(!isChecked);
            act.suppressCompatListener = false;
            return;
        }
        SPUtils.getInstance().put("compat_mode", isChecked);
        // The mode is read after the new value is stored. Compat mode gives 640x480; otherwise the
        // size is 1280x720.
        if (UvcCameraManager.isCompatMode()) {
            cameraController.previewWidth = 640;
            cameraController.previewHeight = 480;
        } else {
            cameraController.previewWidth = 1280;
            cameraController.previewHeight = 720;
        }
        cameraController.defaultWidth = cameraController.previewWidth;
        cameraController.defaultHeight = cameraController.previewHeight;
        try {
            MultiCameraClient.ICamera camera = cameraController.camera;
            // The resolution is locked outside compat mode and unlocked inside it. Any exception
            // here is ignored, so the resolution handling below still runs.
            if (camera != null && camera.getCameraRequest() != null) {
                cameraController.camera.getCameraRequest().setResolutionLocked(!UvcCameraManager.isCompatMode());
            }
        } catch (Exception unused) {
        }
        // Recording is checked again before switching. If recording is now active, only a
        // diagnostic log entry is written.
        if (cameraController.recording) {
            cameraController.writeDiagLog("SKIP: rec-compat");
        } else if (cameraController.isCameraOpened()) {
            cameraController.switchResolution(cameraController.previewWidth, cameraController.previewHeight);
        }
    }
}

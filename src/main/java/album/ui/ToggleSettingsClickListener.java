/*
 * Shows or hides the adjustment panel. After the permission and camera checks, a visible panel is
 * hidden. Otherwise the three sliders are set from the camera's current control values before the
 * panel fades and slides in.
 */
package album.ui;

import android.view.View;

import app.camera.UvcCameraManager;

import com.fenlerix.ruilishi.MainActivity;

import es.dmoral.toasty.Toasty;

/**
 * 调节面板按钮监听：面板已显示则隐藏；否则先把亮度 / 对比度 / 锐度滑条同步为摄像头当前值，
 * 再以淡入下滑动画显示面板。
 */
public final class ToggleSettingsClickListener implements View.OnClickListener {

    /** 宿主：MainActivity。 */
    public final MainActivity activity;

    public ToggleSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity act = this.activity;
        if (!act.hasCameraPermissions()) {
            act.requestCameraPermission();
            return;
        }
        UvcCameraManager cameraController = act.cameraController;
        if (cameraController == null || !cameraController.isCameraOpened()) {
            Toasty.normal(act.context, "请先链接摄像头").show();
            return;
        }
        View panel = act.binding.panelAdjust;
        if (panel.getVisibility() == View.VISIBLE) {
            act.binding.panelAdjust.setVisibility(View.GONE);
            return;
        }
        // The sliders are synced before the panel is shown, so it never opens with values from an
        // earlier session.
        act.binding.sbBrightness.setProgress(act.cameraController.getControlValue(-2147483647)); // BRIGHTNESS / 亮度
        act.binding.sbContrast.setProgress(act.cameraController.getControlValue(-2147483646)); // CONTRAST / 对比度
        act.binding.sbSaturation.setProgress(act.cameraController.getControlValue(-2147483640)); // SATURATION / 饱和度
        panel.setVisibility(View.VISIBLE);
        panel.setAlpha(0.0f);
        // The panel starts 24 dp above its resting place and animates to 0 while alpha goes from 0
        // to 1 over 160 ms. At density 3 the start offset is -72 px.
        panel.setTranslationY(act.getResources().getDisplayMetrics().density * -24.0f);
        panel.animate().alpha(1.0f).translationY(0.0f).setDuration(160L).start();
    }
}

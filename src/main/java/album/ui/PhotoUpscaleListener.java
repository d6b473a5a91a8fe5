/*
 * Handles the low-resolution photo upscale switch. Turning it off stores false at once. Turning it
 * on stores true immediately and shows a non-cancelable dialog, where cancel reverts both the
 * stored value and the switch. suppressUpscaleListener keeps that revert from re-entering this
 * method.
 */
package album.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.SetActivity;

import es.dmoral.toasty.Toasty;

/**
 * 「低清照片自动放大」开关监听：防循环标志 {@code suppressUpscaleListener} + 关闭路径直接写 SP。
 * 开启时弹 AlertDialog 说明「放大」不会加真实细节，取消则关闭开关。
 */
public final class PhotoUpscaleListener implements CompoundButton.OnCheckedChangeListener {

    /** 宿主：SetActivity。 */
    public final SetActivity activity;

    public PhotoUpscaleListener(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        final SetActivity act = this.activity;
        if (act.suppressUpscaleListener) {
            return;
        }
        if (!isChecked) {
            SPUtils.getInstance().put("photo_upscale", false);
            return;
        }
        // The value is saved before the dialog appears, so the setting is already on while the
        // user decides.
        SPUtils.getInstance().put("photo_upscale", true);
        final CompoundButton button = compoundButton;
        new AlertDialog.Builder(act)
                .setTitle("开启低清照片自动放大？")
                .setMessage("省流档(640x480等)下拍照会把照片放大到1280宽以上再保存。\n\n注意：放大只是拉大像素数，不会增加真实细节，照片会略软。仅用于适配要求照片宽度≥1280的上传系统。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        SPUtils.getInstance().put("photo_upscale", false);
                        // The flag wraps setChecked(false), so the programmatic change does not
                        // run the unchecked branch above again.
                        PhotoUpscaleListener.this.activity.suppressUpscaleListener = true;
                        button.setChecked(false);
                        PhotoUpscaleListener.this.activity.suppressUpscaleListener = false;
                    }
                })
                .setPositiveButton("仍要开启", new DialogInterface.OnClickListener() {
                    // The positive button only confirms with a toast, because the value was
                    // already saved.
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        Toasty.normal(PhotoUpscaleListener.this.activity, "已开启：省流档照片将放大至≥1280×720").show();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }
}

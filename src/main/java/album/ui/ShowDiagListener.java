/*
 * Persists the diagnostic-info switch as the boolean "show_diag" on every change. It has no other
 * effect.
 */
package album.ui;

import android.widget.CompoundButton;

import com.blankj.utilcode.util.SPUtils;

/** 「显示诊断信息」开关监听 —— 持久化到「show_diag」。 */
public final class ShowDiagListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SPUtils.getInstance().put("show_diag", isChecked);
    }
}

/*
 * Hides MainActivity's adjustment panel when clicked. GONE also frees the panel's layout space,
 * and no animation runs.
 */
package album.ui;

import android.view.View;

import com.fenlerix.ruilishi.MainActivity;

/** 隐藏 MainActivity 预览调节面板的点击监听。 */
public final class HidePanelClickListener implements View.OnClickListener {

    /** 宿主：MainActivity。 */
    public final MainActivity activity;

    public HidePanelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.binding.panelAdjust.setVisibility(View.GONE);
    }
}

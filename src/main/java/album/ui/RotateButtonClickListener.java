/*
 * Lets the user pick where the rotate button sits, storing the chosen key under rotate_pos and
 * refreshing the settings text; picking the custom key also shows a hint about dragging the button
 * on the preview screen.
 */
package album.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.fenlerix.ruilishi.SetActivity;

/** 旋转按钮位置设置：弹出单选对话框，选中后保存并刷新显示。 */
public final class RotateButtonClickListener implements View.OnClickListener {
    public final SetActivity activity;
    public RotateButtonClickListener(SetActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View v) {
        // The stored key defaults to "rb"; only the first six keys are searched, and with no match
        // sel stays -1 so no item is checked.
        String cur = SPUtils.getInstance().getString("rotate_pos", "rb");
        int sel = -1;
        for (int i = 0; i < 6; i++) {
            if (SetActivity.ROTATE_KEYS[i].equals(cur)) { sel = i; break; }
        }
        new AlertDialog.Builder(activity)
                .setTitle("旋转按钮位置（自定义请用下方「自定义按钮」）")
                .setSingleChoiceItems(SetActivity.ROTATE_LABELS, sel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // `which` indexes both ROTATE_LABELS and ROTATE_KEYS, so the two arrays must
                // stay in the same order.
                SPUtils.getInstance().put("rotate_pos",
                        SetActivity.ROTATE_KEYS[which]);
                activity.updateRotatePosText();
                // The hint appears only for the custom key; other keys are saved silently.
                if ("custom".equals(SetActivity.ROTATE_KEYS[which])) {
                    ToastUtils.showShort(
                            "回到预览页后，长按旋转按钮拖到顺手位置，松手保存");
                }
                d.dismiss();
            }
        }).create().show();
    }
}

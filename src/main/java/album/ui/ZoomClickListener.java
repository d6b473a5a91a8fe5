/*
 * Lets the user pick a preview zoom factor from parallel value and label arrays, saves it under
 * preview_zoom and refreshes the settings text.
 */
package album.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.SetActivity;

/** 预览放大倍率设置：弹出单选对话框，选中后保存并刷新显示。 */
public final class ZoomClickListener implements View.OnClickListener {
    public final SetActivity activity;
    public final float[] zoomValues; public final String[] zoomLabels;
    public ZoomClickListener(SetActivity activity, float[] zoomValues, String[] zoomLabels) {
        this.activity = activity; this.zoomValues = zoomValues; this.zoomLabels = zoomLabels;
    }
    @Override
    public void onClick(View v) {
        // Stored floats are matched within 0.01 rather than by equality; e.g. a stored 1.5 checks
        // the entry holding 1.5, and with no match the first item is checked.
        float cur = SPUtils.getInstance().getFloat("preview_zoom", 1f);
        int sel = 0;
        for (int i = 0; i < zoomValues.length; i++) {
            if (Math.abs(zoomValues[i] - cur) < 0.01f) { sel = i; break; }
        }
        new AlertDialog.Builder(activity)
                .setTitle("预览放大（横构图黑边）")
                .setSingleChoiceItems(zoomLabels, sel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The exact array value is saved, so reopening the dialog finds the same entry
                // again.
                SPUtils.getInstance().put("preview_zoom", zoomValues[which]);
                activity.updateZoomText();
                d.dismiss();
            }
        }).create().show();
    }
}

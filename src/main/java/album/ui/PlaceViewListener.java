/*
 * Runs when the dialog is confirmed and moves a view so its center sits at a fractional position
 * of rootLayout. The resulting top-left offset is passed to BtnEditActivity.moveButton.
 */
package album.ui;

import android.content.DialogInterface;
import android.view.View;

import com.fenlerix.ruilishi.BtnEditActivity;

/**
 * 对话框确认监听：按叠加层尺寸的比例，把控件的中心移到给定位置。
 */
public final class PlaceViewListener implements DialogInterface.OnClickListener {

    /** 宿主：BtnEditActivity。 */
    public final BtnEditActivity activity;
    /** 被移动的控件。 */
    public final View view;
    /** 目标点在叠加层上的归一化比例 {ratioX, ratioY}。 */
    public final float[] points;

    public PlaceViewListener(BtnEditActivity activity, View view, float[] points) {
        this.activity = activity;
        this.view = view;
        this.points = points;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final BtnEditActivity act = this.activity;
        // The sizes are read at click time, so the placement follows the current layout.
        int width = act.binding.rootLayout.getWidth();
        int height = act.binding.rootLayout.getHeight();
        // Example: points {0.5, 0.25}, a 1000x800 root and a 100x40 view give x = 500 - 50 = 450
        // and y = 200 - 20 = 180.
        BtnEditActivity.moveButton(
                act,
                this.view,
                (this.points[0] * width) - (this.view.getWidth() / 2.0f),
                (this.points[1] * height) - (this.view.getHeight() / 2.0f));
    }
}

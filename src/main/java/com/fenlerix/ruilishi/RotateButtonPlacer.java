/*
 * Places the rotate button for the "custom" position from saved centre fractions of the parent's
 * size (defaults 0.87 and 0.82), turning them into left and top margins clamped so the button
 * stays inside its parent. Nothing happens if the parent has not been laid out yet, and it does
 * not retry.
 */
package com.fenlerix.ruilishi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SPUtils;

public final class RotateButtonPlacer implements Runnable {
    public final View button;

    public RotateButtonPlacer(ImageButton button) {
        this.button = button;
    }

    @Override
    public final void run() {
        View view = button;
        View parent = (ViewGroup) view.getParent();
        if (parent.getWidth() > 0 && parent.getHeight() > 0) {
            float centerX = SPUtils.getInstance().getFloat("btn_cx_rotate", 0.87F);
            float centerY = SPUtils.getInstance().getFloat("btn_cy_rotate", 0.82F);
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            // Centre minus half the button width, truncated; e.g. parent 1080 wide, button 120:
            // 0.87 × 1080 − 60 = 879.6, so 879, within the 960 maximum.
            int left = (int) (centerX * (float) parent.getWidth() - (float) view.getWidth() / 2.0F);
            int maxLeft = parent.getWidth() - view.getWidth();
            // keep the button inside its parent
            if (left < 0) {
                left = 0;
            } else if (left > maxLeft) {
                left = maxLeft;
            }

            params.leftMargin = left;
            int top = (int) (centerY * (float) parent.getHeight() - (float) view.getHeight() / 2.0F);
            int maxTop = parent.getHeight() - view.getHeight();
            if (top < 0) {
                top = 0;
            } else if (top > maxTop) {
                top = maxTop;
            }

            params.topMargin = top;
            view.setLayoutParams(params);
        }

    }
}

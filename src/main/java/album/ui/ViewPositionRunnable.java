package album.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Places a view so its center sits at the given fractions of its parent's size.
 */
public final class ViewPositionRunnable implements Runnable {
    public final View view;
    public final ViewGroup parent;
    public final float xRatio;
    public final float yRatio;

    @Override
    public final void run() {
        // Before layout sizes are zero, so nothing moves until both view and parent are measured.
        if (this.view.getWidth() > 0 && this.parent.getWidth() > 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.view.getLayoutParams();
            // The measured size is fixed into the layout params so the margins stay valid.
            layoutParams.width = this.view.getWidth();
            layoutParams.height = this.view.getHeight();
            // Center the view on the ratio point, clamped inside the parent
            int width =
                    (int) ((this.xRatio * ((float) this.parent.getWidth())) - (((float) this.view.getWidth()) / 2.0f));
            View view2 = this.parent;
            // If the view is wider than its parent, maxLeft is 0 and the view is pinned to the
            // left edge.
            int maxLeft = Math.max(0, view2.getWidth() - this.view.getWidth());
            if (width < 0) {
                width = 0;
            } else if (width > maxLeft) {
                width = maxLeft;
            }
            layoutParams.leftMargin = width;
            int height =
                    (int) ((this.yRatio * ((float) this.parent.getHeight())) - (((float) this.view.getHeight()) / 2.0f));
            // The vertical margin is clamped the same way, so the view never leaves the parent's
            // top or bottom.
            int max = Math.max(0, this.parent.getHeight() - this.view.getHeight());
            if (height < 0) {
                height = 0;
            } else if (height > max) {
                height = max;
            }
            layoutParams.topMargin = height;
            this.view.setLayoutParams(layoutParams);
        }
    }

    public ViewPositionRunnable(View view, ConstraintLayout constraintLayout, float xRatio, float yRatio) {
        this.view = view;
        this.parent = constraintLayout;
        this.xRatio = xRatio;
        this.yRatio = yRatio;
    }
}

/*
 * Positions a view inside a ConstraintLayout so that its centre sits at a fractional point of the
 * parent, given by x and y ratios. It acts only once both the view and the parent report a nonzero
 * width. It fixes the view's size at its current pixel size, then sets the left and top margins.
 * Each margin is clamped so the view stays inside the parent wherever it fits.
 */
package album.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ViewPositionRunnable implements Runnable {
    public final View view;
    public final ViewGroup parent;
    public final float xRatio;
    public final float yRatio;

    @Override
    public final void run() {
        // Before layout the widths are 0, so the run does nothing. Heights are not checked.
        if (this.view.getWidth() > 0 && this.parent.getWidth() > 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.view.getLayoutParams();
            // Replaces whatever size rule the params held with the current pixel size.
            layoutParams.width = this.view.getWidth();
            layoutParams.height = this.view.getHeight();
            // Center the view on the ratio point, clamped inside the parent
            int left =
                    (int) ((this.xRatio * ((float) this.parent.getWidth())) - (((float) this.view.getWidth()) / 2.0f));
            // Example: parent 1000 wide, view 200, xRatio 0.95. Then left = 950 - 100 = 850, which
            // is clamped to maxLeft 800. A view wider than its parent gets maxLeft 0, so left is
            // 0.
            int maxLeft = Math.max(0, this.parent.getWidth() - this.view.getWidth());
            if (left < 0) {
                left = 0;
            } else if (left > maxLeft) {
                left = maxLeft;
            }
            layoutParams.leftMargin = left;
            int top =
                    (int) ((this.yRatio * ((float) this.parent.getHeight())) - (((float) this.view.getHeight()) / 2.0f));
            int maxTop = Math.max(0, this.parent.getHeight() - this.view.getHeight());
            if (top < 0) {
                top = 0;
            } else if (top > maxTop) {
                top = maxTop;
            }
            layoutParams.topMargin = top;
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

/*
 * Spaces the items of a two-column RecyclerView grid so that the gap between columns is split
 * across neighbours. The constructor always sets includeEdge, so the outer edges also get the full
 * spacing.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final boolean includeEdge;

    public final int spacing;
    public final int spanCount = 2;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
        this.includeEdge = true;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        // A negative position means the view has no adapter position, so its offsets are left as
        // they are.
        if (childAdapterPosition < 0) {
            return;
        }
        int spans = this.spanCount;
        int column = childAdapterPosition % spans;
        if (this.includeEdge) {
            int space = this.spacing;
            // With spacing 10, column 0 gets left 10 and right 5, and column 1 gets left 5 and
            // right 10, so every gap and edge is 10.
            outRect.left = space - ((column * space) / spans);
            outRect.right = ((column + 1) * space) / spans;
            // Only the first row gets top space, but every item gets bottom space, so the gap
            // between rows equals the spacing.
            if (childAdapterPosition < spans) {
                outRect.top = space;
            }
            outRect.bottom = space;
            return;
        }
        // Without edges, spacing 10 gives column 0 left 0 and right 5, and column 1 left 5 and
        // right 0.
        int innerSpace = this.spacing;
        outRect.left = (column * innerSpace) / spans;
        outRect.right = innerSpace - (((column + 1) * innerSpace) / spans);
        if (childAdapterPosition >= spans) {
            outRect.top = innerSpace;
        }
    }
}

/*
 * Keeps the report list screen's views in final fields filled once by the constructor, and getRoot
 * returns the LinearLayout root. Nothing is looked up here: the caller finds each view and passes
 * them in order as root, list, top bar and label.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/** Views of activity_pdflist.xml: the top bar, the report list and its no-data label. */
public final class PdfListBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final RecyclerView recyclerView;
    public final QMUITopBarLayout topBar;
    public final TextView tvNoData;

    public PdfListBinding(LinearLayout rootView, RecyclerView recyclerView, QMUITopBarLayout topBar, TextView tvNoData) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.topBar = topBar;
        this.tvNoData = tvNoData;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}

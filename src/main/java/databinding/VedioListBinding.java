/*
 * Holds the video list fragment's root frame, RecyclerView and no-data label, all passed in by the
 * caller, and getRoot returns the frame. It has the same shape as the album picture binding.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/** fragment_vedio_list 的视图绑定（VedioListFragment.createBinding 查找并传入各控件）。 */
public final class VedioListBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final RecyclerView recyclerView;
    public final TextView tvNoData;

    public VedioListBinding(FrameLayout rootView, RecyclerView recyclerView, TextView tvNoData) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.tvNoData = tvNoData;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}

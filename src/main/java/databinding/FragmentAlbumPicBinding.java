/*
 * Holds the album picture screen's root frame, its RecyclerView and the label for the no-data
 * case, each already found and passed in. getRoot hands back the frame as the binding's root view.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/** fragment_album_pic 的视图绑定（AlbumFragment.createBinding 查找并传入各控件）。 */
public final class FragmentAlbumPicBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final RecyclerView recyclerView;
    public final TextView tvNoData;

    public FragmentAlbumPicBinding(FrameLayout rootView, RecyclerView recyclerView, TextView tvNoData) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.tvNoData = tvNoData;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}

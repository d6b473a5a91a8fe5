/*
 * Holds the picker screen's LinearLayout root with its RecyclerView and top bar, all found by the
 * caller; getRoot hands back that root for the activity to display.
 */
package databinding;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/** Views of activity_choose_album.xml: the top bar and the photo grid. */
public final class ActivityChooseAlbumBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final RecyclerView recyclerView;
    public final QMUITopBarLayout topBar;

    public ActivityChooseAlbumBinding(LinearLayout rootView, RecyclerView recyclerView, QMUITopBarLayout topBar) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.topBar = topBar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}

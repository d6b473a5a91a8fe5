/*
 * Holds the album screen's RelativeLayout root, top bar, SlidingTabLayout and ViewPager, all
 * passed in already found.
 */
package databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/** activity_album 的视图绑定（AlbumActivity.createBinding 查找并传入各控件）。 */
public final class AlbumBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final SlidingTabLayout tabLayout;
    public final QMUITopBarLayout topBar;
    public final ViewPager viewPager;

    public AlbumBinding(RelativeLayout rootView, SlidingTabLayout tabLayout, QMUITopBarLayout topBar, ViewPager viewPager) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.topBar = topBar;
        this.viewPager = viewPager;
    }

    /**
     * The return type narrows View to RelativeLayout, a covariant override, so callers need no
     * cast to reach the layout.
     */
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}

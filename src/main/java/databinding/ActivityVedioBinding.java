/*
 * Holds the video screen's RelativeLayout root, top bar and the player VideoView from the doikki
 * player library; getRoot returns the root for setContentView.
 */
package databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import xyz.doikki.videoplayer.player.VideoView;

/** activity_vedio 的视图绑定（VedioActivity.createBinding 查找并传入各控件）。 */
public final class ActivityVedioBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final VideoView player;
    public final QMUITopBarLayout topBar;

    public ActivityVedioBinding(RelativeLayout rootView, VideoView player, QMUITopBarLayout topBar) {
        this.rootView = rootView;
        this.player = player;
        this.topBar = topBar;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}

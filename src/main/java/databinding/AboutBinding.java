/*
 * Holds the about screen's LinearLayout root with its top bar and version text, handed in by
 * whoever finds them; getRoot returns that root for setContentView.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/** Views of activity_about: the top bar and the version line. */
public final class AboutBinding implements ViewBinding {
    public final LinearLayout root;
    public final QMUITopBarLayout topBar;
    public final TextView tvVersion;

    public AboutBinding(LinearLayout root, QMUITopBarLayout topBar, TextView tvVersion) {
        this.root = root;
        this.topBar = topBar;
        this.tvVersion = tvVersion;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}

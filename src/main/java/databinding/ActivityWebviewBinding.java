/*
 * Holds the web view screen's LinearLayout root and top bar, and getRoot returns that root for
 * display.
 */
package databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/** Views of activity_webview: the root and its top bar. */
public final class ActivityWebviewBinding implements ViewBinding {
    public final LinearLayout root;
    public final QMUITopBarLayout topBar;

    public ActivityWebviewBinding(LinearLayout root, QMUITopBarLayout topBar) {
        this.root = root;
        this.topBar = topBar;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}

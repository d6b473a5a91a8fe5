/*
 * Keeps the already found views of the button-edit screen as final fields, and getRoot returns the
 * FrameLayout root.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/** activity_btn_edit 的视图绑定（BtnEditActivity.onCreate 查找并传入各控件）。 */
public final class ActivityBtnEditBinding implements ViewBinding {
    public final FrameLayout rootLayout;
    public final ImageButton rAdjust;
    public final FrameLayout rAlbum;
    public final LinearLayout rMode;
    public final ImageButton rRes;
    public final ImageButton rRotate;
    public final ImageButton rSet;
    public final ImageButton rShutter;
    public final LinearLayout topBar;
    public final TextView tvBack;
    public final TextView btnReset;
    public final TextView tvSave;

    /**
     * Arguments run in field order, and neighbours share types (rRes, rRotate, rSet and rShutter
     * are all ImageButtons; tvBack, btnReset and tvSave are all TextViews), so a swapped pair
     * still compiles and leaves each field holding the other's view.
     */
    public ActivityBtnEditBinding(FrameLayout rootLayout, ImageButton rAdjust, FrameLayout rAlbum, LinearLayout rMode,
            ImageButton rRes, ImageButton rRotate, ImageButton rSet, ImageButton rShutter, LinearLayout topBar,
            TextView tvBack, TextView btnReset, TextView tvSave) {
        this.rootLayout = rootLayout;
        this.rAdjust = rAdjust;
        this.rAlbum = rAlbum;
        this.rMode = rMode;
        this.rRes = rRes;
        this.rRotate = rRotate;
        this.rSet = rSet;
        this.rShutter = rShutter;
        this.topBar = topBar;
        this.tvBack = tvBack;
        this.btnReset = btnReset;
        this.tvSave = tvSave;
    }

    @Override
    public FrameLayout getRoot() {
        return rootLayout;
    }
}

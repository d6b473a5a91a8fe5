/*
 * Holds the settings screen's views as public final fields: eleven RelativeLayout rows, three
 * SwitchCompat toggles, the top bar and three value labels. The caller finds each view and passes
 * it to the constructor. getRoot returns the LinearLayout root.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/** activity_set 的视图绑定（SetActivity.createBinding 查找并传入各控件）。 */
public final class ActivitySetBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final RelativeLayout relativeAlbum;
    public final RelativeLayout relativeBandwidth;
    public final RelativeLayout relativeBtnCustom;
    public final RelativeLayout relativeCompanyProfile;
    public final RelativeLayout relativePrivate;
    public final RelativeLayout relativeProblem;
    public final RelativeLayout relativeReports;
    public final RelativeLayout relativeReportsList;
    public final RelativeLayout relativeRotatePos;
    public final RelativeLayout relativeSoftwareInfo;
    public final RelativeLayout relativeZoom;
    public final SwitchCompat switchCompat;
    public final SwitchCompat switchDiag;
    public final SwitchCompat switchPhotoUpscale;
    public final QMUITopBarLayout topBar;
    public final TextView bandwidthValue;
    public final TextView rotatePosValue;
    public final TextView zoomValue;

    /**
     * Parameters follow field order; with eleven RelativeLayout arguments in a row, a swapped pair
     * compiles without error and leaves each field holding the other's view.
     */
    public ActivitySetBinding(LinearLayout rootView, RelativeLayout relativeAlbum, RelativeLayout relativeBandwidth,
            RelativeLayout relativeBtnCustom, RelativeLayout relativeCompanyProfile, RelativeLayout relativePrivate,
            RelativeLayout relativeProblem, RelativeLayout relativeReports, RelativeLayout relativeReportsList,
            RelativeLayout relativeRotatePos, RelativeLayout relativeSoftwareInfo, RelativeLayout relativeZoom,
            SwitchCompat switchCompat, SwitchCompat switchDiag, SwitchCompat switchPhotoUpscale,
            QMUITopBarLayout topBar, TextView bandwidthValue, TextView rotatePosValue, TextView zoomValue) {
        this.rootView = rootView;
        this.relativeAlbum = relativeAlbum;
        this.relativeBandwidth = relativeBandwidth;
        this.relativeBtnCustom = relativeBtnCustom;
        this.relativeCompanyProfile = relativeCompanyProfile;
        this.relativePrivate = relativePrivate;
        this.relativeProblem = relativeProblem;
        this.relativeReports = relativeReports;
        this.relativeReportsList = relativeReportsList;
        this.relativeRotatePos = relativeRotatePos;
        this.relativeSoftwareInfo = relativeSoftwareInfo;
        this.relativeZoom = relativeZoom;
        this.switchCompat = switchCompat;
        this.switchDiag = switchDiag;
        this.switchPhotoUpscale = switchPhotoUpscale;
        this.topBar = topBar;
        this.bandwidthValue = bandwidthValue;
        this.rotatePosValue = rotatePosValue;
        this.zoomValue = zoomValue;
    }

    /**
     * The return type narrows ViewBinding's View to LinearLayout, a covariant override, so callers
     * get the layout type without a cast.
     */
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}

/*
 * Settings screen: it inflates its layout into a binding, sets three switches from SPUtils keys
 * before attaching their listeners, and fills summary text for rotate position, zoom and
 * bandwidth. Rows open other activities, and the album and report-list rows first check storage
 * permission on devices below Android 10. The request codes 10086 and 10087 passed when asking tie
 * each permission result back to the screen to open. The update*Text methods reread stored or
 * camera-manager state each time they run, so calling one again after a change refreshes its row.
 */
package com.fenlerix.ruilishi;

import android.Manifest;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.blankj.utilcode.util.SPUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.ruilishiv2.R;

import es.dmoral.toasty.Toasty;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import album.ui.BandwidthClickListener;
import album.ui.CompatModeListener;
import album.ui.OpenBtnEditClickListener;
import album.ui.PhotoUpscaleListener;
import album.ui.RotateButtonClickListener;
import album.ui.ShowDiagListener;
import album.ui.ZoomClickListener;

import app.camera.UvcCameraManager;
import app.ui.PermissionSettingsHelper;

import base.BaseActivity;

import databinding.ActivitySetBinding;

/**
 * 设置页：各开关与选项读写 SPUtils，并跳转到相关页面。
 */
public class SetActivity extends BaseActivity<ActivitySetBinding> implements EasyPermissions.PermissionCallbacks {

    public boolean changed;
    public boolean pending;
    public boolean suppressCompatListener;
    public boolean suppressUpscaleListener;

    /**
     * Both storage permissions, checked and requested together before opening the album or report
     * list on devices below Android 10.
     */
    public final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public ActivitySetBinding createBinding() {
        // Inflated without a parent; the root must be a LinearLayout because it is cast to one
        // when the binding is built.
        View view = getLayoutInflater().inflate(R.layout.activity_set, null, false);
        int id;
        // Each lookup stores its id first, so a break out of this block leaves id naming the view
        // that was missing, which the exception below reports.
        missingId:
        {
            // The arrow, compat row, diag row and photo upscale row are only checked for presence
            // here; the binding constructor does not receive them.
            id = R.id.iv_btn_custom_arrow;
            ImageView ivBtnCustomArrow = ViewBindings.findChildViewById(view, id);
            if (ivBtnCustomArrow == null) break missingId;
            id = R.id.relative_album;
            RelativeLayout relativeAlbum = ViewBindings.findChildViewById(view, id);
            if (relativeAlbum == null) break missingId;
            id = R.id.relative_bandwidth;
            RelativeLayout relativeBandwidth = ViewBindings.findChildViewById(view, id);
            if (relativeBandwidth == null) break missingId;
            id = R.id.relative_btn_custom;
            RelativeLayout relativeBtnCustom = ViewBindings.findChildViewById(view, id);
            if (relativeBtnCustom == null) break missingId;
            id = R.id.relative_company_profile;
            RelativeLayout relativeCompanyProfile = ViewBindings.findChildViewById(view, id);
            if (relativeCompanyProfile == null) break missingId;
            id = R.id.relative_compat;
            RelativeLayout relativeCompat = ViewBindings.findChildViewById(view, id);
            if (relativeCompat == null) break missingId;
            id = R.id.relative_diag;
            RelativeLayout relativeDiag = ViewBindings.findChildViewById(view, id);
            if (relativeDiag == null) break missingId;
            id = R.id.relative_photo_upscale;
            RelativeLayout relativePhotoUpscale = ViewBindings.findChildViewById(view, id);
            if (relativePhotoUpscale == null) break missingId;
            id = R.id.relative_private;
            RelativeLayout relativePrivate = ViewBindings.findChildViewById(view, id);
            if (relativePrivate == null) break missingId;
            id = R.id.relative_problem;
            RelativeLayout relativeProblem = ViewBindings.findChildViewById(view, id);
            if (relativeProblem == null) break missingId;
            id = R.id.relative_reports;
            RelativeLayout relativeReports = ViewBindings.findChildViewById(view, id);
            if (relativeReports == null) break missingId;
            id = R.id.relative_reports_list;
            RelativeLayout relativeReportsList = ViewBindings.findChildViewById(view, id);
            if (relativeReportsList == null) break missingId;
            id = R.id.relative_rotate_pos;
            RelativeLayout relativeRotatePos = ViewBindings.findChildViewById(view, id);
            if (relativeRotatePos == null) break missingId;
            id = R.id.relative_software_info;
            RelativeLayout relativeSoftwareInfo = ViewBindings.findChildViewById(view, id);
            if (relativeSoftwareInfo == null) break missingId;
            id = R.id.relative_zoom;
            RelativeLayout relativeZoom = ViewBindings.findChildViewById(view, id);
            if (relativeZoom == null) break missingId;
            id = R.id.switch_compat;
            SwitchCompat switchCompat = ViewBindings.findChildViewById(view, id);
            if (switchCompat == null) break missingId;
            id = R.id.switch_diag;
            SwitchCompat switchDiag = ViewBindings.findChildViewById(view, id);
            if (switchDiag == null) break missingId;
            id = R.id.switch_photo_upscale;
            SwitchCompat switchPhotoUpscale = ViewBindings.findChildViewById(view, id);
            if (switchPhotoUpscale == null) break missingId;
            id = R.id.topBar;
            QMUITopBarLayout topBar = ViewBindings.findChildViewById(view, id);
            if (topBar == null) break missingId;
            id = R.id.tv_bandwidth_value;
            TextView bandwidthValue = ViewBindings.findChildViewById(view, id);
            if (bandwidthValue == null) break missingId;
            id = R.id.tv_rotate_pos_value;
            TextView rotatePosValue = ViewBindings.findChildViewById(view, id);
            if (rotatePosValue == null) break missingId;
            id = R.id.tv_zoom_value;
            TextView zoomValue = ViewBindings.findChildViewById(view, id);
            if (zoomValue == null) break missingId;
            // Only the views passed here are reachable through binding fields, such as
            // rotatePosValue used by the update methods below.
            return new ActivitySetBinding((LinearLayout) view, relativeAlbum, relativeBandwidth, relativeBtnCustom,
                    relativeCompanyProfile, relativePrivate, relativeProblem, relativeReports, relativeReportsList,
                    relativeRotatePos, relativeSoftwareInfo, relativeZoom, switchCompat, switchDiag,
                    switchPhotoUpscale, topBar, bandwidthValue, rotatePosValue, zoomValue);
        }
        // Reached only through a break; getResourceName turns the failing id into its resource
        // name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void initView() {
        // 状态栏浅色模式（深色文字）
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        // Camera manager singleton handed to the compat switch listener together with this
        // activity.
        UvcCameraManager cameraManager = UvcCameraManager.getInstance();
        boolean compatMode = SPUtils.getInstance().getBoolean("compat_mode", false);
        // Checked state is set before the listener is attached, so restoring the saved value does
        // not run the listener; the other two switches follow the same order.
        binding.switchCompat.setChecked(compatMode);
        binding.switchCompat.setOnCheckedChangeListener(new CompatModeListener(SetActivity.this, cameraManager));
        binding.switchPhotoUpscale.setChecked(SPUtils.getInstance().getBoolean("photo_upscale", false));
        binding.switchPhotoUpscale.setOnCheckedChangeListener(new PhotoUpscaleListener(SetActivity.this));
        binding.switchDiag.setChecked(SPUtils.getInstance().getBoolean("show_diag", false));
        binding.switchDiag.setOnCheckedChangeListener(new ShowDiagListener());
        // 旋转布局：显示当前选项
        updateRotatePosText();
        binding.relativeRotatePos.setOnClickListener(new RotateButtonClickListener(this));
        // 按钮自定义
        binding.relativeBtnCustom.setOnClickListener(new OpenBtnEditClickListener(this));
        // 带宽调节：选项值与提示文字一一对应（-1 表示自动）
        final UvcCameraManager bwCamera = UvcCameraManager.getInstance();
        // These four values and the four labels below go together to BandwidthClickListener, so
        // adding an option means adding to both arrays at the same index.
        final float[] bwVals = {-1f, 1.0f, 0.75f, 0.5f};
        final String[] bwLabels = {
                "自动（推荐）：慢流时自动限流保稳",
                "1.0 标准（全速）",
                "0.75 稳定（约3/4速率）",
                "0.5 高稳定（约半速）",
        };
        // Fills the row from the camera manager's current state before any click.
        updateBandwidthText();
        binding.relativeBandwidth.setOnClickListener(new BandwidthClickListener(this, bwCamera, bwVals, bwLabels));

        // 预览缩放：选项值与提示文字一一对应
        final float[] zoomVals = {1.00F, 1.20F, 1.50F, 2.00F};
        // The percentages in the labels match 1 − 1/zoom: 1.2 gives 17%, 1.5 gives 33%, 2.0 gives
        // 50%.
        final String[] zoomLabels = {
                "标准：完整画面（上下黑边，默认）",
                "1.2 倍：黑边少 17%",
                "1.5 倍：黑边少 33%",
                "2.0 倍：黑边少 50%",
        };
        // Fills the row from the stored zoom before any click.
        updateZoomText();
        binding.relativeZoom.setOnClickListener(new ZoomClickListener(this, zoomVals, zoomLabels));
        binding.topBar.setTitle("设置").setTextColor(getColor(R.color.white));
        binding.topBar.setBackgroundResource(R.color.transparent);
        // Back button finishes and plays the same reverse slide as onBackPressed.
        binding.topBar.addLeftImageButton(R.drawable.ic_back, R.mipmap.back_black_icon).setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        });
        binding.relativeCompanyProfile.setOnClickListener(v -> openActivity(CompanyProfileActivity.class, null));
        binding.relativeReports.setOnClickListener(v -> openActivity(ReportsActivity.class, null));
        // On Android 10 and above the list opens directly; below it, storage permission is checked
        // and, if missing, requested with code 10087, which onPermissionsGranted maps back to the
        // PDF list.
        binding.relativeReportsList.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //无需读写内存权限
                openActivity(PDFListActivity.class, null);
            } else {
                if (EasyPermissions.hasPermissions(this, storagePermissions)) {
                    openActivity(PDFListActivity.class, null);
                } else {
                    requestPermissions(2, storagePermissions, 10087);
                }
            }
        });
        // Same flow as the report list, but a missing permission is requested with code 10086,
        // which maps back to the album.
        binding.relativeAlbum.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //无需读写内存权限
                openActivity(AlbumActivity.class, null);
            } else {
                if (EasyPermissions.hasPermissions(this, storagePermissions)) {
                    openActivity(AlbumActivity.class, null);
                } else {
                    requestPermissions(0, storagePermissions, 10086);
                }
            }
        });
        //软件信息
        binding.relativeSoftwareInfo.setOnClickListener(v -> openActivity(AboutActivity.class, null));
        binding.relativeProblem.setOnClickListener(v -> openActivity(ProblemActivity.class, null));
        // Opens the WebView screen, which loads the bundled privacy page.
        binding.relativePrivate.setOnClickListener(v -> {
            openActivity(WebViewActivity.class, null);
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Reached after EasyPermissions grants; the request code alone decides which screen the
        // earlier click wanted.
        if (requestCode == 10086) {
            openActivity(AlbumActivity.class, null);
        } else if (requestCode == 10087) {
            openActivity(PDFListActivity.class, null);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Denial of either storage request shows the dialog from PermissionSettingsHelper; any
        // other code shows a toast instead.
        if (requestCode == 10086 || requestCode == 10087) {
            PermissionSettingsHelper.showPermissionDialog(this);
        } else {
            Toasty.normal(context, "权限未正常授予,App无法正常使用！").show();
        }
    }

    // 旋转布局的 SP 取值及对应显示文字
    public static final String[] ROTATE_KEYS = {
            "rb", "lb", "rm", "lm", "rt", "lt"
    };
    /**
     * Must keep the same length and order as ROTATE_KEYS, since updateRotatePosText uses one index
     * for both arrays.
     */
    public static final String[] ROTATE_LABELS = {
            "右下（默认）",
            "左下（与相册互换）",
            "右中",
            "左中",
            "右上（设置下方）",
            "左上",
    };

    @Override
    public void onBackPressed() {
        // The transition is overridden after super finishes the activity, so the exit uses the
        // slide-right pair instead of the default animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public final void updateRotatePosText() {
        // Stored key defaults to rb; a key not in ROTATE_KEYS leaves the label as 自定义.
        String cur = SPUtils.getInstance().getString("rotate_pos", "rb");
        String label = "自定义";
        for (int i = 0; i < ROTATE_KEYS.length; i++) {
            if (ROTATE_KEYS[i].equals(cur)) {
                String l = ROTATE_LABELS[i];
                // Cuts at the full-width bracket: 右下（默认） gives 右下; the p > 0 test keeps a label
                // with no bracket, or one starting with it, whole.
                int p = l.indexOf("（");
                label = p > 0 ? l.substring(0, p) : l;
                break;
            }
        }
        binding.rotatePosValue.setText(label);
    }

    public final void updateZoomText() {
        // Stored zoom defaults to 1.0, which shows as 标准.
        float z = SPUtils.getInstance().getFloat("preview_zoom", 1.0F);
        String t;
        // Values under 1.05 read as standard; otherwise float concatenation gives text such as
        // 1.2x, 1.5x or 2.0x.
        if (z < 1.05F) {
            t = "标准";
        } else {
            t = z + "x";
        }
        binding.zoomValue.setText(t);
    }

    /**
     * 显示当前带宽选项文本（只读取 UvcCameraManager 的状态，不做修改）。
     */
    public final void updateBandwidthText() {
        // Reads bandwidthAdjustEnabled and bandwidthFactor directly from the singleton.
        UvcCameraManager cm = UvcCameraManager.getInstance();
        String t;
        // In automatic mode the current factor is shown inside the label, for example 自动（当前 0.75）.
        if (cm.bandwidthAdjustEnabled) {
            t = "自动（当前 " + cm.bandwidthFactor + "）";
        } else {
            float f = cm.bandwidthFactor;
            // Factors are compared within 0.01; any factor not near 1.0 or 0.75, such as 0.6,
            // falls through to the 0.5 label.
            if (Math.abs(f - 1.0F) < 0.01F) {
                t = "1.0 标准（全速）";
            } else if (Math.abs(f - 0.75F) < 0.01F) {
                t = "0.75 稳定";
            } else {
                t = "0.5 高稳定";
            }
        }
        binding.bandwidthValue.setText(t);
    }

}

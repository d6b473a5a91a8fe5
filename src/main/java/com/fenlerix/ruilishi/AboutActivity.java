/*
 * Builds the about screen. createBinding inflates the layout and collects its top bar and version
 * label. initView then gives the top bar a light status bar, a title and a back button, and fills
 * the label with the app version.
 */
package com.fenlerix.ruilishi;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.ruilishiv2.R;

import base.BaseActivity;
import databinding.AboutBinding;
import util.ViewUtils;

public class AboutActivity extends BaseActivity<AboutBinding> {
    @Override
    public final AboutBinding createBinding() {
        // missingId is advanced before each lookup so that a null result names the absent view.
        // For example, a layout without tv_version fails with that resource name.
        View view = getLayoutInflater().inflate(R.layout.activity_about, null, false);
        int missingId = R.id.topBar;
        QMUITopBarLayout topBar = (QMUITopBarLayout) ViewUtils.findChildViewById(view, R.id.topBar);
        if (topBar != null) {
            missingId = R.id.tv_version;
            TextView tvVersion = (TextView) ViewUtils.findChildViewById(view, R.id.tv_version);
            if (tvVersion != null) {
                return new AboutBinding((LinearLayout) view, topBar, tvVersion);
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }


    @Override
    public final void initView() {
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        binding.topBar.setTitle("软件信息").setTextColor(getColor(R.color.black));
        binding.topBar.setBackgroundResource(R.color.white);
        binding.topBar.addLeftImageButton(R.mipmap.back_black_icon, R.mipmap.back_black_icon).setOnClickListener(v -> finish());
        // Shows the version name, then the version code in parentheses, both read through
        // AppUtils.
        binding.tvVersion.setText("当前版本号 " + AppUtils.getAppVersionName() + "（内部 " + AppUtils.getAppVersionCode() + "）");
    }
}

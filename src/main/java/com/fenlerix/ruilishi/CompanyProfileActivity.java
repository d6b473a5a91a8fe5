/*
 * Shows a fixed information page with a white top bar, a title and a back button that closes it.
 * createBinding checks that both topBar and tv_content exist but binds only the top bar, and
 * throws with the missing view's id if either is absent.
 */
package com.fenlerix.ruilishi;

import android.view.View;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.ruilishiv2.R;

import base.BaseActivity;
import databinding.ActivityCompanyProfileBinding;
import util.ViewUtils;

public class CompanyProfileActivity extends BaseActivity<ActivityCompanyProfileBinding> {

    @Override
    public final ActivityCompanyProfileBinding createBinding() {
        View view = getLayoutInflater().inflate(R.layout.activity_company_profile, null, false);
        int missingId = R.id.topBar;
        QMUITopBarLayout topBar = (QMUITopBarLayout) ViewUtils.findChildViewById(view, R.id.topBar);
        if (topBar != null) {
            // tv_content is only checked for existence; nothing here reads or sets it.
            missingId = R.id.tv_content;
            if (ViewUtils.findChildViewById(view, R.id.tv_content) != null) {
                return new ActivityCompanyProfileBinding((LinearLayout) view, topBar);
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void initView() {
        ActivityCompanyProfileBinding viewBinding = binding;
        // Light status-bar mode gives dark status icons, to suit the white bar.
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        viewBinding.topBar.setTitle("\u516c\u53f8\u4ecb\u7ecd").setTextColor(getColor(R.color.black));
        viewBinding.topBar.setBackgroundResource(R.color.white);
        viewBinding.topBar.addLeftImageButton(R.mipmap.back_black_icon, R.mipmap.back_black_icon)
                .setOnClickListener(v -> {
                    finish();
                });
    }
}

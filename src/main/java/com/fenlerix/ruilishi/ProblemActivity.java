/*
 * A static help screen with only a top bar. createBinding inflates the layout and requires its
 * topBar child. initView sets light status bar mode, a black title on a white bar, and a back
 * button that finishes the activity.
 */
package com.fenlerix.ruilishi;

import android.view.View;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.ruilishiv2.R;

import base.BaseActivity;
import databinding.ProblemBinding;
import util.ViewUtils;

public class ProblemActivity extends BaseActivity<ProblemBinding> {
    @Override
    public final ProblemBinding createBinding() {
        View view = getLayoutInflater().inflate(R.layout.activity_problem, null, false);
        QMUITopBarLayout topBar = (QMUITopBarLayout) ViewUtils.findChildViewById(view, R.id.topBar);
        // Without the top bar, initView could not run, so the missing view is reported by its
        // resource name.
        if (topBar == null) {
            String resourceName = view.getResources().getResourceName(R.id.topBar);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The layout root must be a LinearLayout for this cast to succeed.
        return new ProblemBinding((LinearLayout) view, topBar);
    }

    @Override
    public final void initView() {
        QMUIStatusBarHelper.setStatusBarLightMode(ProblemActivity.this);
        QMUIQQFaceView titleView = binding.topBar.setTitle("\u5e38\u89c1\u95ee\u9898");
        titleView.setTextColor(getColor(R.color.black));
        binding.topBar.setBackgroundResource(R.color.white);
        binding.topBar
                .addLeftImageButton(R.mipmap.back_black_icon, R.mipmap.back_black_icon)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }
}

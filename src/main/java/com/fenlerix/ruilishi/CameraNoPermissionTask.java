package com.fenlerix.ruilishi;

import android.view.View;

import databinding.MainActivityBinding;

/** No camera permission (state 3): the connect tips lead to the app's settings when tapped. */
public final class CameraNoPermissionTask implements Runnable {

    public final MainActivity.MainActivityListener listener;

    public void run() {
        MainActivityBinding binding = listener.activity.binding;
        binding.tvConnectTip.setText("\u672a\u6388\u4e88\u76f8\u673a\u6743\u9650\uff0c\u70b9\u51fb\u53bb\u8bbe\u7f6e\u5f00\u542f");
        binding.linearConnectTips.setVisibility(View.VISIBLE);
    }

    public CameraNoPermissionTask(MainActivity.MainActivityListener listener) {
        this.listener = listener;
    }
}

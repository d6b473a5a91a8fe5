package com.fenlerix.ruilishi;

import android.view.View;

import databinding.MainActivityBinding;

/** Camera opening (state 1): the connect tips show that a connection is under way. */
public final class CameraOpeningTask implements Runnable {

    public final MainActivity.MainActivityListener listener;

    public void run() {
        MainActivityBinding binding = listener.activity.binding;
        binding.tvConnectTip.setText("\u8fde\u63a5\u4e2d\uff0c\u8bf7\u7a0d\u5019\u2026");
        binding.linearConnectTips.setVisibility(View.VISIBLE);
    }

    public CameraOpeningTask(MainActivity.MainActivityListener listener) {
        this.listener = listener;
    }
}

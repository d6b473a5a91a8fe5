package com.fenlerix.ruilishi;

import android.view.View;

import databinding.MainActivityBinding;

/** Opening failed twice in a row (state 4): the connect tips offer a retry when tapped. */
public final class CameraFailedTask implements Runnable {

    public final MainActivity.MainActivityListener listener;

    public void run() {
        MainActivityBinding binding = listener.activity.binding;
        binding.tvConnectTip.setText("\u6444\u50cf\u5934\u6253\u5f00\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5");
        binding.linearConnectTips.setVisibility(View.VISIBLE);
    }

    public CameraFailedTask(MainActivity.MainActivityListener listener) {
        this.listener = listener;
    }
}

package com.fenlerix.ruilishi;

import android.view.View;

import databinding.MainActivityBinding;

public final class CameraClosedTask implements Runnable {

    public final MainActivity.MainActivityListener listener;
    /** Whether the camera was running when it closed. */
    public final boolean wasRunning;

    public void run() {
        // Resets the status text before showing the overlay again.
        MainActivityBinding binding = listener.activity.binding;
        binding.tvConnectTip.setText("\u8fde\u63a5\u4e2d\uff0c\u8bf7\u7a0d\u5019\u2026");
        listener.activity.binding.linearConnectTips.setVisibility(View.VISIBLE);
    }

    public CameraClosedTask(MainActivity.MainActivityListener listener, boolean wasRunning) {
        this.listener = listener;
        this.wasRunning = wasRunning;
    }
}

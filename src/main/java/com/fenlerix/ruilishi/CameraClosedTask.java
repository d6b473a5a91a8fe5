package com.fenlerix.ruilishi;

import databinding.MainActivityBinding;

public final class CameraClosedTask implements Runnable {

    public final MainActivity.ConnectionStatusTask task;

    public void run() {
        // Resets the status text before showing the overlay again. 0 is View.VISIBLE.
        MainActivityBinding binding = (MainActivityBinding) task.activity.binding;
        binding.statusText.setText("\u8fde\u63a5\u4e2d\uff0c\u8bf7\u7a0d\u5019\u2026");
        ((MainActivityBinding) task.activity.binding).connectionLayout.setVisibility(0);
    }

    public CameraClosedTask(MainActivity.ConnectionStatusTask task) {
        this.task = task;
    }
}

package com.fenlerix.ruilishi;

/**
 * 延时任务：页面仍有效（未结束、未销毁）时跳转到下一页。
 */
public final class PrivacyDelayedTask implements Runnable {

    public final MainActivity.PrivacyCallback target;

    public PrivacyDelayedTask(final MainActivity.PrivacyCallback task) {
        this.target = task;
    }

    @Override
    public final void run() {
        MainActivity.PrivacyCallback task = this.target;
        // When the delay ends after the activity is finishing or destroyed, no jump happens, so no
        // screen is started from a dead activity.
        if (task.activity.isFinishing() || task.activity.isDestroyed()) {
            return;
        }
        MainActivity activity = task.activity;
        activity.startCamera();
    }
}

/*
 * Runnable posted for later that calls startCamera on the callback's activity, doing nothing when
 * that activity is already finishing or destroyed by then.
 */
package com.fenlerix.ruilishi;

/**
 * 延时任务：页面仍有效（未结束、未销毁）时跳转到下一页。
 */
public final class PrivacyDelayedTask implements Runnable {

    public final MainActivity.PrivacyCallback callback;

    public PrivacyDelayedTask(final MainActivity.PrivacyCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback.activity.isFinishing() || callback.activity.isDestroyed()) {
            return;
        }
        callback.activity.startCamera();
    }
}

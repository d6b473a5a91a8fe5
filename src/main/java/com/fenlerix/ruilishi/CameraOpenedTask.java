package com.fenlerix.ruilishi;

import android.view.View;

public final class CameraOpenedTask implements Runnable {

    public final MainActivity.MainActivityListener listener;

    /**
     * The connection overlay is hidden and takes no layout space.
     */
    public void run() {
        listener.activity.binding.linearConnectTips.setVisibility(View.GONE);
    }

    public CameraOpenedTask(MainActivity.MainActivityListener listener) {
        this.listener = listener;
    }
}

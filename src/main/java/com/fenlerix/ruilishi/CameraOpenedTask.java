package com.fenlerix.ruilishi;

import databinding.MainActivityBinding;

public final class CameraOpenedTask implements Runnable {

    public final MainActivity.MainActivityListener listener;

    /**
     * 8 is View.GONE: the connection overlay is hidden and takes no layout space.
     */
    public void run() {
        ((MainActivityBinding) listener.activity.binding).linearConnectTips.setVisibility(8);
    }

    public CameraOpenedTask(MainActivity.MainActivityListener listener) {
        this.listener = listener;
    }
}

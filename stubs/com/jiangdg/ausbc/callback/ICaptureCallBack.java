/*
 * Stand-in for the USB camera kit (AUSBC, com.jiangdg), which no registry here serves; the camera
 * is a device, not rebuilt. The result of a photo or a video capture.
 */
package com.jiangdg.ausbc.callback;

public interface ICaptureCallBack {
    void onBegin();

    void onError(String error);

    void onComplete(String path);
}

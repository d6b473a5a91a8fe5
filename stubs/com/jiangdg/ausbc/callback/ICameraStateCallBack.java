/*
 * Stand-in for the USB camera kit (AUSBC, com.jiangdg), which no registry here serves; the camera
 * is a device, not rebuilt. The camera's state reports: opened, closed, or failed.
 */
package com.jiangdg.ausbc.callback;

import com.jiangdg.ausbc.MultiCameraClient;

public interface ICameraStateCallBack {
    void onCameraState(MultiCameraClient.ICamera self, State code, String msg);

    enum State {
        OPENED, CLOSED, ERROR
    }
}

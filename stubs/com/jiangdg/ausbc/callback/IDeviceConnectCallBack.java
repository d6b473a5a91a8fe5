/*
 * Stand-in for the USB camera kit (AUSBC, com.jiangdg), which no registry here serves; the camera
 * is a device, not rebuilt. What MultiCameraClient reports about the USB devices.
 */
package com.jiangdg.ausbc.callback;

import android.hardware.usb.UsbDevice;

import com.jiangdg.usb.USBMonitor;

public interface IDeviceConnectCallBack {
    /** The device was plugged in. */
    void onAttachDev(UsbDevice device);

    /** The device was unplugged. */
    void onDetachDec(UsbDevice device);

    /** The USB permission is granted: the device can be opened through ctrlBlock. */
    void onConnectDev(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock);

    /** A connected device went away; its ctrlBlock is closed. */
    void onDisConnectDec(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock);

    /** The user refused the USB permission. */
    void onCancelDev(UsbDevice device);
}

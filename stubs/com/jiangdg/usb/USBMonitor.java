/*
 * Stand-in for the USB camera kit (AUSBC, com.jiangdg), which no registry here serves; the camera
 * is a device, not rebuilt. Only the control block is used: the open connection to a permitted
 * device.
 */
package com.jiangdg.usb;

import android.hardware.usb.UsbDeviceConnection;

public final class USBMonitor {
    private USBMonitor() {
    }

    public static final class UsbControlBlock {
        private final UsbDeviceConnection connection;

        public UsbControlBlock(UsbDeviceConnection connection) {
            this.connection = connection;
        }

        public void close() {
            connection.close();
        }
    }
}

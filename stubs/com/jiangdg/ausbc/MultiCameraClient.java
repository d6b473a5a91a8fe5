/*
 * Stand-in for the USB camera kit (AUSBC, com.jiangdg), which no registry here serves; the camera
 * is a device, not rebuilt. The client works on the system's UsbManager: it hears the attach and
 * detach broadcasts, asks the USB permission, and hands a permitted device's open connection to
 * the app as a control block.
 */
package com.jiangdg.ausbc;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jiangdg.ausbc.callback.IDeviceConnectCallBack;
import com.jiangdg.ausbc.camera.bean.CameraRequest;
import com.jiangdg.ausbc.render.env.RotateType;
import com.jiangdg.usb.USBMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiCameraClient {
    /** The broadcast that answers a USB permission request (extras EXTRA_DEVICE, EXTRA_PERMISSION_GRANTED). */
    public static final String ACTION_USB_PERMISSION = "com.jiangdg.usb.USB_PERMISSION";
    private static final String TAG = "MultiCameraClient";

    private final Context context;
    private final IDeviceConnectCallBack callBack;
    private final UsbManager usbManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, USBMonitor.UsbControlBlock> ctrlBlocks = new HashMap<>();
    private boolean registered;
    private boolean debug;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (debug) Log.d(TAG, action + ": " + (device != null ? device.getDeviceName() : "null"));
            if (device == null) return;
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                callBack.onAttachDev(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // A connected device loses its connection first, then it is gone.
                USBMonitor.UsbControlBlock ctrlBlock = ctrlBlocks.remove(device.getDeviceName());
                if (ctrlBlock != null) {
                    ctrlBlock.close();
                    callBack.onDisConnectDec(device, ctrlBlock);
                }
                callBack.onDetachDec(device);
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    connect(device);
                } else {
                    callBack.onCancelDev(device);
                }
            }
        }
    };

    public MultiCameraClient(Context context, IDeviceConnectCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public void register() {
        if (registered) return;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        registered = true;
    }

    public void unRegister() {
        if (!registered) return;
        context.unregisterReceiver(receiver);
        registered = false;
    }

    public void destroy() {
        unRegister();
        handler.removeCallbacksAndMessages(null);
        for (USBMonitor.UsbControlBlock ctrlBlock : ctrlBlocks.values()) ctrlBlock.close();
        ctrlBlocks.clear();
    }

    public void openDebug(boolean debug) {
        this.debug = debug;
    }

    /** The attached devices; a non-empty vendorIds keeps only the devices of those vendors. */
    public List<UsbDevice> getDeviceList(List<Integer> vendorIds) {
        List<UsbDevice> devices = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (vendorIds == null || vendorIds.isEmpty() || vendorIds.contains(device.getVendorId())) devices.add(device);
        }
        return devices;
    }

    public boolean hasPermission(UsbDevice device) {
        return usbManager.hasPermission(device);
    }

    /**
     * A device already permitted is connected at once (reported on the main thread); otherwise the
     * system asks the user and answers with the ACTION_USB_PERMISSION broadcast.
     */
    public void requestPermission(final UsbDevice device) {
        if (usbManager.hasPermission(device)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connect(device);
                }
            });
            return;
        }
        Intent answer = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, answer, PendingIntent.FLAG_MUTABLE));
    }

    private void connect(UsbDevice device) {
        USBMonitor.UsbControlBlock ctrlBlock = ctrlBlocks.get(device.getDeviceName());
        if (ctrlBlock == null) {
            ctrlBlock = new USBMonitor.UsbControlBlock(usbManager.openDevice(device));
            ctrlBlocks.put(device.getDeviceName(), ctrlBlock);
        }
        callBack.onConnectDev(device, ctrlBlock);
    }

    /** A camera on one device. */
    public interface ICamera {
        CameraRequest getCameraRequest();

        void setRotateType(RotateType type);
    }
}

/*
 * Stand-in for the USB camera kit's setup (com.serenegiant.usb, part of the UVC camera kit, which
 * no registry here serves): it keeps the application context.
 */
package com.serenegiant.usb;

import android.app.Application;
import android.content.Context;

public final class UVCKit {
    private static Context appContext;

    private UVCKit() {
    }

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}

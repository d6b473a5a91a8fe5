package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.TextureView;

import com.jiangdg.ausbc.MultiCameraClient;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** The host's side of the USB camera: plugs the stand-in device in and out, answers the permission dialog, shows the display's surface. */
public final class UsbCameraHost {
    public static final UsbDevice DEVICE = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0c45, 0x6366, 239, 2, 1,
            "Maker", "UVC Camera", "1.0", new UsbConfiguration[0], "SN1", false, false, false, false, false)
            .build(new IUsbSerialReader.Stub() {
                @Override
                public String getSerial(String packageName) {
                    return "SN1";
                }
            });

    private UsbCameraHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static UsbManager usbManager() {
        return app().getSystemService(UsbManager.class);
    }

    /** Plugs the camera in; granted says whether its USB permission is already held. */
    public static void attach(boolean granted) {
        shadowOf(usbManager()).addOrUpdateUsbDevice(DEVICE, granted);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, DEVICE));
    }

    public static void detach() {
        shadowOf(usbManager()).removeUsbDevice(DEVICE);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, DEVICE));
    }

    /** The user's answer to the system's USB permission dialog. */
    public static void answerPermission(boolean granted) {
        if (granted) usbManager().grantPermission(DEVICE);
        app().sendBroadcast(new Intent(MultiCameraClient.ACTION_USB_PERMISSION).setPackage(app().getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, DEVICE).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    /** Robolectric draws nothing, so the display's surface is handed to the preview here. */
    public static void showSurface(TextureView view) {
        SurfaceTexture texture = new SurfaceTexture(false);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1280, 720);
    }

    /** Lets the main looper run for the given time, in small steps. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

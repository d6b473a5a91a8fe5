package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishiv2.R;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import app.camera.UvcCameraManager;

/** Base of the app's tests: before each test the host is a freshly booted device. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    @Before
    public void freshDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // utilcodex's own provider does this at start on a device (Robolectric installs no providers); its statics
        // would otherwise keep an earlier test's application and preferences
        Utils.init(app);
        SPUtils.getInstance().clear(true);
        // the camera manager is a process-wide singleton
        UvcCameraManager.instance = null;
        // on a device the public folders lie in external storage, which the FileProvider's external-path covers;
        // the FileProvider keeps its roots in a static cache that outlives the host's per-test folders
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Lets the app's worker threads (scans, Glide) finish: runs the main looper until done holds, for up to 4 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The camera screen after the privacy consent, with the camera permission granted and the display's surface shown. */
    public static ActivityController<MainActivity> startCameraScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        SPUtils.getInstance().put("private", true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        UsbCameraHost.showSurface(screen.get().findViewById(R.id.camera_view));
        UsbCameraHost.run(2000);
        return screen;
    }

    /** The camera screen with the stand-in camera plugged in and open. */
    public static MainActivity openCamera() {
        MainActivity activity = startCameraScreen().get();
        UsbCameraHost.attach(true);
        UsbCameraHost.run(2000);
        assertTrue(activity.cameraController.isCameraOpened());
        return activity;
    }
}

package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishiv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric: MyApplication and the launcher MainActivity are created, started,
 * resumed and shown; the user agrees to the privacy notice and grants the camera; the stand-in USB camera is
 * plugged in. Prints what the main screen shows. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // utilcodex's own provider does this at start on a device; the host installs no library provider
        Utils.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            System.out.println("privacy dialog: " + ((TextView) privacy.findViewById(R.id.tv_content)).getText());
            privacy.findViewById(R.id.tv_agreee).performClick();
        }
        UsbCameraHost.run(500);
        UsbCameraHost.showSurface(activity.findViewById(R.id.camera_view));
        UsbCameraHost.attach(true);
        UsbCameraHost.run(6000);
        System.out.println("camera open: " + activity.cameraController.isCameraOpened()
                + ", diagnostics label: " + ((TextView) activity.findViewById(R.id.tv_diag)).getText());
        System.out.println("main screen:");
        print(activity.getWindow().getDecorView(), activity.getResources(), "  ");
    }

    static void print(View view, Resources res, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? res.getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), res, id.isEmpty() ? indent : indent + "  ");
            }
        }
    }
}

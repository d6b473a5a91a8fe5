/*
 * Applies a resolution picked from the activity's list dialog to the open UVC camera. Nothing
 * happens if there is no controller or the camera is not open. While a switch is already under way
 * it only shows a toast and closes the dialog. Otherwise it parses width and height from the item,
 * asks the controller to switch, and closes the dialog.
 */
package album.ui;

import android.view.View;
import android.widget.AdapterView;

import app.camera.UvcCameraManager;
import com.fenlerix.ruilishi.MainActivity;

import es.dmoral.toasty.Toasty;

public final class ResolutionItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        UvcCameraManager uvcCameraManager = this.activity.cameraController;
        // Without an open camera the dialog stays open.
        if (uvcCameraManager != null && uvcCameraManager.isCameraOpened()) {
            if (this.activity.cameraController.resolutionSwitching) {
                Toasty.normal(this.activity, "正在切换分辨率，请稍候").show();
                this.activity.alertDialog.dismiss();
                return;
            }
            // Items are formatted as "<width>x<height>"
            String[] split = ((String) adapterView.getItemAtPosition(position)).split("x");
            // An item without "x" splits into one part and is skipped. A non-numeric part makes
            // parseInt throw, and nothing here catches it. Example: "1280x720" gives
            // switchResolution(1280, 720).
            if (split.length >= 2) {
                this.activity.cameraController.switchResolution(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
            }
            this.activity.alertDialog.dismiss();
        }
    }

    public ResolutionItemClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}

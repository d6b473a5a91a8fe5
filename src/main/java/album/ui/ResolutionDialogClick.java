/*
 * Shows a dialog listing the connected camera's preview resolutions. It first requires camera
 * permission (requesting it otherwise) and an opened camera. It collects distinct width-by-height
 * strings, adds 320x240 in compat mode, and shows them in a list whose item clicks go to
 * ResolutionItemClickListener. The created dialog is kept in the activity's alertDialog field.
 */
package album.ui;

import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.camera.UvcCameraManager;

import com.jiangdg.ausbc.camera.CameraUVC;
import com.jiangdg.ausbc.camera.bean.PreviewSize;
import com.fenlerix.ruilishi.MainActivity;
import com.fenlerix.ruilishiv2.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public final class ResolutionDialogClick implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        if (activity.hasCameraPermissions()) {
            UvcCameraManager manager = activity.cameraController;
            if (manager != null && manager.isCameraOpened()) {
                // The contains check drops duplicate strings and keeps first-seen order; for
                // example, 1280x720 reported twice appears once.
                ArrayList list = new ArrayList<>();
                try {
                    CameraUVC camera = manager.camera;
                    List<PreviewSize> allPreviewSizes;
                    if (camera != null) {
                        allPreviewSizes = camera.getAllPreviewSizes(null);
                    } else {
                        allPreviewSizes = null;
                    }
                    if (allPreviewSizes != null) {
                        for (PreviewSize size : allPreviewSizes) {
                            if (size != null) {
                                String resolution = size.getWidth() + "x" + size.getHeight();
                                if (!list.contains(resolution)) {
                                    list.add(resolution);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while querying sizes is only logged; any sizes collected before it
                    // are still offered.
                    Log.w("V2Cam", "getResolutionList: " + e);
                }
                ArrayList items;
                // 320x240 is added only when the camera reported at least one size, so an empty
                // query still ends in the toast below.
                if (list.size() == 0) {
                    items = null;
                } else {
                    items = new ArrayList<>(list);
                    if (UvcCameraManager.isCompatMode() && !items.contains("320x240")) {
                        items.add("320x240");
                    }
                }
                if (items == null || items.isEmpty()) {
                    Toasty.normal(activity, "预览启动后才能切换分辨率").show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_list, null);
                ListView listView = (ListView) dialogView.findViewById(R.id.listview_dialog);
                listView.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, items));
                listView.setOnItemClickListener(new ResolutionItemClickListener(activity));
                builder.setView(dialogView);
                (activity.alertDialog = builder.create()).show();
            } else {
                Toasty.normal(activity.context, "请先连接摄像头").show();
            }
        } else {
            activity.requestCameraPermission();
        }
    }

    public ResolutionDialogClick(MainActivity activity) {
        this.activity = activity;
    }
}

/*
 * Rename handler that stores a custom label in the file name as label&base.mp4, where base is the
 * name without a label. Empty input removes the label; non-empty input replaces any existing one.
 * After the rename on disk succeeds, the bean's name and path are updated and the list is redrawn.
 */
package album.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlerix.ruilishi.AlbumBean;

import es.dmoral.toasty.Toasty;

import java.io.File;

public final class RenameClick implements View.OnClickListener {
    public final VedioListFragment fragment;
    public final EditText input;
    public final AlbumBean bean;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        String text = input.getText().toString().trim();
        AlbumBean bean = this.bean;
        String path = bean.getPath();
        String name = bean.getName();
        boolean empty = TextUtils.isEmpty(text);
        VedioListFragment fragment = this.fragment;
        String newName;
        if (empty) {
            // A name without '&' carries no label, so there is nothing to restore.
            if (!name.contains("&")) {
                Toast.makeText(fragment.requireActivity(), "已是默认显示", Toast.LENGTH_SHORT).show();
                return;
            }
            newName = name.substring(name.indexOf("&") + 1) + ".mp4";
        } else {
            // For example, the text "trip" with the name "old&clip1", or with just "clip1", gives
            // "trip&clip1.mp4".
            newName = text + "&" + (name.contains("&") ? name.substring(name.indexOf("&") + 1) : name) + ".mp4";
        }
        File file = new File(path);
        // Keeps the directory up to the last '/' and swaps only the file name.
        String newPath = path.substring(0, path.lastIndexOf("/") + 1) + newName;
        if (!file.renameTo(new File(newPath))) {
            newPath = "";
        }
        boolean renameFailed = TextUtils.isEmpty(newPath);
        Dialog dialog = this.dialog;
        if (renameFailed) {
            Toast.makeText(fragment.requireActivity(), "重命名失败", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        // Strips the four-character ".mp4" suffix; with a label, the part after "text&" is cut
        // from newName, so the stored name is label&base.
        bean.setName(TextUtils.isEmpty(text) ? newName.substring(0, newName.length() - 4)
                : text + "&" + newName.substring(text.length() + 1, newName.length() - 4));
        bean.setPath(newPath);
        fragment.refreshList();
        Toasty.normal(fragment.requireActivity(), TextUtils.isEmpty(text) ? "已恢复时间显示" : "已重命名").show();
        dialog.dismiss();
    }

    public RenameClick(VedioListFragment fragment, EditText input, AlbumBean bean, AlertDialog dialog) {
        this.fragment = fragment;
        this.input = input;
        this.bean = bean;
        this.dialog = dialog;
    }
}

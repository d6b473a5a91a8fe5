/*
 * Renames an album photo file so it carries a user label, or so it drops one. File names take the
 * form "label&base.jpg", and the part after the first "&" is kept as the base. Empty input
 * restores the bare base name. After a successful rename on disk it updates the bean's name and
 * path, reapplies the fragment's filters and dismisses the dialog.
 */
package album.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlerix.ruilishi.AlbumBean;

import es.dmoral.toasty.Toasty;

import java.io.File;

public final class RenameClickListener implements View.OnClickListener {
    public final AlbumFragment fragment;
    public final EditText input;
    public final AlbumBean album;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        String label = this.input.getText().toString().trim();
        String path = this.album.getPath();
        String name = this.album.getName();
        String newFileName;
        // An empty label means restore. If the name has no "&", there is nothing to strip, so it
        // toasts and returns without dismissing the dialog.
        if (TextUtils.isEmpty(label)) {
            if (!name.contains("&")) {
                Toast.makeText(this.fragment.requireActivity(), "已是默认显示", Toast.LENGTH_SHORT).show();
                return;
            }
            // Example: name "trip&IMG1" becomes file name "IMG1.jpg".
            newFileName = name.substring(name.indexOf("&") + 1) + ".jpg";
        } else {
            // An existing label is replaced rather than stacked: name "old&IMG1" with label "new"
            // gives "new&IMG1.jpg".
            if (name.contains("&")) {
                name = name.substring(name.indexOf("&") + 1);
            }
            newFileName = label + "&" + name + ".jpg";
        }
        File file = new File(path);
        AlbumFragment albumFragment = this.fragment;
        StringBuilder sb = new StringBuilder();
        // The file keeps its directory: everything up to and including the last "/". For a path
        // with no "/", lastIndexOf is -1, so the prefix is empty.
        sb.append(path.substring(0, path.lastIndexOf("/") + 1));
        sb.append(newFileName);
        String targetPath = sb.toString();
        // A false result from renameTo maps to an empty path, which the check below treats as
        // failure.
        String newPath = file.renameTo(new File(targetPath)) ? targetPath : "";
        if (TextUtils.isEmpty(newPath)) {
            Toast.makeText(albumFragment.requireActivity(), "重命名失败", Toast.LENGTH_SHORT).show();
            this.dialog.dismiss();
            return;
        }
        // Strips the 4-character ".jpg". With a label, skipping label.length()+1 characters drops
        // "label&" before the label is prefixed again. For example, "new&IMG1.jpg" becomes
        // "new&IMG1".
        this.album.setName(TextUtils.isEmpty(label) ? newFileName.substring(0, newFileName.length() - 4) : label + "&"
                + newFileName.substring(label.length() + 1, newFileName.length() - 4));
        this.album.setPath(newPath);
        this.fragment.applyFilters();
        Toasty.normal(this.fragment.requireActivity(), TextUtils.isEmpty(label) ? "已恢复时间显示" : "已重命名").show();
        this.dialog.dismiss();
    }

    public RenameClickListener(AlbumFragment albumFragment, EditText editText, AlbumBean albumBean, AlertDialog alertDialog) {
        this.fragment = albumFragment;
        this.input = editText;
        this.album = albumBean;
        this.dialog = alertDialog;
    }
}

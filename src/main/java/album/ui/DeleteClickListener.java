/*
 * Deletes the file behind an album entry when the dialog's confirm view is clicked. On success it
 * shows a toast, removes the entry from the fragment's album list and reapplies the fragment's
 * filters. Otherwise it shows a failure toast. The dialog is dismissed afterwards, whatever the
 * outcome.
 */
package album.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.fenlerix.ruilishi.AlbumBean;

import es.dmoral.toasty.Toasty;

import java.io.File;

public final class DeleteClickListener implements View.OnClickListener {
    public final AlbumFragment fragment;
    public final AlbumBean album;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        AlbumBean albumBean = this.album;
        String path = albumBean.getPath();
        try {
            // An empty path skips both toasts; the dialog still closes below.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                AlbumFragment albumFragment = this.fragment;
                // The list entry is removed only after delete() returns true, so a failed delete
                // leaves the list matching what is on disk.
                if (file.isFile() && file.exists() && file.delete()) {
                    Toasty.normal(albumFragment.requireActivity(), "删除成功").show();
                    albumFragment.albumList.remove(albumBean);
                    albumFragment.applyFilters();
                } else {
                    Toasty.normal(albumFragment.requireActivity(), "删除失败").show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed after the try, so the dialog closes even when deletion throws.
        this.dialog.dismiss();
    }

    public DeleteClickListener(AlbumFragment albumFragment, AlbumBean albumBean, AlertDialog alertDialog) {
        this.fragment = albumFragment;
        this.album = albumBean;
        this.dialog = alertDialog;
    }
}

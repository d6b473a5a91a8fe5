/*
 * Click handler for the delete button in a confirmation dialog. It deletes the video file behind
 * one album entry; on success it removes that entry from the fragment's list and redraws it, and
 * otherwise it shows a failure toast. The dialog is dismissed on every path.
 */
package album.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.fenlerix.ruilishi.AlbumBean;

import es.dmoral.toasty.Toasty;

import java.io.File;

public final class DeleteClick implements View.OnClickListener {
    public final VedioListFragment fragment;
    public final AlbumBean bean;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        AlbumBean bean = this.bean;
        String path = bean.getPath();
        // The labelled blocks act as nested handlers: breaking out of done skips the stack-trace
        // print, breaking out of failed reaches it, and both paths end at dismiss.
        done: {
            Throwable e;
            failed: {
                File file;
                boolean isFile;
                try {
                    // A null or empty path deletes nothing and shows no toast, but the dialog
                    // still closes.
                    if (TextUtils.isEmpty(path)) {
                        break done;
                    }
                    file = new File(path);
                    isFile = file.isFile();
                } catch (Exception exception) {
                    e = exception;
                    break failed;
                }
                VedioListFragment fragment = this.fragment;
                try {
                    // Because of the short-circuit order, delete() is tried only on an existing
                    // regular file; a directory or a missing file falls through to the failure
                    // toast.
                    if (isFile && file.exists() && file.delete()) {
                        Toasty.normal(fragment.requireActivity(), "删除成功").show();
                        fragment.videos.remove(bean);
                        fragment.refreshList();
                        break done;
                    }
                    Toasty.normal(fragment.requireActivity(), "删除失败").show();
                    break done;
                } catch (Exception exception) {
                    e = exception;
                }
            }
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    public DeleteClick(VedioListFragment fragment, AlbumBean bean, AlertDialog dialog) {
        this.fragment = fragment;
        this.bean = bean;
        this.dialog = dialog;
    }
}

/*
 * Closes the dialog given at construction whenever the bound view is clicked. The listener keeps
 * that dialog reference for as long as it exists.
 */
package album.ui;

import android.app.AlertDialog;
import android.view.View;

/**
 * 点击时关闭给定 {@link AlertDialog} 的通用监听。
 */
public final class DismissDialogClickListener implements View.OnClickListener {

    /** 点击时要 dismiss 的 dialog。 */
    public final AlertDialog dialog;

    public DismissDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}

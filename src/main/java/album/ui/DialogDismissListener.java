/*
 * Closes the given AlertDialog on any tap on the view this listener is attached to.
 */
package album.ui;

import android.app.AlertDialog;
import android.view.View;

/* 关闭对话框的简单点击 */
public final class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public DialogDismissListener(AlertDialog d) { dialog = d; }
    @Override public void onClick(View v) { dialog.dismiss(); }
}

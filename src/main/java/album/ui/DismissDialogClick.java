/*
 * Button listener that only closes the dialog it was given at construction; the clicked view is
 * ignored.
 */
package album.ui;

import android.app.AlertDialog;
import android.view.View;

public final class DismissDialogClick implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogClick(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}

/*
 * Closes the dialog given at construction when its view is clicked, and does nothing else.
 */
package album.ui;

import android.app.AlertDialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }

    public DismissClickListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }
}

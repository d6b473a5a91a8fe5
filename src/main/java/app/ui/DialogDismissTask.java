/*
 * Dismisses the shared loading dialog and clears its static reference; it expects the dialog to be
 * set.
 */
package app.ui;

import loading.LoadingDialogs;

public final class DialogDismissTask implements Runnable {
    @Override
    public final void run() {
        LoadingDialogs.dialog.dismiss();
        LoadingDialogs.dialog = null;
    }
}

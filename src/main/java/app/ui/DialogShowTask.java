/*
 * Shows the shared loading dialog unless the suppressed flag is set.
 */
package app.ui;

import loading.LoadingDialogs;

public final class DialogShowTask implements Runnable {
    @Override
    public final void run() {
        if (LoadingDialogs.suppressed) {
            return;
        }
        LoadingDialogs.dialog.show();
    }
}

/*
 * When the user declines the privacy terms, closes the dialog and exits the app; nothing is
 * written to preferences.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;

public final class PrivacyDisagreeListener implements View.OnClickListener {
    public final Dialog dialog;

    public PrivacyDisagreeListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        dialog.dismiss();
        AppUtils.exitApp();
    }
}

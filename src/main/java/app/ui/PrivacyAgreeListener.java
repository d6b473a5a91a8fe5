package app.ui;

import android.app.Dialog;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.MainActivity;

import callback.Callback;

public final class PrivacyAgreeListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Callback callback;

    public PrivacyAgreeListener(Dialog dialog, MainActivity.PrivacyCallback delayedJumpTask) {
        this.dialog = dialog;
        this.callback = delayedJumpTask;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        Callback callback = this.callback;
        // Consent is saved under "private" before the dialog closes and the callback runs.
        SPUtils.getInstance().put("private", true);
        dialog.dismiss();
        callback.invoke();
    }
}

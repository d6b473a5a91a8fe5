/*
 * Stores consent as true under the "private" key in shared preferences, closes the privacy dialog,
 * then runs the caller's callback, so the dialog is gone before the callback runs.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishi.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PrivacyAgreeListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Function0<Unit> callback;

    public PrivacyAgreeListener(Dialog dialog, MainActivity.PrivacyCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        SPUtils.getInstance().put("private", true);
        dialog.dismiss();
        callback.invoke();
    }
}

package loading;

import android.app.Dialog;

/** The one loading dialog shown and dismissed by DialogShowTask and DialogDismissTask. */
public final class LoadingDialogs {
    public static Dialog dialog;
    /** While true, DialogShowTask does not show the dialog. */
    public static boolean suppressed;
}

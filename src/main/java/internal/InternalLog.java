package internal;

import android.util.Log;

/** The logger's own warnings and errors, sent to the system log. */
public final class InternalLog {
    public static final InternalLog shared = new InternalLog();

    public void warn(String message) {
        Log.w("FileLogger", message);
    }

    public void error(String message) {
        Log.e("FileLogger", message);
    }
}

/*
 * Starts an intent in one of two ways, each through a small wrapper that holds the starting
 * object. From an activity it uses startActivityForResult with PermissionIntents.requestCode, so
 * the result comes back to that activity under 1025. From a plain context it calls startActivity
 * and no result returns.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Starts an intent from an activity (for a result) or from a plain context. */
public final class ActivityLauncher {

    public static final class ActivityHost {
        public final Activity activity;

        public ActivityHost(Activity activity) {
            this.activity = activity;
        }
    }

    public static final class ContextHost {
        public final Context context;

        public ContextHost(Context context) {
            this.context = context;
        }
    }

    public static void startFromActivity(ActivityHost host, Intent intent) {
        host.activity.startActivityForResult(intent, PermissionIntents.requestCode);
    }

    public static void startFromContext(ContextHost host, Intent intent) {
        host.context.startActivity(intent);
    }
}

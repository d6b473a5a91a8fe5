package permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

/** The settings screen where the user grants the app's permissions by hand. */
public final class PermissionIntents {
    /** Request code under which the settings screen is started from an activity. */
    public static final int requestCode = 1025;

    /** The app's details page in the system settings, which holds its permission switches. */
    public static Intent settingsIntent(Context context, List<String> permissions) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.getPackageName(), null));
    }
}

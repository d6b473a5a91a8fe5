/*
 * Shows a dialog asking the user to grant camera and storage permissions in permission management.
 * Confirming builds a settings intent with PermissionIntents and starts it through
 * ActivityLauncher; cancelling only closes the dialog.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import permission.ActivityLauncher;
import permission.PermissionIntents;

public final class PermissionSettingsHelper {
    public static void showPermissionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示：");
        builder.setMessage("请在【权限管理】中授予相机、存储权限");
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // An empty permission list is passed; settingsIntent decides which screen that
                // opens.
                ArrayList permissions = new ArrayList<>(0);
                // Walk the wrapper chain to find the hosting activity
                Context current = context;
                Activity activity;
                while (true) {
                    // Unwraps getBaseContext() until an Activity is found, and stops with null at
                    // a context that is not a wrapper or at a null base.
                    if (current instanceof Activity) {
                        activity = (Activity) current;
                        break;
                    }
                    if (current instanceof ContextWrapper) {
                        current = ((ContextWrapper) current).getBaseContext();
                        if (current != null) {
                            continue;
                        }
                    }
                    activity = null;
                    break;
                }
                if (activity != null) {
                    Intent intent = PermissionIntents.settingsIntent(activity, permissions);
                    ActivityLauncher.startFromActivity(new ActivityLauncher.ActivityHost(activity), intent);
                } else {
                    Intent intent = PermissionIntents.settingsIntent(context, permissions);
                    // Starting an activity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    ActivityLauncher.startFromContext(new ActivityLauncher.ContextHost(context), intent);
                }
            }
        };
        builder.setPositiveButton("确定", confirmListener);
        // Does nothing itself; the dialog button still closes the dialog.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
            }
        };
        builder.setNegativeButton("取消", cancelListener);
        builder.create().show();
    }
}

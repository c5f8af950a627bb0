/*
 * Checks runtime permissions and starts PermissionActivity to request missing ones. The callback
 * is passed through one static field, so a second request made before the first activity's
 * onCreate replaces the earlier callback.
 */
package com.evsanor.monetize.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * Checks runtime permissions and asks for them through PermissionActivity.
 */
public class PermissionHelper {
    // Handed over to the PermissionActivity started by the last request.
    static PermissionCallback callback;

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Context context, PermissionCallback callback, String... permissions) {
        // Stored before the start so it is in place when PermissionActivity's onCreate reads it.
        PermissionHelper.callback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions);
        // Starting an activity from a non-activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public interface PermissionCallback {
        void onGranted(List<String> granted);

        void onDenied(List<String> denied);
    }
}

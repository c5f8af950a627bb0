/*
 * Takes the callback PermissionHelper left in its static field, and reports at once if every
 * permission is already granted, or else asks the system and reports from the result. Each path
 * that reports calls the callback at most once and then finishes the activity.
 */
package com.evsanor.monetize.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evsanor.monetize.common.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for the permissions given by PermissionHelper.request and reports the outcome to its
 * callback: onGranted when none is denied, else onDenied with the denied ones.
 */
public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1;

    private PermissionHelper.PermissionCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the static slot right away lets a later request store its own callback without
        // this one being reported twice.
        callback = PermissionHelper.callback;
        PermissionHelper.callback = null;
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            // With nothing to ask for, the activity finishes without calling the callback.
            Logger.error("No permissions to request");
            finish();
            return;
        }

        // When all are already granted, the system dialog is skipped and every permission is
        // reported as granted, with an empty denied list.
        boolean allGranted = true;
        for (String permission : permissions) {
            if (!PermissionHelper.isGranted(this, permission)) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            report(Arrays.asList(permissions), new ArrayList<String>());
        } else {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // An interrupted request gives fewer results than permissions; the missing ones are denied.
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        report(granted, denied);
    }

    /**
     * A callback that throws is logged so that finish() still runs, and the callback is dropped so
     * it fires at most once.
     */
    private void report(List<String> granted, List<String> denied) {
        try {
            if (callback != null) {
                if (denied.isEmpty()) {
                    callback.onGranted(granted);
                } else {
                    callback.onDenied(denied);
                }
            }
        } catch (Exception e) {
            Logger.error("Report permission result error " + e.getMessage());
            e.printStackTrace();
        }
        callback = null;
        finish();
    }
}

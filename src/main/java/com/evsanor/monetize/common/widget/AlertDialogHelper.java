/*
 * Shows a two-button alert that back presses and outside touches cannot dismiss, so it closes
 * through a button and calls onPositive or onNegative.
 */
package com.evsanor.monetize.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a not cancelable two-button alert and reports the pressed button.
 */
public class AlertDialogHelper {

    /**
     * cb is used without a null check inside the click handlers, so a null cb fails only when a
     * button is pressed.
     */
    public static void show(Context ctx, String title, String message, String positive, String negative, final AlertCallback cb) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cb.onPositive();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cb.onNegative();
                    }
                })
                .show();
    }

    public interface AlertCallback {
        void onPositive();

        void onNegative();
    }
}

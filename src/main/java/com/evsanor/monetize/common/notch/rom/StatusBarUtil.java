package com.evsanor.monetize.common.notch.rom;

import android.content.Context;

/**
 * Status bar height, used as the notch height on ROMs that do not report one.
 */
public class StatusBarUtil {

    /**
     * Returns pixels. Despite the name, the value is the status bar height.
     */
    public static int getNotchHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension does not exist.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}

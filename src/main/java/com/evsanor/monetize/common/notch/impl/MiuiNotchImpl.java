/*
 * Detects a notch from the system property ro.miui.notch being "1". For the height, the global
 * setting force_black decides: when it is 1 the status-bar height helper is used; otherwise the
 * platform dimen notch_height is used, or 0 if that resource is absent.
 */
package com.evsanor.monetize.common.notch.impl;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.Window;

import com.evsanor.monetize.common.notch.core.AbstractNotchProvider;
import com.evsanor.monetize.common.notch.rom.StatusBarUtil;
import com.evsanor.monetize.common.notch.rom.SystemPropertiesReader;

public final class MiuiNotchImpl extends AbstractNotchProvider {

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final boolean hasNotch(Window window) {
        return "1".equals(SystemPropertiesReader.getInstance()
                .getProperty("ro.miui.notch"));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final int getNotchHeight(Window window) {
        if (!hasNotch(window)) {
            return 0;
        }

        // hasNotch never touches the window, so null must be checked here before getContext is
        // called.
        if (window == null) {
            return 0;
        }

        Context context = window.getContext();
        return Settings.Global.getInt(window.getContext().getContentResolver(), "force_black", 0) == 1 ? StatusBarUtil.getNotchHeight(context) : getDefaultNotchHeight(context);
    }

    private int getDefaultNotchHeight(Context context) {
        int defaultNotchHeight = 0;
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen is not defined, leaving the height at 0.
        if(resourceId > 0) {
            defaultNotchHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        return defaultNotchHeight;
    }
}

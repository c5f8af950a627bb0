/*
 * Treats a notch as present when the package manager reports the system feature named in hasNotch,
 * and then takes the height from StatusBarUtil; otherwise the results are false and 0. A null
 * window counts as no notch.
 */
package com.evsanor.monetize.common.notch.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Window;

import com.evsanor.monetize.common.notch.core.AbstractNotchProvider;
import com.evsanor.monetize.common.notch.rom.StatusBarUtil;

public final class OppoNotchImpl extends AbstractNotchProvider {

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final boolean hasNotch(Window window) {
        if (window == null) {
            return false;
        }
        Context context = window.getContext();
        PackageManager systemManager = context.getPackageManager();
        return systemManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final int getNotchHeight(Window window) {
        if (!hasNotch(window)) {
            return 0;
        }

        // Reached only with a non-null window, because hasNotch returns false for null.
        Context context = window.getContext();
        return StatusBarUtil.getNotchHeight(context);
    }
}

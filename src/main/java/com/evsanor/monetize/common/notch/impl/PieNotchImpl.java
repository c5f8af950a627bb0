package com.evsanor.monetize.common.notch.impl;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import com.evsanor.monetize.common.notch.core.AbstractNotchProvider;

/**
 * Android 9+ display cutout from the decor view's root window insets. The height is the cutout's
 * safe inset at the top.
 */
public final class PieNotchImpl extends AbstractNotchProvider {

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public final boolean hasNotch(Window window) {
        return getCutout(window) != null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public final int getNotchHeight(Window window) {
        DisplayCutout cutout = getCutout(window);
        // Only the top safe inset counts. A cutout only at the side or bottom gives 0 while
        // hasNotch is still true.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    // Null when there is no window, the view is not attached yet (no insets) or no cutout.
    @RequiresApi(api = Build.VERSION_CODES.P)
    private DisplayCutout getCutout(Window window) {
        if (window == null) {
            return null;
        }
        // Before the decor view is attached this is null, so early calls report no notch even on a
        // notched screen.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}

/*
 * Fallback provider that reports no notch and a height of 0 for any window, without probing the
 * device.
 */
package com.evsanor.monetize.common.notch.impl;

import android.view.Window;

import com.evsanor.monetize.common.notch.core.AbstractNotchProvider;

public final class DefaultNotchImpl extends AbstractNotchProvider {

    @Override
    public final boolean hasNotch(Window window) {
        return false;
    }

    @Override
    public final int getNotchHeight(Window window) {
        return 0;
    }
}

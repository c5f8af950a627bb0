/*
 * Asks a framework feature class, loaded by reflection, whether feature flag 0x00000020 is
 * supported, and treats a true answer as a notch. The height comes from StatusBarUtil when a notch
 * exists and is otherwise 0. A null window or a missing class means no notch.
 */
package com.evsanor.monetize.common.notch.impl;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Window;

import com.evsanor.monetize.common.notch.core.AbstractNotchProvider;
import com.evsanor.monetize.common.notch.rom.StatusBarUtil;

import java.lang.reflect.Method;

public final class VivoNotchImpl extends AbstractNotchProvider {
    /**
     * Overwritten on every hasNotch call and read only within it.
     */
    private Class<?> featureClass;
    private Method featureMethod;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final boolean hasNotch(Window window) {

        if (window == null) {
            return false;
        }
        Context context = window.getContext();
        ClassLoader classLoader = context.getClassLoader();
        try {
            featureClass = classLoader.loadClass("android.util.FtFeature");
            featureMethod = featureClass.getMethod("isFeatureSupport", int.class);
            // The method is static, so the class object passed as receiver is ignored.
            return (boolean) featureMethod.invoke(featureClass, 0x00000020);
        } catch (Exception e) {
            // FtFeature not available
        }
        return false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final int getNotchHeight(Window window) {
        if (!hasNotch(window)) {
            return 0;
        }

        Context context = window.getContext();
        // Window is non-null here, since hasNotch returns false for null.
        return StatusBarUtil.getNotchHeight(context);
    }
}

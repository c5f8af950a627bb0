/*
 * Queries notch presence and size through a vendor utility class, loaded by name via reflection
 * from the window's class loader. When the class or its methods are missing, hasNotch reports
 * false and getNotchHeight 0. The height is read only after hasNotch confirms a notch.
 */
package com.evsanor.monetize.common.notch.impl;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Window;

import com.evsanor.monetize.common.notch.core.AbstractNotchProvider;

import java.lang.reflect.Method;

public class HuaweiNotchImpl extends AbstractNotchProvider {
    private static final String TAG = HuaweiNotchImpl.class.getSimpleName();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final boolean hasNotch(Window window) {
        try {
            Context context = window.getContext();
            ClassLoader loader = context.getClassLoader();
            Class<?> klass = loader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method isNotchScreenMethod = klass.getMethod("hasNotchInScreen");
            // The method is static, so the receiver passed to invoke is ignored.
            return (boolean) isNotchScreenMethod.invoke(klass);
        } catch (Exception e) {
            // No huawei
        }
        return false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final int getNotchHeight(Window window) {
        // A null window makes hasNotch throw inside its catch and return false, so 0 is returned
        // here.
        if (!hasNotch(window)) {
            return 0;
        }

        int[] defaultSize = { 0, 0 };
        try {
            Context context = window.getContext();
            ClassLoader loader = context.getClassLoader();
            Class<?> klass = loader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method isNotchScreenMethod = klass.getMethod("getNotchSize");
            defaultSize = (int[]) isNotchScreenMethod.invoke(klass);
        } catch (Exception e) {
            // No huawei
        }

        // Element 1 of the returned size array is returned as the height; the {0, 0} default keeps
        // it at 0 if reflection fails.
        return defaultSize[1];
    }
}

/*
 * Argument and manifest checks that fail fast with unchecked exceptions.
 */
package com.evsanor.monetize.common;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class Preconditions {

    /**
     * Throws IllegalStateException unless PackageManager resolves serviceClass as a service of
     * this package. A null PackageManager and a NameNotFoundException both count as undeclared.
     */
    @SuppressLint("WrongConstant")
    public static void checkServiceDeclared(@NonNull Context context, @NonNull String serviceClass) {
        ServiceInfo info = null;
        PackageManager manager = context.getPackageManager();
        if (manager != null) {
            ComponentName component = new ComponentName(context, serviceClass);
            try {
                info = manager.getServiceInfo(component, PackageManager.GET_SERVICES);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        if (info == null) {
            throw new IllegalStateException(serviceClass + " is not declared in the AndroidManifest.xml.");
        }
    }

    /**
     * Throws NullPointerException carrying the given message; a non-null reference passes.
     */
    public static void checkNotNull(@Nullable Object reference, @NonNull String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }
}

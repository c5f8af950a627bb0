/*
 * Returns a random UUID created once and stored under evsanor_install_uuid, regenerating it when
 * the stored value is missing or not 36 hex-or-dash characters. Without preferences it returns a
 * fresh UUID on each call, so the ID is not stable in that case.
 */
package com.evsanor.monetize.common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public final class InstallIdProvider {
    private static String uuidPattern = "^[0-9a-fA-F-]{36}$";
    private static String installIdKey = "evsanor_install_uuid";

    public static String getInstallId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs != null) {
            String installIdValue = prefs.getString(installIdKey, null);
            if (installIdValue == null || !installIdValue.matches(uuidPattern)) {
                String newUuid = UUID.randomUUID().toString();
                prefs.edit().putString(installIdKey, newUuid).commit();
                installIdValue = newUuid;
            }
            return installIdValue;
        } else {
            return UUID.randomUUID().toString();
        }
    }
}

/*
 * Returns a persistent advertising ID kept in default shared preferences, reusing the stored value
 * while it still matches the UUID or short-ID pattern. Otherwise it validates the caller's uuid
 * and id candidates, prefers the uuid, falls back to the id and finally to a random UUID, then
 * saves the choice so later calls return it unchanged.
 */
package com.evsanor.monetize.common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.UUID;

public final class AdIdProvider {

    private static String uuidPattern = "^[0-9a-fA-F-]{36}$";
    private static String idPattern = "^[0-9a-zA-Z]{8,16}$";
    private static int idLength = 16;
    private static String adIdPrefKey = "tapadid";

    /**
     * Placeholder values treated as absent; nullIds are compared after padding, so a short
     * all-zero id such as "00000000" is caught too.
     */
    private static String[] nullUuids = new String[]{"00000000-0000-0000-0000-000000000000", "ffffffff-ffff-ffff-ffff-ffffffffffff"};
    private static String[] nullIds = new String[]{"0000000000000000", "ffffffffffffffff"};

    public static String getOrCreateAdId(Context context, String uuid, String id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String adIdValue = null;

        if (prefs != null) {
            adIdValue = prefs.getString(adIdPrefKey, null);
        }

        // A stored value that matches neither pattern is replaced rather than reused.
        if (adIdValue != null && (adIdValue.matches(uuidPattern) || adIdValue.matches(idPattern))) {
            return adIdValue;
        }

        if ( id != null ) {
            if (id.matches(idPattern)) {
                final int idl = id.length();
                // Left-pads with zeros to 16 characters, e.g. "abc12345" (8 chars) gains eight
                // zeros and becomes "00000000abc12345".
                if (idl < idLength) {
                    for (int i = 0; i < (idLength - idl); i++) {
                        id = "0" + id;
                    }
                }
                if (Arrays.asList(nullIds).contains(id)) {
                    id = null;
                }
            } else {
                id = null;
            }
        }

        if (uuid != null) {
            // A uuid survives only if it is 36 hex or dash characters and is not one of the
            // placeholder values.
            if (!uuid.matches(uuidPattern) || Arrays.asList(nullUuids).contains(uuid)) {
                uuid = null;
            }
        }

        if ( uuid != null ) {
            adIdValue = uuid;
        } else if ( id != null ) {
            adIdValue = id;
        } else {
            adIdValue = UUID.randomUUID().toString();
        }

        if (prefs != null) {
            // commit writes synchronously, so the value is stored before it is returned.
            prefs.edit().putString(adIdPrefKey, adIdValue).commit();
        }
        return adIdValue;
    }
}

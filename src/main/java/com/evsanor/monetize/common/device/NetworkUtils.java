/*
 * Classifies the active connection as 0 for none, unavailable or error, 1 for Wi-Fi, and 2 for any
 * other type.
 */
package com.evsanor.monetize.common.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsanor.monetize.common.Logger;

public final class NetworkUtils {
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return 0;
            }
            
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (!networkInfo.isAvailable()) {
                    return 0;
                }

                // Any non-Wi-Fi type, such as mobile or ethernet, counts as 2.
                return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
            } else {
                return 0;
            }
        } catch (Exception e) {
            Logger.error("Get network state error " + e.getMessage());
            e.printStackTrace();
            return 0;
        }
    }
}

/*
 * Static wrappers that send debug, warning and error messages to Android's log under one shared
 * tag.
 */
package com.brineria.gameworks_adsdk.utils;

import android.util.Log;

public class GLog
{
    private static final String TAG = "GWADSDK";

    public static void Log(String msg)
    {
        Log.d(TAG, msg);
    }

    public static void LogWarning(String msg)
    {
        Log.w(TAG, msg);
    }

    public static void LogError(String msg)
    {
        Log.e(TAG, msg);
    }
}

/*
 * Logs through android.util.Log under one tag, and a larger level lets more through. At the
 * default DEBUG level all three kinds print, at 2 only info and errors print, at 1 only errors
 * print, and at 0 nothing prints.
 */
package com.evsanor.monetize.common;

import android.util.Log;

public final class Logger {
    private static String tag = "SampleMonetize";

    private static int level = Log.DEBUG;

    public static void setLevel(int _level) {
        level = _level;
    }

    public static void debug(String message) {
        if (level >= Log.DEBUG) Log.d(tag, message);
    }

    public static void info(String message) {
        if (level >= 2) Log.i(tag, message);
    }

    public static void error(String message) {
        if (level > 0) Log.e(tag, message);
    }

    public static void errorWithTag(String withTag, String message) {
        if (level > 0) Log.e(tag + "." + withTag, message);
    }
}

// Stand-in for the MSA identifier SDK's library loader.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static volatile boolean sInitialized;

    public static void InitEntry(Context context) {
        sInitialized = true;
    }
}

/*
 * Declares a Java shell whose methods are all native, so every result comes from the loaded native
 * library. Static fields hold the state that persists between those native calls: a context, one
 * instance, a callback, three connections, a lock object with an initialization flag, a worker
 * thread with its handler, and four cached strings.
 */
package com.bun.miitmdid.supplier.identifier;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

// All behaviour lives in the native library; the fields are only accessed from there.
public class DeviceIdHelper {

    private static Context context;
    private static DeviceIdHelper instance = null;
    private static IdCallback callback = null;

    private static IdConnection primaryConnection = null;
    private static IdConnection secondaryConnection = null;
    private static IdConnection tertiaryConnection = null;

    private static Object lock = new Object();
    private static boolean initialized = false;

    private static HandlerThread workerThread = null;
    private static Handler workerHandler = null;

    private static String cachedOaid = null;
    private static String cachedVaid = null;
    private static String cachedAaid = null;
    private static String cachedUdid = null;

    /**
     * Being private, this constructor lets no code outside the class create an instance, so one
     * must come from within, such as from native code returning it through a(Context).
     */
    private DeviceIdHelper() {
    }

    public static native DeviceIdHelper a(Context ctx);

    public static native String a(String propertyName, String defaultValue);

    private static native void a(Context ctx, int provider, String jsonData);

    private native void b(int provider, String jsonData);

    /**
     * Without a modifier, this and the other access$ methods are package-visible, so classes in
     * this package can call them even though the fields are private.
     */
    static native String access$2600(String key);

    public static native void c();

    static native IdCallback access$2700();

    static native Object access$2800();

    private static native void f();

    public native String a(String key);

    public native void a(int provider, String jsonData);

    public native boolean a();

    public native String b();

    public native String b(String key);
}

/*
 * Fetches the OAID through the MdidSdkHelper library, only on Android versions above O. init loads
 * the library with the application context. Each getOaid call creates its own listener, starts the
 * SDK with it and waits up to 100 ms on a semaphore that OnSupport releases. It returns whatever
 * OAID arrived by then, or null.
 */
package com.evsanor.monetize.common.device;

import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.evsanor.monetize.common.Logger;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class DeviceInfo  implements IIdentifierListener {
    private static final String TAG = DeviceInfo.class.getSimpleName();
    private String oaid;
    private Semaphore latch = new Semaphore(0);

    public static void init(Context context) {
        try {
            if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.O ) {
                JLibrary.InitEntry(context.getApplicationContext());
            }
        } catch (Exception e) {
            Logger.errorWithTag(TAG, "Unable init OAID lib. " + e.getMessage());
        }
    }


    public static String getOaid(Context context) throws InterruptedException {
        String result = null;

        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.O ) {
            DeviceInfo session = new DeviceInfo();
            MdidSdkHelper.InitSdk(context, true, session);
            // The acquire result is not checked, so a callback slower than 100 ms leaves oaid
            // null.
            session.latch.tryAcquire(100, TimeUnit.MILLISECONDS);
            result = session.oaid;
        }


        return result;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // The supplier is shut down right after reading, so each session reads the ID once.
        if ( isSupport && supplier != null ) {
            oaid = supplier.getOAID();
            supplier.shutDown();
        }
        // Released whether or not an ID was obtained, so the waiting caller also wakes at once
        // when the device is unsupported.
        latch.release();
    }
}

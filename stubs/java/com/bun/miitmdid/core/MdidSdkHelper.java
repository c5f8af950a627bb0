// Stand-in for the MSA identifier SDK's entry point; answers as a device with OAID support.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    /**
     * Answers the listener synchronously. Returns 0 when answered with an OAID, 1 when unsupported:
     * InitEntry was never called or the device has no ANDROID_ID.
     */
    public static int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        String androidId = JLibrary.sInitialized
                ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        if (androidId == null) {
            listener.OnSupport(false, null);
            return 1;
        }
        // The device's OAID: stable per device, derived from its ANDROID_ID.
        String oaid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        listener.OnSupport(true, new Supplier(oaid));
        return 0;
    }

    private static class Supplier implements IdSupplier {
        private String mOaid;

        Supplier(String oaid) {
            mOaid = oaid;
        }

        @Override
        public String getOAID() {
            return mOaid;
        }

        @Override
        public void shutDown() {
            mOaid = null;
        }
    }
}

package com.brineria.gwjniutils.gwcoreutils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class GWCoreUtils
{
    /**
     * CRC32 of the device's ANDROID_ID, in decimal; a device without one gives the CRC of "".
     */
    public static String getDeviceCRC(Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null)
            androidId = "";
        CRC32 crc = new CRC32();
        crc.update(androidId.getBytes(StandardCharsets.UTF_8));
        // getValue is an unsigned 32-bit value in a long, so the string is 0 to 4294967295, never
        // negative.
        return String.valueOf(crc.getValue());
    }
}

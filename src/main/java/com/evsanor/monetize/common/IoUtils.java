/*
 * Stream helpers. readString drains an InputStream into a String, decoding with the platform
 * default charset in 2048-char chunks and closing the stream when done. copy pumps bytes from one
 * stream to another in 16 KB chunks.
 */
package com.evsanor.monetize.common;

import android.support.annotation.NonNull;

import com.evsanor.monetize.common.device.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class IoUtils {
    public static String readString(InputStream in) throws IOException {
        Preconditions.checkNotNull(in, "Stream must not be null.");
        String result;
        BufferedInputStream buffIn = null;
        InputStreamReader reader = null;
        try {
            buffIn = new BufferedInputStream(in);
            reader = new InputStreamReader(buffIn);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[2048];
            // read returns -1 only at end of stream, so an empty stream yields an empty string.
            for (int len; (len = reader.read(buffer)) != -1; ) {
                sb.append(buffer, 0, len);
            }
            result = sb.toString();
        } finally {
            Utils.closeQuietly(buffIn);
            Utils.closeQuietly(reader);
        }

        return result;
    }

    public static void copy(@NonNull InputStream in, @NonNull OutputStream out)
            throws IOException {
        Preconditions.checkNotNull(in, "Stream must not be null.");
        Preconditions.checkNotNull(out, "Stream must not be null.");
        // buffer size used for reading and writing
        int BUFFER_SIZE = 16384;
        byte[] buffer = new byte[BUFFER_SIZE];
        // Neither stream is closed or flushed here; the caller owns both.
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
    }
}

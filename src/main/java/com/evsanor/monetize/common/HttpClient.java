/*
 * Sends JSON POST requests over HttpURLConnection with a fixed User-Agent and 3-second connect and
 * read timeouts. postOnce makes one attempt and turns any status outside 200–399 into an
 * ApiException that carries the error body. postWithRetry repeats postOnce up to three times.
 * postQuietly runs the retrying post on TaskExecutor's single serial thread, so quiet posts go out
 * one at a time in submission order and their failures are only logged.
 */
package com.evsanor.monetize.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evsanor.monetize.exception.ApiException;
import com.evsanor.monetize.common.device.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpClient {
    /**
     * Result callback for asynchronous posts; PostTask invokes exactly one of the two methods per
     * request, on the main thread.
     */
    public interface Callback<T> {
        void onSuccess(T object);

        void onError(ApiException e);
    }

    public static HttpURLConnection openConnection(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.addRequestProperty("User-Agent", "SampleMonetize.Android/0.0.9.cn " + System.getProperty("http.agent"));
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        // Caching is off so each request reaches the server.
        connection.setUseCaches(false);
        return connection;
    }

    public static void postQuietly(@NonNull final String url, @Nullable final String body) {
        TaskExecutor.executeSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    postWithRetry(url, body);
                } catch (Exception e) {
                    Logger.error("Quiet post:" + url + " Body: " + body + " Error:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Any exception is retried, including an ApiException for a 4xx reply. There is a 1000 ms
     * sleep after the first and second failures, and the third failure rethrows its exception.
     */
    static String postWithRetry(@NonNull String url, @Nullable String body) throws ApiException, IOException, InterruptedException {
        int count = 0;
        while (true) {
            count++;
            try {
                return postOnce(url, body);
            } catch (Exception e) {
                Logger.error("Post:" + url + " Retry:" + count + " Error:" + e.getMessage());
                if (count == 3) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    private static String postOnce(@NonNull String url, @Nullable String body) throws ApiException, IOException {
        OutputStream out = null;
        try {
            HttpURLConnection conn = HttpClient.openConnection(url);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            out = conn.getOutputStream();
            if (body != null) {
                out.write(body.getBytes());
                out.flush();
            }

            int resCode = conn.getResponseCode();
            // Codes 300–399 count as success and their body is returned. For example, 404 takes
            // the else branch and becomes ApiException(404, errorBody).
            if (resCode >= 200 && resCode < 400) {
                String response = IoUtils.readString(conn.getInputStream());
                Logger.info("Post:" + url + " Body: " + body + " Code:" + resCode + " Response:" + response);
                return response;
            } else {
                String errMsg = IoUtils.readString(conn.getErrorStream());
                Logger.info("Post:" + url + " Body: " + body + " Error Code:" + resCode + " Response:" + errMsg);
                throw new ApiException(resCode, errMsg);
            }
        } finally {
            // Only the request stream is closed here; readString closes the response stream it
            // reads.
            Utils.closeQuietly(out);
        }
    }
}

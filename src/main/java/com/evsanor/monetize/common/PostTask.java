/*
 * Runnable that performs a retrying JSON POST off the main thread, parses the reply as a
 * JSONObject, and reports back on the main thread through an HttpClient.Callback.
 */
package com.evsanor.monetize.common;

import com.evsanor.monetize.exception.ApiException;

import org.json.JSONObject;

public final class PostTask implements Runnable {
    final HttpClient.Callback callback;
    final String url;
    final String body;

    public PostTask(HttpClient.Callback callback, String url, String body) {
        this.callback = callback;
        this.url = url;
        this.body = body;
    }

    @Override
    public void run() {
        try {
            final JSONObject object = new JSONObject(HttpClient.postWithRetry(url, body));

            TaskExecutor.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(object);
                }
            });

        } catch (Exception e) {
            // Every failure ends here, including a reply that is not valid JSON, and is wrapped in
            // a new ApiException, so the callback gets exactly one onError and no onSuccess.
            Logger.error("Async post:" + url + " Body: " + body + " Error:" + e.getMessage());
            final ApiException error = new ApiException(e.getMessage(), e);

            TaskExecutor.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        }
    }
}

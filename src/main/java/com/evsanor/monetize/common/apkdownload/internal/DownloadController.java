/*
 * Enum singleton that wraps a download request in an intent extra and starts DownloadService with
 * it.
 */
package com.evsanor.monetize.common.apkdownload.internal;

import android.content.Context;
import android.content.Intent;

import com.evsanor.monetize.common.apkdownload.internal.service.DownloadService;

/**
 * Hands download requests to {@link DownloadService}.
 */
public enum DownloadController {
  INSTANCE;

  public final void sendRequest(Context context, DownloadRequest request) {
    Intent intent = new Intent(context, DownloadService.class);
    intent.putExtra("download_service_intent_extra", request);
    context.startService(intent);
  }

  public final void download(Context context, String title, String url, String path, String appid, String aaid,
                             String sales, String product) {
    // Each call sends a new request whose state starts as DownloadRequest.LOADING.
    sendRequest(context, new DownloadRequest(title, url, path, DownloadRequest.LOADING, appid, aaid, sales, product));
  }
}

/*
 * Receives the download progress broadcasts and the notification button clicks and forwards them
 * to DownloadNotificationService. The DownloadInfo arrives under the download-info extra. It is
 * passed on with the same action under the service's own extra key, so the service decides what
 * each action does.
 */
package com.evsanor.monetize.common.apkdownload.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.apkdownload.internal.DownloadInfo;
import com.evsanor.monetize.common.apkdownload.internal.service.DownloadNotificationService;

/**
 * APK下载服务的广播接受者
 */

public final class DownloadBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            // Intents that have no action or carry no DownloadInfo are dropped silently.
            if (intent.getAction() == null) {
                return;
            }

            try {
                DownloadInfo data = (DownloadInfo) intent.getSerializableExtra("download-info");
                if (data == null) {
                    return;
                }

                // Only these four actions are forwarded; any other action falls through to the
                // return.
                if (intent.getAction().equals("taptap.ad.download.broadcast") || intent.getAction().equals("taptap.ad.download.notification.click.pause") || intent.getAction().equals("taptap.ad.download.notification.click.resume") || intent.getAction().equals("taptap.ad.download.notification.click.cancel")) {
                    String action = intent.getAction();
                    Intent serviceIntent = new Intent(context, DownloadNotificationService.class);
                    serviceIntent.setAction(action);
                    // The service reads a different extra key than the one this receiver reads, so
                    // the info is copied under the service's key here.
                    serviceIntent.putExtra("taptap.ad.download.internal.extra.info", data);
                    context.startService(serviceIntent);
                }

                return;
            } catch (Exception e) {
                Logger.error("Handle download broadcast error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}

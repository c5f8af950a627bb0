/*
 * Draws and updates one notification per download and turns notification button clicks into
 * download commands. A broadcast action carries a DownloadInfo snapshot. The service then shows
 * either progress with pause, resume and cancel buttons or, once the state is finished, an install
 * prompt, and in that case it also starts the install. The buttons send broadcasts back through
 * DownloadBroadcastReceiver, which restarts this service with the pause, resume or cancel action;
 * those branches call DownloadController. Notification ids are kept per download id so that each
 * update replaces that download's notification.
 */
package com.evsanor.monetize.common.apkdownload.internal.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.apkdownload.ApkInstallHelper;
import com.evsanor.monetize.common.apkdownload.internal.DownloadController;
import com.evsanor.monetize.common.apkdownload.internal.DownloadInfo;
import com.evsanor.monetize.common.apkdownload.internal.DownloadRequest;
import com.evsanor.monetize.common.device.Utils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 负责返回通知、暂停、重新下载、取消下载的服务
 */

public class DownloadNotificationService extends Service {
    /**
     * Static, so it is shared across service instances and the ids it hands out keep increasing
     * for the life of the process.
     */
    private static AtomicInteger notificationIdCounter = new AtomicInteger();
    /**
     * Maps download id to notification id. Only the broadcast branch fills it, so a click for an
     * id not yet seen gets a fresh number.
     */
    private HashMap<String, Integer> notificationIds = new HashMap<>();

    /**
     * Looks up without storing. An unknown download gets a new counter value on every call, so
     * callers must first put the result into notificationIds to get a stable id, as the broadcast
     * branch does before its later calls.
     */
    private int getNotificationId(DownloadInfo info) {
        Integer notificationId = this.notificationIds.get(info.getId());
        return notificationId == null ? notificationIdCounter.incrementAndGet() : notificationId;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Clears all of the app's notifications when the service is created, because the new
        // instance starts with an empty notificationIds map and could not address earlier
        // notifications.
        super.onCreate();
        ((NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("Download Notification Service Destroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("Download Notification Service Start");
        if (intent != null) {
            try {
                if (intent.getAction() == null) {
                    // START_REDELIVER_INTENT asks the system to redeliver the last intent if the
                    // process is killed, and it is returned even when this intent is ignored.
                    return START_REDELIVER_INTENT;
                }

                DownloadInfo data = (DownloadInfo) intent.getSerializableExtra("taptap.ad.download.internal.extra.info");
                if (data == null) {
                    return START_REDELIVER_INTENT;
                }

                Intent installIntent;
                NotificationCompat.Builder notificationBuilder;
                NotificationCompat.Action action;
                if ("taptap.ad.download.broadcast".equals(intent.getAction())) {
                    // Registers the id before any later getNotificationId call, so the pending
                    // intents and the notify call below all use one number.
                    this.notificationIds.put(data.getId(), this.getNotificationId(data));
                    NotificationManager notificationManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // From Android O a channel is required; creating a channel whose id already
                    // exists is allowed and reuses it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel("taptap.ad.sdk.channel", "TapTapAD", NotificationManager.IMPORTANCE_LOW);
                        notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "taptap.ad.sdk.channel");
                        notificationManager.createNotificationChannel(notificationChannel);
                    } else {
                        notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext());
                    }

                    notificationBuilder.setSmallIcon(android.R.drawable.arrow_down_float);
                    notificationBuilder.setDefaults(8);
                    // 下载结束
                    if (data.getState() == 4) {
                        // Finished download: the notification can be dismissed, and tapping it
                        // opens the installer intent for data.getPath().
                        notificationBuilder.setOngoing(false);
                        notificationBuilder.setAutoCancel(true);
                        notificationBuilder.setContentText(data.getTitle() + " " + this.getString(Utils.getStringId(this, "evsanor_monetize_download_completed")));
                        installIntent = ApkInstallHelper.getInstallIntent(this.getApplicationContext(), data.getPath());
                        notificationBuilder.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 0, installIntent, 0));
                        // Besides setting the tap target, the install is launched directly every
                        // time a finished broadcast arrives.
                        ApkInstallHelper.installApk(this.getApplicationContext(), data.getPath());
                        Logger.debug("Download complete, install.");
                    } else {
                        // Not finished: the notification is ongoing and shows a progress bar plus
                        // action buttons that depend on the state.
                        notificationBuilder.setOngoing(true);
                        notificationBuilder.setContentText(data.getTitle() + " " + this.getString(Utils.getStringId(this, "evsanor_monetize_downloading")));
                        int progress;
                        try {
                            // Gives the percent done. For example, 512 of 2048 bytes gives 51200 /
                            // 2048 = 25. Multiplying in long arithmetic before dividing keeps
                            // integer precision. A size of 0 throws ArithmeticException, and the
                            // bar then shows 0.
                            progress = (int) (data.getDownloadedSize() * 100L / data.getSize());
                        } catch (Exception e) {
                            progress = 0;
                            e.printStackTrace();
                        }
                        Logger.debug("download progress:" + String.valueOf(progress));
                        notificationBuilder.setProgress(100, progress, false);
                        // Each button intent carries the whole DownloadInfo under the
                        // download-info key that DownloadBroadcastReceiver reads.
                        Intent pauseIntent = new Intent();
                        pauseIntent.setAction("taptap.ad.download.notification.click.pause");
                        pauseIntent.putExtra("download-info", data);
                        Intent resumeIntent = new Intent();
                        resumeIntent.setAction("taptap.ad.download.notification.click.resume");
                        resumeIntent.putExtra("download-info", data);
                        Intent cancelIntent = new Intent();
                        cancelIntent.setAction("taptap.ad.download.notification.click.cancel");
                        cancelIntent.putExtra("download-info", data);

                        if (data.getState() == DownloadRequest.LOADING) {
                            // Pause is offered only while loading. Using the notification id as
                            // the request code keeps each download's PendingIntents apart, and
                            // FLAG_UPDATE_CURRENT refreshes their extras with the newest snapshot.
                            action = (new NotificationCompat.Action.Builder(android.R.drawable.ic_media_pause, this.getString(Utils.getStringId(this, "evsanor_monetize_download_pause")), PendingIntent.getBroadcast(this.getApplicationContext(), this.getNotificationId(data), pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT))).build();
                            notificationBuilder.addAction(action);
                        }

                        // Resume is offered both for the failed state 5 and for paused downloads.
                        if (data.getState() == 5 || data.getState() == DownloadRequest.PAUSE) {
                            action = (new NotificationCompat.Action.Builder(android.R.drawable.ic_media_play, this.getString(Utils.getStringId(this, "evsanor_monetize_download_resume")), PendingIntent.getBroadcast(this.getApplicationContext(), this.getNotificationId(data), resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT))).build();
                            notificationBuilder.addAction(action);
                        }

                        // 下载失败
                        if (data.getState() == 5) {
                            // On failure the text drops the title and shows only the failure
                            // message.
                            notificationBuilder.setContentText(this.getString(Utils.getStringId(this, "evsanor_monetize_download_failed")));
                        }

                        // Cancel is added in every state except finished.
                        action = (new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_delete, this.getString(Utils.getStringId(this, "evsanor_monetize_download_cancel")), PendingIntent.getBroadcast(this.getApplicationContext(), this.getNotificationId(data), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT))).build();
                        notificationBuilder.addAction(action);
                    }

                    Notification notification = notificationBuilder.build();
                    // Notifying with the download's stable id replaces its previous notification
                    // instead of adding a new one.
                    notificationManager.notify(this.getNotificationId(data), notification);
                } else if ("taptap.ad.download.notification.click.pause".equals(intent.getAction())) {
                    // Pause is sent as a PAUSE request built from the snapshot's fields.
                    // DownloadService ignores it when no task is running for that url and path.
                    DownloadController.INSTANCE.sendRequest(this.getApplicationContext(), new DownloadRequest(data.getTitle(), data.getUrl(), data.getPath(), DownloadRequest.PAUSE, data.getAppid(), data.getAaid(), data.getSales(), data.getProduct()));
                } else if ("taptap.ad.download.notification.click.resume".equals(intent.getAction())) {
                    // Resume goes through DownloadController.download with the same fields,
                    // instead of building a request with a fixed dictate.
                    DownloadController.INSTANCE.download(this.getApplicationContext(), data.getTitle(), data.getUrl(), data.getPath(), data.getAppid(), data.getAaid(), data.getSales(), data.getProduct());
                } else if ("taptap.ad.download.notification.click.cancel".equals(intent.getAction())) {
                    // Cancel sends a CANCEL request and then removes the notification using the
                    // stored id.
                    DownloadController.INSTANCE.sendRequest(this.getApplicationContext(), new DownloadRequest(data.getTitle(), data.getUrl(), data.getPath(), DownloadRequest.CANCEL, data.getAppid(), data.getAaid(), data.getSales(), data.getProduct()));
                    ((NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(this.getNotificationId(data));
                }
            } catch (Exception e) {
                Logger.error("Handle notification intent error " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Every path, including a null intent, ends with START_REDELIVER_INTENT.
        return START_REDELIVER_INTENT;
    }
}

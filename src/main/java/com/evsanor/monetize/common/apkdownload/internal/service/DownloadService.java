/*
 * Runs downloads as DownloadTask jobs on a small thread pool and treats each DownloadRequest as a
 * start, pause or cancel for the task keyed by its url and path. Requests arrive as intents under
 * download_service_intent_extra. A loading request first moves the service to the foreground, and
 * any other request drops the foreground state. handleRequest then updates the task map while
 * holding the service lock.
 */
package com.evsanor.monetize.common.apkdownload.internal.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.apkdownload.internal.DownloadRequest;
import com.evsanor.monetize.common.apkdownload.internal.DownloadTask;
import com.evsanor.monetize.common.device.Utils;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadService extends Service {
    /**
     * Three fixed threads over an unbounded queue, so a fourth download waits until a running one
     * ends.
     */
    private ThreadPoolExecutor executor;
    /**
     * Maps to each task by the SHA-1 of url plus path, so one url saved to two paths counts as two
     * tasks.
     */
    private HashMap<String, DownloadTask> downloadTasks;

    public DownloadService() {
        this.executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque());
        this.downloadTasks = new HashMap();
    }

    /**
     * With no existing task, PAUSE is ignored, CANCEL creates a task only to cancel and drop it,
     * and any other dictate starts a new task. An existing task is always removed from the map:
     * CANCEL cancels it, and any other dictate sets paused. LOADING then recurses once, finds no
     * task and starts a fresh one, so repeating a download request restarts the task.
     */
    private synchronized void handleRequest(DownloadRequest request) {
        String taskKey = Utils.sha1(request.getUrl() + request.getPath());
        DownloadTask existingTask = this.downloadTasks.get(taskKey);
        if (existingTask == null) {
            if (request.getDictate() == DownloadRequest.PAUSE) {
                return;
            }

            DownloadTask newTask = new DownloadTask(this, request.getTitle(), request.getUrl(), request.getPath(), request.getAppid(), request.getAaid(), request.getSales(), request.getProduct());
            this.downloadTasks.put(taskKey, newTask);
            if (request.getDictate() == DownloadRequest.CANCEL) {
                newTask.cancel();
                this.downloadTasks.remove(taskKey);
            } else {
                this.executor.execute(newTask);
            }
        } else {
            this.downloadTasks.remove(taskKey);
            if (request.getDictate() == DownloadRequest.CANCEL) {
                existingTask.cancel();
            } else {
                existingTask.paused = true;
                if (request.getDictate() == DownloadRequest.LOADING) {
                    this.handleRequest(request);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.debug("Destroy Download Service");
        // shutdownNow interrupts running tasks and discards the queued ones.
        this.executor.shutdownNow();
        try {
            // stopForeground may throw here; the error is only logged, so super.onDestroy still
            // runs.
            this.stopForeground(true);
        } catch (Exception e) {
            Logger.error("Destroy Download Service error " + e.getMessage());
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("Start Download Service");
        if (intent != null) {
            try {
                if (intent.hasExtra("download_service_intent_extra")) {
                    DownloadRequest request = (DownloadRequest) intent.getSerializableExtra("download_service_intent_extra");
                    Notification notification;
                    // While loading, the service runs in the foreground with notification id 999
                    // and an empty text. Any other dictate leaves the foreground and removes that
                    // notification.
                    if (request.getDictate() == DownloadRequest.LOADING) {
                        Notification.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel channel = new NotificationChannel("taptap.ad.sdk.channel", "TapTapAD", NotificationManager.IMPORTANCE_LOW);
                            builder = new Notification.Builder(this, "taptap.ad.sdk.channel");
                            ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                        } else {
                            builder = new Notification.Builder(this);
                        }

                        builder.setContentText("");
                        builder.setSmallIcon(android.R.drawable.arrow_down_float);
                        notification = builder.build();
                        this.startForeground(999, notification);
                    } else {
                        this.stopForeground(true);
                    }

                    this.handleRequest(request);
                    // START_NOT_STICKY: if the process is killed, the service is not recreated
                    // until a new intent arrives.
                    return START_NOT_STICKY;
                }
            } catch (Exception e) {
                // A request extra of the wrong type, or any failure while handling it, is logged
                // and the intent is dropped.
                Logger.error("Download Service Error " + e.getMessage());
            }
        }

        return START_NOT_STICKY;
    }
}

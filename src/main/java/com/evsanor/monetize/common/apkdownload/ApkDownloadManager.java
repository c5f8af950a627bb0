/*
 * Process-wide singleton that registers the download broadcast receivers and starts APK downloads,
 * reporting each start before it picks a downloader. init must run first, because startDownload
 * uses the stored application context for tracking and passes it to the downloader it builds. A
 * download goes to the system downloader first. If an argument check fails or that downloader
 * throws, the same checks run again and the public-directory downloader is used instead.
 */
package com.evsanor.monetize.common.apkdownload;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;

import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.Preconditions;
import com.evsanor.monetize.common.apkdownload.internal.PublicDirDownloader;
import com.evsanor.monetize.common.apkdownload.internal.receiver.DownloadBroadcastReceiver;
import com.evsanor.monetize.common.apkdownload.system.SystemDownloader;
import com.evsanor.monetize.common.apkdownload.system.receiver.DownloadCompleteReceiver;
import com.evsanor.monetize.reward.RequestParams;

/**
 * Only the application context from init is stored, so the static enum field does not hold on to
 * an activity.
 */
@SuppressLint("StaticFieldLeak")
public enum ApkDownloadManager {
  INSTANCE;

  /**
   * volatile so the context set in init is seen by threads that later call startDownload; it stays
   * null until init runs.
   */
  private volatile Context context;

  /**
   * Registers the download receivers on the application context.
   *
   * @param context 上下文
   */
  public synchronized void init(Context context) {
    Preconditions.checkNotNull(context, "Context must benn set first.");
    this.context = context.getApplicationContext();

    // DownloadCompleteReceiver gets the platform DownloadManager completion broadcast.
    this.context.registerReceiver(new DownloadCompleteReceiver(),
        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    // One receiver handles both the progress broadcasts sent by DownloadTask and the notification
    // pause, resume and cancel clicks.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("taptap.ad.download.broadcast");
    intentFilter.addAction("taptap.ad.download.notification.click.pause");
    intentFilter.addAction("taptap.ad.download.notification.click.resume");
    intentFilter.addAction("taptap.ad.download.notification.click.cancel");

    this.context.registerReceiver(new DownloadBroadcastReceiver(), intentFilter);
  }

  // Tries the system downloader first and falls back to the internal one.
  public final void startDownload(String title, String name, String url, String appid, String aaid,String oaid,
                                  String imei,String sales, String product) {

    // Tracking runs first and its failures are only logged, so a sales or product value that is
    // not a number does not stop the download.
    try {
      RequestParams.trackDownload(context, appid, aaid, oaid, imei, Integer.parseInt(sales), Integer.parseInt(product));
    } catch (Exception ex) {
      Logger.error(" track start download error" + ex.getMessage());
    }

    try {
      Preconditions.checkNotNull(context, "Context must benn set first.");
      Preconditions.checkNotNull(title, "Title must be not null.");
      Preconditions.checkNotNull(name, "Name must be not null.");
      Preconditions.checkNotNull(url, "Url must be not null.");
      // The rethrow hands control to the outer catch, which falls back to PublicDirDownloader.
      try {
        new SystemDownloader(context, title, name, url,appid,aaid,sales,product).start();
      } catch (Exception ex) {
        Logger.error("Unable invoke system download " + ex.getMessage());
        ex.printStackTrace();
        throw ex;
      }
    } catch (Exception e) {
      // A check that failed in the try block fails again here and leaves startDownload, so only
      // downloader errors reach the fallback.
      Preconditions.checkNotNull(context, "Context must benn set first.");
      Preconditions.checkNotNull(title, "Title must be not null.");
      Preconditions.checkNotNull(name, "Name must be not null.");
      Preconditions.checkNotNull(url, "Url must be not null.");
      // Fallback failures are logged and swallowed, so the caller never sees an exception from a
      // download.
      try {
        new PublicDirDownloader(context, title, name, url,appid,aaid,sales,product).start();
      } catch (Exception ex) {
        Logger.error("Unable invoke internal download" + ex.getMessage());
        ex.printStackTrace();
      }
    }
  }
}

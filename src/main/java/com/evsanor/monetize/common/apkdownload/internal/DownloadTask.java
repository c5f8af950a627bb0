/*
 * Runnable that downloads one URL to one file path, resuming from the byte count saved in the DAO.
 * The constructor finds or creates the record and reconciles it with the file on disk. run reads
 * the record again, probes the length, locks the file, requests the remaining bytes with a Range
 * header and writes them at the saved offset. Pause and cancel are flags set from other threads
 * and checked once per buffer. Completion starts the tracking service.
 */
package com.evsanor.monetize.common.apkdownload.internal;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.evsanor.monetize.common.HttpClient;
import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.apkdownload.DownloadProcessService;
import com.evsanor.monetize.common.apkdownload.internal.database.DownloadInfoDao;
import com.evsanor.monetize.common.device.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;

public final class DownloadTask implements Runnable {

  private Context context;
  private DownloadInfo info;
  private DownloadInfoDao store;
  /**
   * Set from another thread to stop after the current read; run clears it once the paused state is
   * saved.
   */
  public volatile boolean paused = false;
  /**
   * Once set, sendProgressBroadcast sends nothing more.
   */
  private volatile boolean cancelled = false;

  public DownloadTask(Context context, String title, String url, String path, String appid, String aaid, String sales, String product) {
    this.context = context;
    this.store = new DownloadInfoDao(context);
    String id = DownloadInfo.generateId(url, path);
    info = store.queryById(id);
    if (info == null) {
      info = new DownloadInfo();
      info.setId(id);
      info.setUrl(url);
      info.setPath(path);
      info.setAppid(appid);
      info.setAaid(aaid);
      info.setSales(sales);
      info.setProduct(product);
    } else {
      // A file with zero bytes counted is deleted so writing starts clean. A missing file resets
      // both counts to 0, so the Range request starts at byte 0.
      File file = new File(info.getPath());
      if (file.exists() && info.getDownloadedSize() == 0) {
        file.delete();
        info.setState(DownloadRequest.PAUSE);
      } else if (!file.exists()) {
        info.setDownloadedSize(0);
        info.setSize(0);
        info.setState(DownloadRequest.PAUSE);
      }
    }
    info.setTitle(title);
    // The title always comes from the caller, and the record is saved so run can find it by id.
    store.save(info);
  }

  /**
   * Follows a single 302 hop only. Any other status, including 301, and any exception return the
   * URL unchanged.
   */
  private static String resolveRedirect(String urlString) {
    String redirectedUrl = urlString;
    try {
      URL url = new URL(urlString);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      conn.connect();
      if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
        redirectedUrl = conn.getHeaderField("Location");
        Logger.info("Download url redirect to " + redirectedUrl);
      }
      conn.disconnect();
    } catch (Exception ignored) {
    }
    return redirectedUrl;
  }

  private void sendProgressBroadcast() {
    if (cancelled) return;
    Intent intent = new Intent();
    intent.setAction("taptap.ad.download.broadcast");
    intent.putExtra("download-info", info);
    context.sendBroadcast(intent);
  }

  /**
   * While loading, only the flag is set and run removes the file and record at its next buffer;
   * otherwise both are removed here at once.
   */
  public final void cancel() {
    if (info.getState() == DownloadRequest.LOADING) {
      cancelled = true;
      return;
    }
    cancelled = true;
    File file = new File(info.getPath());
    if (file.exists()) {
      file.delete();
      info.setState(DownloadRequest.PAUSE);
    }
    store.deleteById(info.getId());
  }

  @Override public final void run() {
    Logger.info("Download requestRuntimePermission " + info.getUrl());

    DownloadInfo stored = store.queryById(info.getId());
    // a download cancelled before it ran has no record left
    if (stored == null) {
      return;
    }
    // The stored copy replaces the constructor's, so counts saved since construction are used.
    info = stored;
    // state 4 marks a finished download
    if (info.getState() == 4) {
      Logger.info("Download complete " + info.getUrl());
      sendProgressBroadcast();
      return;
    }
    // The record is marked loading and saved before any network work.
    info.setState(DownloadRequest.LOADING);
    store.save(info);

    HttpURLConnection link_check = null;
    HttpURLConnection conn = null;
    RandomAccessFile fos = null;
    BufferedInputStream is = null;
    FileLock lock = null;
    try {
      String url = resolveRedirect(info.getUrl());
      link_check = HttpClient.openConnection(url);
      link_check.setRequestMethod("GET");
      link_check.connect();
      // getContentLength is an int that is -1 when unknown or above 2 GiB, so such files fail the
      // check below.
      long download_file_length = link_check.getContentLength();
      link_check.disconnect();
      link_check = null;

      File file = new File(info.getPath());

      // An unknown or zero length discards the file and record the way a cancel does, but sends no
      // broadcast.
      if (download_file_length <= 0) {
        if (file.exists()) {
          file.delete();
        }
        store.deleteById(info.getId());
        Logger.error("Download Error zero file length" + info.getUrl());
        return;
      }

      info.setSize(download_file_length);
      // "rwd" writes file content to storage on each write and creates the file if it is missing.
      fos = new RandomAccessFile(file, "rwd");
      // tryLock returns null while another process holds the lock. With timeout 3 and 500 ms
      // sleeps, the task gives up after three failed tries, about 1.5 s.
      int timeout = 3;
      while ((lock = fos.getChannel().tryLock()) == null) {
        try {
          Thread.sleep(500);
          timeout--;
        } catch (InterruptedException e) {
          Logger.error("Wait download task Error " + info.getUrl() + " " + e.getMessage());
          return;
        }
        if (timeout == 0) {
          Logger.error("Wait download task timeout " + info.getUrl());
          return;
        }
      }
      conn = HttpClient.openConnection(url);

      conn.setRequestProperty("Connection", "Keep-Alive");
      // With 1048576 bytes saved, the header is "bytes=1048576-", and the seek below writes the
      // reply at that same offset.
      conn.setRequestProperty("Range", "bytes=" + info.getDownloadedSize() + "-");
      conn.connect();
      int len;
      byte[] buffer = new byte[8 * 1024];
      is = new BufferedInputStream(conn.getInputStream());

      fos.seek(info.getDownloadedSize());

      long lastPublishTimeMillis = SystemClock.uptimeMillis();
      while ((len = is.read(buffer)) != -1) {
        // Flags are checked before the buffer just read is written, so that buffer is dropped and
        // a resumed pause requests it again.
        if (this.cancelled) {
          Logger.info("Download cancel");
          if (file.exists()) {
            file.delete();
            info.setState(DownloadRequest.PAUSE);
          }
          store.deleteById(info.getId());
          return;
        }
        if (this.paused) {
          Logger.info("Download paused");
          info.setState(DownloadRequest.PAUSE);
          this.paused = false;
          store.save(info);
          sendProgressBroadcast();
          return;
        }
        fos.write(buffer, 0, len);
        // The count grows in memory for every buffer but is saved only when the throttle below
        // allows.
        info.setDownloadedSize(info.getDownloadedSize() + len);
        info.setState(DownloadRequest.LOADING);
        Logger.info("Downloading task:" + url + " " + info.getDownloadedSize() + "/" + info.getSize());

        // Saves and broadcasts only after at least 1000 ms of uptime since the last publish;
        // uptimeMillis ignores wall-clock changes.
        if (SystemClock.uptimeMillis() - lastPublishTimeMillis < 1000) {
          continue;
        }
        lastPublishTimeMillis = SystemClock.uptimeMillis();

        store.save(info);
        sendProgressBroadcast();

        Logger.debug("Downloading " + info.getDownloadedSize() + "/" + info.getSize());
      }
      // State 4 is saved before tracking starts, so a later run of this record only rebroadcasts.
      info.setState(4);
      store.save(info);

      DownloadProcessService.startTracking(context, info.convertToSystemInfo());

      sendProgressBroadcast();
    } catch (Exception e) {
      Logger.error("Download Error " + e.getMessage());
      // state 5 marks a failed download
      info.setState(5);
      store.save(info);
      sendProgressBroadcast();
    } finally {
      // Closing fos closes its channel and lock, so the later release may throw
      // ClosedChannelException, an IOException that is ignored.
      Utils.closeQuietly(fos);
      Utils.closeQuietly(is);

      if (link_check != null) {
        link_check.disconnect();
      }
      if (conn != null) {
        conn.disconnect();
      }
      if (lock != null) {
        try {
          lock.release();
        } catch (IOException ignored) {
        }
      }
    }
  }
}

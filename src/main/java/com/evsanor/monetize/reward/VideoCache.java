/*
 * Downloads an ad video into VideoFileCache and maps a URL to its cached file. cacheVideo returns
 * true at once for a cached URL. Otherwise it rejects bad status codes and bodies over 10 MB, and
 * succeeds only when saving works and the cache then finds the entry.
 */
package com.evsanor.monetize.reward;

import com.evsanor.monetize.common.HttpClient;
import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.cache.VideoFileCache;
import com.evsanor.monetize.common.device.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.HttpURLConnection;

public final class VideoCache {

  public static boolean cacheVideo(String url) {
    boolean result = false;

    HttpURLConnection connection = null;
    BufferedInputStream inputStream = null;

    try {
      if (VideoFileCache.isCached(url)) {
        return true;
      }

      Logger.info("Caching:" + url);

      connection = HttpClient.openConnection(url);
      // The stream is opened before the status check; for 4xx and 5xx statuses HttpURLConnection
      // throws IOException here, and the catch turns that into false.
      inputStream = new BufferedInputStream(connection.getInputStream());
      int responseCode = connection.getResponseCode();
      if (responseCode < 200 || responseCode > 300) {
        Logger.error("Caching:" + url + " Error Code:" + responseCode);
        return false;
      }

      int videoSize = connection.getContentLength();
      // Limit video size up to 10M
      if (videoSize > 10 * 1024 * 1024) {
        Logger.error("Video too large :" + videoSize);
        return false;
      }
      if (VideoFileCache.save(url, inputStream) && VideoFileCache.isCached(url)) {
        result = true;
      }
      return result;
    } catch (Exception e) {
      Logger.error("Caching:" + url + " Error " + e.getMessage());
    } finally {
      // Runs on every exit once the try has begun, early returns included, so the stream is closed
      // and the connection released.
      Utils.closeQuietly(inputStream);
      if (connection != null) {
        connection.disconnect();
      }
    }

    return false;
  }

  public static String getCachedVideoPath(String url) {
    if (VideoFileCache.isCached(url)) {
      return (VideoFileCache.instance == null) ? null
          : (VideoFileCache.instance.cacheDir
          + File.separator
          + Utils.sha1(url)
          + ".0");
    }

    // An uncached URL comes back unchanged, so callers get a local path, the remote URL, or null
    // when the cache instance is missing.
    return url;
  }
}

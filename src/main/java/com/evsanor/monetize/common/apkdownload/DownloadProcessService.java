/*
 * Reports a finished download to an analytics endpoint from a started service. startTracking puts
 * a serializable DownloadInfo into the intent. onStartCommand reads it back, adds app id, sales
 * and product to the common request params, and posts them. Parse and post errors are logged and
 * dropped.
 */
package com.evsanor.monetize.common.apkdownload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.evsanor.monetize.common.HttpClient;
import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.apkdownload.system.DownloadInfo;
import com.evsanor.monetize.reward.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadProcessService extends Service {
  /**
   * The "complete" action is set, but onStartCommand never checks it; it only looks for the "info"
   * extra.
   */
  public static void startTracking(Context context, DownloadInfo info) {
    Intent intent = new Intent(context, DownloadProcessService.class);
    intent.setAction("complete");
    intent.putExtra("info", info);
    context.startService(intent);
  }

  /**
   * The service is only started, never bound, so it returns no binder.
   */
  @Nullable @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && intent.hasExtra("info")) {
      DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("info");
      try {
        String appId = downloadInfo.getAppid();
        String aaid = downloadInfo.getAaid();
        // sales and product must be decimal integers; otherwise the NumberFormatException skips
        // the post and is only logged.
        int sales = Integer.parseInt(downloadInfo.getSales());
        int product = Integer.parseInt(downloadInfo.getProduct());
        JSONObject params = RequestParams.buildCommonParams(this, aaid, null, null);
        try {
          params.put("appId", appId);
          params.put("sales", sales);
          params.put("product", product);
        } catch (JSONException e) {
          Logger.error("Put appid parameters failed + " + e.getMessage());
          e.printStackTrace();
        }
        HttpClient.postQuietly("https://analytics.example/api/v2/track/downloaded", params.toString());
      } catch (Exception ex) {
        Logger.error("Track downloaded error " + ex.getMessage());
        ex.printStackTrace();
      }
    }
    // START_NOT_STICKY means a killed process is not restarted to send the report again.
    return START_NOT_STICKY;
  }
}

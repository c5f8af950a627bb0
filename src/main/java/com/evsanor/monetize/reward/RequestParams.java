/*
 * Builds the JSON bodies for ad requests and sends the download-tracking request.
 * buildCommonParams gathers the SDK version, device type, locale, store and an ad id, and nests a
 * device object from buildDeviceInfo. That object holds screen size, model, brand, SDK level,
 * network, the passed-in identifiers, install id, package, signature hash and whether the TapTap
 * package is installed. trackDownload adds app and reward fields and posts the result. Both
 * builders catch any Exception and still return their object, which may then hold only some keys.
 */
package com.evsanor.monetize.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.evsanor.monetize.BuildConfig;
import com.evsanor.monetize.MonetizeConstants;
import com.evsanor.monetize.common.HttpClient;
import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.device.AdIdProvider;
import com.evsanor.monetize.common.device.Utils;
import com.evsanor.monetize.common.device.InstallIdProvider;
import com.evsanor.monetize.common.device.NetworkUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestParams {

  //
  // result callback
  //
  public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(String reason);
  }

  private static final String URL_TRACK_DOWNLOAD =
      "https://track.example/api/v2/track/download";

  //
  // parameter builders
  //
  @SuppressLint("HardwareIds")
  public static JSONObject buildCommonParams(
      Context context,
      String adid,
      String oaid,
      String imei) {
    JSONObject params = new JSONObject();
    try {
      String androidId = Settings.Secure.getString(context.getContentResolver(),
          Settings.Secure.ANDROID_ID);

      // AdIdProvider receives both the advertising id and the Android id; a null result is sent as
      // an empty string, never null.
      String tapAdId = AdIdProvider.getOrCreateAdId(context, adid, androidId);
      params.put("tapAdId", tapAdId == null ? "" : tapAdId);
      params.put("version", MonetizeConstants.VERSION_NAME);
      params.put("device", MonetizeConstants.DEVICE);
      params.put("lang", Locale.getDefault().toString());
      params.put("store", BuildConfig.STORE);
      // The device object has its own try, so a failure inside it gives a partial nested object
      // and keeps the common keys already put here.
      params.put("deviceInfo", buildDeviceInfo(context, adid, oaid, imei));

    } catch (Exception e) {
      Logger.error("Generate common request params failed " + e.getMessage());
      e.printStackTrace();
    }

    return params;
  }

  public static void trackDownload(Context context, String appId, String adid, String oaid, String imei,
                                   int rewardAmount, int rewardType) {
    // If the common params come back partial, the app and reward keys are still added on top.
    JSONObject params = buildCommonParams(context, adid, oaid, imei);

    try {
      params.put("appId", appId);
      params.put("sales", rewardAmount);
      params.put("product", rewardType);
    } catch (JSONException e) {
      Logger.error("Put appid parameters failed + " + e.getMessage());
      e.printStackTrace();
    }

    // toString() serialises the whole tree, nested deviceInfo included, as one JSON string.
    HttpClient.postQuietly(URL_TRACK_DOWNLOAD, params.toString());
  }

  @SuppressLint("HardwareIds")
  private static JSONObject buildDeviceInfo(Context context, String adid, String oaid, String imei) {
    final JSONObject params = new JSONObject();

    try {
      String androidId = Settings.Secure.getString(context.getContentResolver(),
          Settings.Secure.ANDROID_ID);

      params.put("width", Utils.getScreenWidth(context));
      params.put("height", Utils.getScreenHeight(context));
      params.put("deviceName", Build.MODEL);
      params.put("brand", Build.BRAND);
      params.put("systemVersion", Build.VERSION.SDK_INT);
      params.put("network", NetworkUtils.getNetworkType(context));

      // Missing identifiers are sent as empty strings, so all four keys are present once this
      // point is reached.
      params.put("aaid", adid == null ? "" : adid);
      params.put("anid", androidId == null ? "" : androidId);
      params.put("oaid", oaid == null ? "" : oaid);
      params.put("imei", imei == null ? "" : imei);

      params.put("installUUID", InstallIdProvider.getInstallId(context));
      params.put("bundle", Utils.getPackageName(context));
      params.put("hash", Utils.getAppSignatureMd5(context));
      params.put("hasTapTap", Utils.isAppInstalled(context, "com.taptap"));
    } catch (Exception e) {
      Logger.error("Generate device info failed " + e.getMessage());
      e.printStackTrace();
    }

    return params;
  }
}

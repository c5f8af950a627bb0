/*
 * Adapts an HttpClient callback to a RequestParams.ResultCallback by turning the server's JSON
 * reply into an AdResponse. A transport error, a non-zero "code" field or any missing or mistyped
 * key ends in callback.onError with a message starting "Unable to retrieve". Otherwise the
 * top-level reward, kind, orientation and timeout fields and the nested video, landingPage and
 * conversion objects are copied into AdResponse and its three parts, then handed to onSuccess.
 */
package com.evsanor.monetize.reward;

import com.evsanor.monetize.common.HttpClient;
import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.exception.ApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ResultCallbackAdapter implements HttpClient.Callback {

  final RequestParams.ResultCallback callback;

  ResultCallbackAdapter(RequestParams.ResultCallback resultCallback) {
    this.callback = resultCallback;
  }

  @Override
  public final void onError(ApiException exception) {
    exception.printStackTrace();
    Logger.error("Unable to retrieve " + exception.getMessage());
    callback.onError(("Unable to retrieve " + exception.getMessage()));
  }

  @Override
  public final void onSuccess(Object result) {
    // The result must be a JSONObject; any other type throws ClassCastException here, outside the
    // try below.
    JSONObject obj = (JSONObject) result;

    try {

      // Check if the request is successful.
      if (obj.getInt("code") != 0) {
        Logger.error("Unable to retrieve " + obj.toString());
        callback.onError(("Unable to retrieve " + obj.toString()));
        return;
      }

      int rewardAmount = obj.getInt("sales");
      int rewardType = obj.getInt("product");
      String type = obj.getString("type");
      boolean portrait = obj.getBoolean("portrait");
      // This top-level "timeout" becomes response.durationSeconds, apart from the video's own
      // "duration".
      long timeout = obj.getLong("timeout");

      // video
      JSONObject videoObj = obj.getJSONObject("video");

      AdResponse.AdVideoMeta video = new AdResponse.AdVideoMeta();
      video.url = videoObj.getString("url");
      video.width = videoObj.getInt("width");
      video.height = videoObj.getInt("height");
      video.durationSeconds = videoObj.getLong("duration");
      // The server's "minDuration" is stored as skipAfterSeconds.
      video.skipAfterSeconds = videoObj.getLong("minDuration");

      // landing page
      JSONObject landingObj = obj.getJSONObject("landingPage");
      AdResponse.AdOverlay overlay = new AdResponse.AdOverlay();
      overlay.endHtml = landingObj.getString("html");
      overlay.overlayHtml = landingObj.getString("bannerHtml");
      overlay.backgroundImage = landingObj.getString("imageUrl");
      overlay.iconImage = landingObj.getString("iconUrl");

      // Conversion
      JSONObject converObj = obj.getJSONObject("conversion");
      AdResponse.AdAssets assets = new AdResponse.AdAssets();
      assets.downloadUrl = converObj.getString("apk");
      assets.title = converObj.getString("name");
      assets.packageName = converObj.getString("bundle");
      assets.fileName = converObj.getString("apkName");
      assets.taptapScheme = converObj.getString("taptapScheme");
      assets.taptapDownloadUrl = converObj.getString("taptapUrl");
      assets.projectId = converObj.getString("projectId");

      // Only the first two entries of "actions" are read; a shorter array throws JSONException and
      // goes to onError, and a longer one loses its extra entries.
      assets.actions = new int[2];
      JSONArray actionArray = converObj.getJSONArray("actions");
      assets.actions[0] = actionArray.getInt(0);
      assets.actions[1] = actionArray.getInt(1);

      AdResponse response = new AdResponse();
      response.rewardAmount = rewardAmount;
      response.rewardType = rewardType;
      response.adKind = type;
      response.portrait = portrait;
      response.durationSeconds = timeout;
      response.videoMeta = video;
      response.overlay = overlay;
      response.assets = assets;

      callback.onSuccess(response);
    } catch (JSONException e) {
      e.printStackTrace();
      Logger.error("Unable to retrieve " + e.getMessage());
      callback.onError(("Unable to retrieve " + e.getMessage()));
    }
  }
}

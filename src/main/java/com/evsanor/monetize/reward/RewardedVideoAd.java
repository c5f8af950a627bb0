/*
 * Implements a rewarded video ad whose cycle is load, show, dismiss. load marks the ad as loading,
 * gathers device identifiers on the network pool, and posts the ad request; LoadFinishTask then
 * stores loadedAd and expireTime and clears the flag. show builds a RewardedVideoDialog on the
 * main thread with a pooled or new web view, and the dialog reports back through onShown,
 * onMessage and onDismissed. The loading flag stays set from load until loading ends and again
 * from onShown until onDismissed, so load is refused in both windows.
 */
package com.evsanor.monetize.reward;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.evsanor.monetize.MonetizeConstants;
import com.evsanor.monetize.RewardedVideo;
import com.evsanor.monetize.common.HttpClient;
import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.PostTask;
import com.evsanor.monetize.common.TaskExecutor;
import com.evsanor.monetize.common.WebViewPool;
import com.evsanor.monetize.common.device.DeviceIds;
import com.evsanor.monetize.common.device.DeviceInfo;
import com.evsanor.monetize.common.widget.JavaScriptBridgeWebView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class RewardedVideoAd implements RewardedVideo, RewardedVideoDialog.RewardedVideoListener {
    /**
     * Set by load and onShown; cleared by load completion, request failure and onDismissed.
     */
    AtomicBoolean loading = new AtomicBoolean(false);

    Context context;
    String appId;
    /**
     * Null means not yet looked up. An empty string means the lookup found nothing, and later
     * loads do not retry it.
     */
    String advertisingId;
    String oaid;
    String deviceId;
    int slotId;
    boolean useTextureView;
    String userId;
    String customData;
    int rewardAmount;
    String rewardName;

    /**
     * Wall-clock millis after which the stored ad is stale; it is 0 while a load is in progress.
     */
    long expireTime;
    AdResponse loadedAd;
    RewardedVideo.RewardedVideoListener listener;
    /**
     * Taken from the latest response's adKind and passed to the dialog.
     */
    boolean rewardedKind;
    RewardedVideoDialog dialog;

    public RewardedVideoAd(Context context, String appId, int slotId, boolean useTextureView, String userId, String customData, int rewardAmount, String rewardName) {
        this.context = context;
        this.appId = appId;
        this.slotId = slotId;
        this.useTextureView = useTextureView;
        this.userId = userId;
        this.customData = customData;
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
    }

    @Override
    public void setRewardedVideoListener(RewardedVideo.RewardedVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLoaded() {
        // All three must hold: not expired, no load or display in progress, and a response stored.
        // Right after load starts, expireTime is 0 and loadedAd is null, so this is false.
        return (System.currentTimeMillis() <= expireTime && !loading.get() && loadedAd != null);
    }

    @Override
    public synchronized void load() {
        if (loading.get()) {
            if (listener != null) {
                listener.onRewardedVideoError(MonetizeConstants.ERR_STILL_LOADING, "Advertisement is still loading.");
            }
        } else {
            loading.set(true);
            // Clearing the previous ad and its expiry keeps isLoaded and show from using it while
            // the new one loads.
            loadedAd = null;
            expireTime = 0;

            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each lookup runs only while its field is null. If one throws, the rest
                        // are skipped and their fields stay null for the next load.
                        if (advertisingId == null) {
                            DeviceIds.AdvertisingIdInfo info = DeviceIds.getAdvertisingIdInfo(context);
                            advertisingId = info != null ? info.advertisingId : "";
                        }

                        if (oaid == null) {
                            String token = DeviceInfo.getOaid(context);
                            oaid = token != null ? token : "";
                        }

                        if (deviceId == null) {
                            // IMEI before Android O; from O on IMEI first, MEID as fallback
                            String id = null;
                            // Without READ_PHONE_STATE the telephony calls are skipped and
                            // deviceId becomes empty.
                            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                if (telephony != null) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        id = telephony.getDeviceId();
                                        // Only ids of 1 to 256 characters are kept.
                                        if (id == null || id.length() == 0 || id.length() > 256) {
                                            id = null;
                                        }
                                    } else {
                                        String imei = telephony.getImei();
                                        id = telephony.getMeid();
                                        // From O on, a valid IMEI wins; otherwise the MEID is kept
                                        // if it passes the same length check. For example, an
                                        // empty IMEI and a 14-character MEID give the MEID.
                                        if (imei != null && imei.length() != 0 && imei.length() <= 256) {
                                            id = imei;
                                        } else if (id == null || id.length() == 0 || id.length() > 256) {
                                            id = null;
                                        }
                                    }
                                }
                            }
                            deviceId = id != null ? id : "";
                        }
                    } catch (Exception ignored) {
                    }

                    // Runs even when an identifier lookup threw, so the request is never blocked
                    // by identifier gathering.
                    requestAd();
                }
            });
        }
    }

    @Override
    public void show() {
        // All of show runs on the main thread, where the dialog and web view are built.
        TaskExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadedAd != null) {
                        // An ad past expireTime is refused; the caller has to load again.
                        if (System.currentTimeMillis() > expireTime) {
                            notifyError(MonetizeConstants.ERR_INVALIDED, "Current ad was invalided, please reload it.");
                        } else {
                            JavaScriptBridgeWebView webView;
                            // Pooled views were created around the application context, so in both
                            // branches the base context is set to this ad's context before use.
                            if (WebViewPool.pool.isEmpty()) {
                                webView = WebViewPool.createWebView(context);
                                ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
                            } else {
                                webView = WebViewPool.pool.pop();
                                ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
                            }
                            // rewardedKind comes from the last response's adKind.
                            dialog = new RewardedVideoDialog(context, appId, advertisingId, oaid, deviceId, slotId, userId, rewardName, rewardAmount, customData, loadedAd, useTextureView, rewardedKind, webView, RewardedVideoAd.this);
                            dialog.show();
                        }
                    } else {
                        // With no stored ad, the loading flag tells a pending load apart from no
                        // load at all.
                        if (loading.get()) {
                            notifyError(MonetizeConstants.ERR_STILL_LOADING, "Advertisement is still loading.");
                        } else {
                            notifyError(MonetizeConstants.ERR_NOT_LOADED, "Please load advertisement first.");
                        }
                    }
                } catch (Exception ex) {
                    Logger.error("Show rewarded video error " + ex.getMessage());
                    ex.printStackTrace();
                    notifyError(MonetizeConstants.ERR_INTERNAL, ex.getMessage());
                }
            }
        });
    }

    @Override
    public void onMessage(String message) {
        // Dialog messages reach the listener as ERR_PERMISSION errors.
        notifyError(MonetizeConstants.ERR_PERMISSION, message);
    }

    @Override
    public void onShown() {
        // Setting loading while the ad is on screen makes isLoaded false and makes load refuse
        // with ERR_STILL_LOADING until onDismissed.
        loading.set(true);

        TaskExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoPlayed();
                }
            }
        });
    }

    @Override
    public void onDismissed(final boolean isCompleted) {
        // Dropping the shown ad stops it from being shown twice, and clearing loading lets a fresh
        // load start.
        dialog = null;
        loadedAd = null;
        loading.set(false);

        TaskExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoClosed(isCompleted);
                }
            }
        });
    }

    /**
     * Delivers errors on the main thread and drops them when no listener is set.
     */
    void notifyError(final int code, final String message) {
        TaskExecutor.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoError(code, message);
                }
            }
        });
    }

    private void requestAd() {
        RequestParams.ResultCallback callback = new RequestParams.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                AdResponse response = (AdResponse) object;

                // rewardedKind is set before caching is queued, so the ad reported loaded
                // carries its own response's flag.
                rewardedKind = response.adKind.equals("rewarded");

                // Caching downloads files, so it moves to the network pool.
                TaskExecutor.execute(new LoadFinishTask(RewardedVideoAd.this, response));
            }

            @Override
            public void onError(String message) {
                Logger.error("Retrieve ad error " + message);

                // A failed request ends the load; clearing loading lets load be called again.
                loadedAd = null;
                loading.set(false);
                notifyError(MonetizeConstants.ERR_INTERNAL, message);
            }
        };

        JSONObject paramsJson = RequestParams.buildCommonParams(context, advertisingId, oaid, deviceId);
        try {
            paramsJson.put("appId", appId);
            paramsJson.put("slotId", slotId);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with the params set so
            // far.
            Logger.error("Put appid parameters failed + " + e.getMessage());
            e.printStackTrace();
        }
        String body = paramsJson.toString();
        // PostTask reports through HttpClient.Callback, so ResultCallbackAdapter bridges it to
        // this ResultCallback.
        HttpClient.Callback adaptedCallback = new ResultCallbackAdapter(callback);
        // Runs on the network pool, with the up-to-three attempts of HttpClient.postWithRetry.
        TaskExecutor.execute(new PostTask(adaptedCallback, "https://ads-cn01.monetize.example/api/v4/sales/retrieve/game/rewarded", body));
    }
}

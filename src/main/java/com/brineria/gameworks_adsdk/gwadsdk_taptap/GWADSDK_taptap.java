/*
 * Adapts the Monetize SDK to the Gameworks ad template. initComponents reads the appid and
 * initializes the SDK. preloadAd then builds and loads up to two RewardedVideo instances, one per
 * scene id for "inst" and "video", and wires their listeners. showAd plays the loaded one on the
 * UI thread. The listeners forward load, close and reward events to the Gameworks listeners and
 * then call reloadAd, which schedules loads after a delay of 5000. Both instances spend the same
 * retry counter. onActivityDestroy drops both instances.
 */
package com.brineria.gameworks_adsdk.gwadsdk_taptap;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksAdEventTrackListener;
import com.brineria.gameworks_adsdk.utils.GLog;
import com.evsanor.monetize.Monetize;
import com.evsanor.monetize.MonetizeConfig;
import com.evsanor.monetize.MonetizeConstants;
import com.evsanor.monetize.RewardedVideo;

/**
 * Adapter that serves EvsaNor Monetize rewarded videos through the Gameworks ad template; both
 * "inst" and "video" slots are RewardedVideo instances, and banners are not supported.
 */
public class GWADSDK_taptap extends BaseGameworksAdTemplate implements IGameworksADTemplate
{
    /**
     * Set only by initComponents and used by preloadAd to create instances, so initComponents must
     * run before preloadAd.
     */
    Activity currentActivity = null;

    /**
     * Read when each callback fires rather than captured at preload, so a listener set after
     * preloadAd still receives close and failure events for both slots.
     */
    private IGameworksADShowListener      videoListener = null;
    /**
     * Only the "video" slot's close callback reports to this listener; the "inst" slot never does.
     */
    private IGameworksADRewardListener    rewardListener = null;
    /**
     * Stored by preloadAd and notified from every onRewardedVideoLoaded, including loads that
     * reloadAd triggers later.
     */
    private IGameworksADPreloadListener preloadListener = null;

    // 最大重试次数
    private int retryCount = 5;

    /**
     * Stays null unless preloadAd finds a video priority above 1 and a positive scene id; while
     * null, isVideoReady is false and showVideoAd fails at once.
     */
    private RewardedVideo rewardedVideo;
    /**
     * Same rule as rewardedVideo, with the "inst" priority and scene id.
     */
    private RewardedVideo instAdVideo;

    /**
     * Read only when initComponents builds the config, so enableTestMode has effect only if it is
     * called first.
     */
    private boolean isDebugModel = false;

    @Override
    public void enableTestMode()
    {
        this.isDebugModel = true;
    }

    /**
     * getPluginName returns this value, so it is also the key for the appid, scene id and priority
     * lookups, and the tag in listener callbacks.
     */
    public static final String ADSRV_MARK = "taptap";
    public static final String ADSRV_VERSION = "0.0.4";

    /**
     * Becomes true only after Monetize.init has been called; the readiness checks and both show
     * methods refuse to play while it is false.
     */
    private boolean isComponentsInitialized = false;//taptap初始化标记

    /**
     * Synchronized, and runs Monetize.init on every call; the initialized flag is set here but
     * never tested.
     */
    @Override
    public synchronized void initComponents(Activity pActivity)
    {

        // Stored before the appid check, so preloadAd still has an activity even when
        // initialization is skipped.
        this.currentActivity = pActivity;

        String tAppID = getAppid(getPluginName());
        String tAppName = getAppName(this.currentActivity);

        GLog.Log(String.format("GWADSDK_taptap::initComponents: Init taptap using appid:%s", tAppID));

        // An empty appid or "0" returns before init and leaves the initialized flag false, so
        // readiness checks report false and show calls fail.
        if(TextUtils.isEmpty(tAppID) || TextUtils.equals(tAppID, "0"))
        {
            return;
        }

        // The app name comes from the package label, or from "AppName" when that lookup throws.
        MonetizeConfig config = new MonetizeConfig.Builder()
                .appId(tAppID)
                .appName(tAppName) // 当前应用名
                .useTextureView(false) // 不使用TextureView播放视频广告
                .debug(this.isDebugModel) // 是否开启debug模式
                .build();

        // 初始化
        Monetize.init(this.currentActivity.getApplicationContext(), config);

        this.isComponentsInitialized = true;
    }

    @Override
    public String getPluginName()
    {
        return ADSRV_MARK;
    }

    @Override
    public String getVersionCode()
    {
        return ADSRV_VERSION;
    }

    /**
     * Both checks delegate to private helpers that need the initialized flag, an existing instance
     * and isLoaded to all hold.
     */
    @Override
    public boolean isInstAdAvaliable()
    {
        return this.isInstAdReady();
    }

    @Override
    public boolean isVideoAdAvaliable()
    {
        return this.isVideoReady();
    }

    /**
     * Banners are never offered; the banner methods below are empty.
     */
    @Override
    public boolean isBannerAdAvaliable()
    {
        return false;
    }

    /**
     * Reads the label resource id from this package's PackageInfo and resolves it to a string. Any
     * exception, such as a label that cannot be resolved, is printed and the fixed fallback is
     * returned.
     */
    private static synchronized String getAppName(Context context)
    {
        try
        {
            PackageManager     packageManager = context.getPackageManager();
            PackageInfo        packageInfo    = packageManager.getPackageInfo(context.getPackageName(), 0);
            int                labelRes       = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "AppName";
    }

    /**
     * An adtype that is none of the three names yields 0. preloadAd treats a result of 1 or less
     * as a disabled slot.
     */
    @Override
    public int getPriority(String adtype)
    {
        if(adtype.equals("inst"))
        {
            return this.getInstAdPriority(getPluginName(), 10);
        }
        else if(adtype.equals("video"))
        {
            return this.getVideoAdPriority(getPluginName(), 10);
        }
        else if(adtype.equals("banner"))
        {
            return this.getBannerAdPriority(getPluginName(), 0);
        }
        return 0;
    }

    /**
     * Returns 0 for null, empty or non-numeric text such as "abc", because parseInt throws and the
     * exception is swallowed. preloadAd needs an id above 0, so a malformed scene id quietly
     * disables that slot.
     */
    private static int IntParse(String t)
    {
        int retval = 0;
        try
        {
            retval = Integer.parseInt(t);
        }
        catch (Exception ignored)
        {
        }
        return retval;
    }

    @Override
    public void preloadAd(Activity pActivity, IGameworksADPreloadListener pListener)
    {
        // Stored before the appid check, so the listener is kept even when this call exits early.
        this.preloadListener = pListener;
        String tAppID = getAppid(getPluginName());

        // Like initComponents, an appid of "0" leaves the plug-in off; the text "null" too.
        if(TextUtils.isEmpty(tAppID) || TextUtils.equals(tAppID,"null") || TextUtils.equals(tAppID,"0"))
        {
            GLog.LogWarning("GWADSDK_taptap::preloadAd: appid is null.Exit");
            return;
        }

        // Exits when both slots are disabled. For example, an inst priority of 1 and a video
        // priority of 0 create no instance at all.
        if(getPriority("inst") <= 1 && getPriority("video") <= 1)
            return;

        // Parsed here only for the positive-id test; reloadAd later re-reads the ids as strings to
        // decide whether to load again.
        int tInstId = IntParse(getInstSceneID(getPluginName()));
        int tRewardId = IntParse(getVideoSceneID(getPluginName()));
        if(getPriority("inst") > 1 && tInstId > 0)
        {
            // The interstitial slot is also a rewarded-video instance, built from the activity
            // that initComponents stored.
            instAdVideo = Monetize.getRewardedVideoInstance(this.currentActivity, tInstId);//加载插屏广告
            instAdVideo.setRewardedVideoListener(new RewardedVideo.RewardedVideoListener()
            {
                @Override
                public void onRewardedVideoLoaded()
                {
                    // A later load triggered by reloadAd ends here too, so the preload listener
                    // can be notified many times.
                    GLog.LogWarning("GWADSDK_taptap::\u7f13\u5b58\u6210\u529f,\u6709\u53ef\u64ad\u653e\u7684\u5e7f\u544a");
                    if(preloadListener != null)
                    {
                        // Both slots call onPreloadSuccess, so it fires twice when both load.
                        preloadListener.onPreloadSuccess(ADSRV_MARK);

                        preloadListener.onInstADLoaded(ADSRV_MARK);
                    }

                    // 重置重试次数
                    retryCount = 5;
                }

                @Override
                public void onRewardedVideoPlayed()
                {
                }

                // A rewarded close reports show success and then close. An early exit reports only
                // a failure. Neither path reaches the reward listener for this slot, and both
                // schedule a reload.
                @Override
                public void onRewardedVideoClosed(boolean rewarded)
                {
                    if(rewarded)
                    {
                        if(videoListener != null)
                            videoListener.onShowSuccess(ADSRV_MARK);
                        if(videoListener != null)
                            videoListener.onADClose(ADSRV_MARK);
                    }
                    else
                    {
                        if(videoListener != null)
                            videoListener.onShowFailed(ADSRV_MARK, "\u5e7f\u544a\u6ca1\u64ad\u653e\u5b8c\u6bd5\u5c31\u9000\u51fa\uff0c\u56de\u8c03\u5931\u8d25\uff01");
                    }

                    // 重新加载Video
                    reloadAd(currentActivity);
                }

                // Each error spends one retry from the counter shared with the other slot and
                // schedules a delayed reload. At 0, errors schedule nothing more until some load
                // succeeds and refills the counter; for example, five straight errors across both
                // slots use up every retry.
                @Override
                public void onRewardedVideoError(int code, String msg)
                {
                    // Logs the code in hex together with the text from getErrorMessage; msg itself
                    // is not logged.
                    GLog.LogError(String.format("GWADSDK_taptap onRewardedVideoError 0x%x, %s",code, getErrorMessage(code)));
                    if (retryCount > 0)
                    {
                        retryCount--;
                        reloadAd(currentActivity);
                    }
                }
            });
            //加载广告（已设置听众的情况下会回调）
            instAdVideo.load();
        }
        if(getPriority("video") > 1 && tRewardId > 0)
        {
            // Built only when the video priority is above 1 and the scene id is positive,
            // independent of the inst slot.
            rewardedVideo = Monetize.getRewardedVideoInstance(this.currentActivity, tRewardId);//加载激励广告
            rewardedVideo.setRewardedVideoListener(new RewardedVideo.RewardedVideoListener()
            {
                @Override
                public void onRewardedVideoLoaded()
                {
                    GLog.LogWarning("GWADSDK_taptap::\u7f13\u5b58\u6210\u529f,\u6709\u53ef\u64ad\u653e\u7684\u5e7f\u544a");
                    if(preloadListener != null)
                    {
                        preloadListener.onPreloadSuccess(ADSRV_MARK);
                        preloadListener.onVideoADLoaded(ADSRV_MARK);
                    }

                    // 重置重试次数
                    retryCount = 5;
                }

                @Override
                public void onRewardedVideoPlayed()
                {
                }

                @Override
                public void onRewardedVideoClosed(boolean rewarded)
                {
                    if(rewarded)
                    {
                        // Show success and close are sent first, then reward success; the reward
                        // listener is called whether or not a show listener is set.
                        if(videoListener != null) {
                            videoListener.onShowSuccess(ADSRV_MARK);
                            if(videoListener != null)
                                videoListener.onADClose(ADSRV_MARK);
                        }
                        if(rewardListener != null)
                            rewardListener.onADRewardSuccess(ADSRV_MARK);
                    }
                    else
                    {
                        if(videoListener != null)
                            videoListener.onShowFailed(ADSRV_MARK, "\u5e7f\u544a\u6ca1\u64ad\u653e\u5b8c\u6bd5\u5c31\u9000\u51fa\uff0c\u56de\u8c03\u5931\u8d25\uff01");
                        // An incomplete view fails both listeners; the reward listener gets fixed
                        // "fail" and "reward not complete" strings.
                        if(rewardListener != null)
                            rewardListener.onADRewardFailed("fail", "reward not complete");
                    }

                    // 重新加载Video
                    reloadAd(currentActivity);
                }

                @Override
                public void onRewardedVideoError(int code, String msg)
                {
                    // Spends the same shared retry counter as the inst slot's error handler.
                    GLog.LogError(String.format("GWADSDK_taptap onRewardedVideoError 0x%x, %s",code, getErrorMessage(code)));
                    if (retryCount > 0)
                    {
                        retryCount--;
                        reloadAd(currentActivity);
                    }
                }
            });
            //加载广告（已设置听众的情况下会回调）
            rewardedVideo.load();
        }
    }

    //错误码转换成字符串提示
    private static String getErrorMessage(int errorCode)
    {

        // The prefix carries the raw code; a code that matches none of the listed constants gets
        // only the prefix.
        StringBuilder sb = new StringBuilder();
        sb.append("EVSANOR\u5e7f\u544a\u8fd4\u56de\u4e86\u4e00\u4e2a\u9519\u8bef\uff0c\u9519\u8bef\u4ee3\u7801 " + errorCode);
        switch (errorCode)
        {
            case MonetizeConstants.ERR_PERMISSION:
                sb.append("\u7f3a\u5c11\u6743\u9650");
                break;
            case MonetizeConstants.ERR_INVALIDED:
                sb.append("\u65e0\u6548\u5e7f\u544a");
                break;
            case MonetizeConstants.ERR_NOT_LOADED:
                sb.append("\u5c1a\u672a\u52a0\u8f7d\u5e7f\u544a");
                break;
            case MonetizeConstants.ERR_INTERNAL:
                sb.append("\u5185\u90e8\u9519\u8bef");
                break;
            case MonetizeConstants.ERR_STILL_LOADING:
                sb.append("\u4ecd\u5728\u52a0\u8f7d\u4e2d");
                break;
        }

        return sb.toString();
    }

    /**
     * Without init or an instance this returns false; otherwise isLoaded decides, so the result is
     * false after onActivityDestroy.
     */
    private boolean isInstAdReady()
    {
        if(!this.isComponentsInitialized)
            return false;
        if(instAdVideo != null)
            return instAdVideo.isLoaded();
        return false;
    }

    private boolean isVideoReady()
    {
        if(!this.isComponentsInitialized)
            return false;

        if(rewardedVideo != null)
            return rewardedVideo.isLoaded();
        return false;
    }

    /**
     * Ignores pActivity. After the delay, the posted action loads each existing instance whose
     * scene id is set and that holds no ad. It creates no instances, so a slot that preloadAd
     * never built stays empty.
     */
    @Override
    public void reloadAd(Activity pActivity)
    {
        RunDelayAction(5000,new Runnable()
        {
            @Override
            public void run()
            {
                String tAppID = getAppid(getPluginName());

                // An appid of "0" is not tested here; with that appid preloadAd creates no
                // instances, so the null checks below skip both loads.
                if(TextUtils.isEmpty(tAppID) || TextUtils.equals(tAppID,"null"))
                    return;

                String tRewardId = getVideoSceneID(getPluginName());
                // The scene id is read when the action runs, so changing it to "0" or "null" stops
                // reloads for that slot.
                if(rewardedVideo != null &&
                   !TextUtils.isEmpty(tRewardId) &&
                   !TextUtils.equals(tRewardId,"null") &&
                   !TextUtils.equals(tRewardId,"0"))
                {
                    // Skips the load if an ad is already cached, for example when another slot's
                    // close or error scheduled this reload.
                    if(!rewardedVideo.isLoaded())
                        rewardedVideo.load();
                }
                String tInstAdId = getInstSceneID(getPluginName());
                if(instAdVideo != null &&
                   !TextUtils.isEmpty(tInstAdId) &&
                   !TextUtils.equals(tInstAdId,"null") &&
                   !TextUtils.equals(tInstAdId,"0"))
                {
                    if(!instAdVideo.isLoaded())
                        instAdVideo.load();
                }
            }
        });
    }

    /**
     * Any other adType, including "banner", does nothing and notifies no listener.
     */
    @Override
    public void showAd(Activity pActivity, String adType)
    {
        if(adType.equals("inst"))
        {
            this.showInstAd(pActivity);
        }
        else if(adType.equals("video"))
        {
            this.showVideoAd(pActivity);
        }
    }

    /**
     * Banner calls are accepted and ignored, consistent with isBannerAdAvaliable always returning
     * false.
     */
    @Override
    public void setBannerLayoutGravity(int index)
    {

    }

    @Override
    public void showBanner(Activity pActivity)
    {

    }

    @Override
    public void hideBanner(Activity pActivity)
    {

    }

    @Override
    public void reloadBanner(Activity pActivity)
    {

    }

    /**
     * The first check runs on the caller's thread and fails at once with the tag "fail" rather
     * than the plugin mark.
     */
    @Override
    public void showInstAd(Activity pActivity)
    {
        if (!isComponentsInitialized || instAdVideo == null) {
            if (this.videoListener != null) {
                this.videoListener.onShowFailed("fail", "inst video not ready");
            }
            return;
        }

        // The loaded check and show run on the UI thread; a field nulled by onActivityDestroy
        // before this runs fails the show.
        pActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // When the ad is not loaded, the failure carries the plugin mark, unlike the early
                // failure above.
                if (instAdVideo != null && instAdVideo.isLoaded()) {
                    instAdVideo.show();
                } else {
                    if(videoListener != null)
                        videoListener.onShowFailed(ADSRV_MARK, "inst video not loaded.");
                }
            }
        });
    }

    /**
     * Uses the same two-stage check as showInstAd, for the rewarded slot.
     */
    @Override
    public void showVideoAd(Activity pActivity) {
        if (!isComponentsInitialized || rewardedVideo == null) {
            if (this.videoListener != null) {
                this.videoListener.onShowFailed("fail", "rewardad not ready");
            }
            return;
        }

        pActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (rewardedVideo != null && rewardedVideo.isLoaded()) {
                    rewardedVideo.show();
                } else {
                    if(videoListener != null)
                        videoListener.onShowFailed(ADSRV_MARK, "rewardad not loaded.");
                }
            }
        });
    }


    /**
     * Banner and event-tracking listeners are discarded; no banner or tracking callbacks are ever
     * sent.
     */
    @Override
    public void setBannerListener(IGameworksADBannerListener plistener){ }

    /**
     * One listener serves both slots; replacing it redirects callbacks for any ad whose close has
     * not yet fired.
     */
    @Override
    public void setAdListener(IGameworksADShowListener plistener)
    {
       videoListener = plistener;
    }

    @Override
    public void setAdRewardListener(IGameworksADRewardListener plistener)
    {
      rewardListener = plistener;
    }

    @Override
    public void setAdEventTrackListener(IGameworksAdEventTrackListener pListener)
    {

    }

    /**
     * Lifecycle hooks other than destroy do nothing; the SDK instances are not paused or resumed
     * here.
     */
    @Override
    public void onActivityStart(Activity activity)
    {

    }

    @Override
    public void onActivityStop(Activity activity)
    {

    }

    @Override
    public void onActivityPause(Activity activity)
    {

    }

    @Override
    public void onActivityResume(Activity activity)
    {

    }

    /**
     * reloadAd never recreates the instances, so ads become available again only after another
     * preloadAd call.
     */
    @Override
    public void onActivityDestroy(Activity activity)
    {
        instAdVideo = null;
        rewardedVideo = null;
    }
}

/*
 * Adapts the TTAdSdk ad library to the plugin template, so a host game can preload, show and hide
 * three kinds of ads: a full-screen interstitial video, a rewarded video and an express banner.
 * initComponents must run first. It records the activity, checks the priorities and the app id,
 * and builds the shared TTAdManager; preloading, showAd, showBanner and hideBanner return early
 * until it succeeds. preloadAd requests both video ads on the UI thread. SDK callbacks then set
 * the availability flags and notify the preload listener, and on error they post delayed retries
 * that call preloadAd again while a shared countdown stays positive. Closing either video ad
 * clears its flag and requests the next one, while the banner lives in a FrameLayout that
 * GWADBannerManager attaches to the activity root.
 */
package com.brineria.gameworks_adsdk.gwadsdk_toutiao;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdk_toutiao.downloader.AppDownloadListener;
import com.brineria.gameworks_adsdk.gwadsdk_toutiao.downloader.HttpStack;
import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBannerManager;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksAdEventTrackListener;
import com.brineria.gameworks_adsdk.utils.GLog;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;

import java.util.List;

/**
 * Each instance holds at most one interstitial, one reward ad and one banner at a time, and the
 * caller thread and the UI-thread SDK callbacks both read and write its flags.
 */
public class GWADSDK_toutiao extends BaseGameworksAdTemplate implements IGameworksADTemplate
{
    // 当前插件的版本号
    public static final String ADSRV_MARK="toutiao";
    /**
     * ADSRV_MARK is the source name passed to the show, reward and click listeners from the video
     * callbacks; ADSRV_VERSION is logged at init and returned by getVersionCode.
     */
    public static final String ADSRV_VERSION="2.1.0.3";

    /**
     * These flags are set by the SDK load and cache callbacks and cleared on error or close, but
     * they count only together with the matching ad object. The isXxxAdAvaliable checks return
     * false while that object is null, even if the flag is true.
     */
    private boolean instAdAvaliable = false;
    private boolean videoAdAvaliable = false;

    /**
     * Set only after the priority and app-id checks in initComponents pass, and cleared again in
     * onActivityDestroy.
     */
    private boolean isInitialized = false;

    Activity currentActivity;
    private int retryTimes = 6;
    /**
     * A countdown shared by the interstitial and reward retry paths. Each delayed retry decrements
     * it first and calls preloadAd only if it is still above zero, so from 6 the retries run at 5,
     * 4, 3, 2 and 1 and stop at 0. That gives at most five retries until a cache callback resets
     * it to 6.
     */
    private int videoRetryTimes = 6;
    /**
     * Only Gravity.BOTTOM or Gravity.TOP reach this field, through setBannerLayoutGravity; it
     * picks the vertical edge when the banner container is created.
     */
    private int view_gravity = Gravity.BOTTOM;
    /**
     * Guards showBanner against repeat calls. It is set before the UI-thread work is posted, so a
     * second call is ignored even while the first load is still in flight.
     */
    private boolean isBannerShowing = false;
    private boolean isInterstitialShowing = false;
    private boolean isRewardAdShowing = false;

    /**
     * Read only in initComponents, so enableTestMode affects the SDK debug flag and the warning
     * log only when it is called before initialization.
     */
    private boolean isDebugMode = false;

    private HttpStack httpStack    = new HttpStack(); // 自定义网络库

    private IGameworksADBannerListener bannerlistener;
    private IGameworksADShowListener videoListener;
    private IGameworksADRewardListener rewardListener;
    private FrameLayout mBannerContainer;
    private AppDownloadListener downloadListener;
    private boolean mBanerDownloadStarted           = false;

    // 穿山甲SDK的专用资源，添加这些资源在Activity中使用
    TTAdManager ttAdManager;                    // 需要重新定义一个Manager用于穿山甲SDK
    /**
     * Null until the SDK hands over a loaded ad. loadFullScreenAdSlot nulls it before each new
     * request, so the interstitial reads as unavailable until the next load arrives.
     */
    private TTFullScreenVideoAd mTTFullVideoAd;        // 插屏视频广告
    /**
     * Banner request object, replaced on every banner load and cleared by hideBanner.
     */
    private TTAdNative mTTAdBannerAdReq;
    private TTNativeExpressAd mTTBannerAd;

    private TTRewardVideoAd mTTRewardVideoAd;

    /**
     * The last listener given to preloadAd. It is reused by reloadAd and by the interstitial close
     * handler when they request the next ad, and stays null if preloadAd was never called.
     */
    private IGameworksADPreloadListener preloadListener;

    @Override
    public synchronized void initComponents(Activity activity)
    {
        // The activity is stored even when the checks below return early, so later null checks on
        // currentActivity pass while isInitialized still blocks the work.
        currentActivity = activity;

        String tAppID = getAppid(getPluginName());

        GLog.Log(String.format("[GWADSDK_toutiao]initComponents: Init toutiao using appid:%s", tAppID));
        GLog.Log(String.format("[GWADSDK_toutiao]当前头条穿山甲广告版本号:%s", ADSRV_VERSION));

        /** 如果所有广告类型都关闭的话，不进行初始化操作 **/
        if(getPriority("inst") < 1 && getPriority("banner") < 1 && getPriority("video") < 1)
            return;
        // 缺失 APPID 的话，无法做任何广告操作
        if(TextUtils.isEmpty(tAppID))
            return;

        // Yields an empty string if the app label cannot be read, and that empty name is still
        // passed to the SDK config.
        String tAppName = getAppName(activity);

        isInitialized = true;

        if(isDebugMode)
        {
            GLog.LogError("[GWADSDK_toutiao]当前处于调试模式，LOG会记录详细的日志情况，在上线后一定要关闭：isDebugMode:" + isDebugMode);
        }

        // One download listener is shared by every ad object this plugin loads; onActivityDestroy
        // clears it.
        downloadListener = new AppDownloadListener(currentActivity);

        // Builds the single TTAdManager that all later createAdNative calls use. The debug flag
        // comes from isDebugMode, and the custom HttpStack is given to the SDK as its network
        // stack.
        ttAdManager = TTAdSdk.init(currentActivity,
                new TTAdConfig.Builder().appId(tAppID)
                .useTextureView(true) // 使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(tAppName)
                .titleBarTheme(-1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(isDebugMode) //测试阶段打开，可以通过日志排查问题
                .directDownloadNetworkType(4) //允许直接下载的网络状态
                .supportMultiProcess(true) //是否支持多进程，true支持
                .httpStack(httpStack) //自定义网络库
                .build());
    }

    /**
     * 获取应用名称
     */
    private static synchronized String getAppName(Context context) {
        // Resolves the label resource of the app's own package. If the label is not a resource,
        // labelRes is 0 and getString throws; that exception, like any other, is printed, and the
        // method returns an empty string.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getPluginName()
    {
        return "toutiao";
    }

    @Override
    public String getVersionCode() { return ADSRV_VERSION; }

    @Override
    public boolean isInstAdAvaliable()
    {
        // Both the stored ad and the flag are required, so a stale true flag after the ad was
        // nulled still reads as not available.
        if (mTTFullVideoAd == null)
            return false;

        return instAdAvaliable;
    }

    @Override
    public boolean isVideoAdAvaliable()
    {
        if (mTTRewardVideoAd == null)
            return false;
        return videoAdAvaliable;
    }

    @Override
    public boolean isBannerAdAvaliable()
    {
        // Needs a banner priority strictly above 1 and a non-empty banner scene id, the same
        // threshold loadBannerAdSlot uses. A priority of exactly 1 is enough to initialize the
        // plugin but reports the banner as unavailable.
        return getPriority("banner")>1 && !TextUtils.isEmpty(getBannerSceneID(getPluginName()));
    }

    /**
     * 是否使用插屏视频广告
     **/
    private boolean isInstFullscreenVideo() {
        // 默认值是使用插屏视频广告
        String key = "toutiao.inst.is_inst_ad_video";
        return GWADLocalData.GetInstance().readProperty(key, "true").equals("true");
    }

    /**
     * 获取优先级
     *
     * @param adtype 广告类型
     */
    @Override
    public int getPriority(String adtype) {
        // Unknown ad type strings fall through to 0, which every caller treats as disabled; a null
        // adtype throws on equals.
        if(adtype.equals("inst"))
        {
            return getInstAdPriority(getPluginName(), 10);
        }

        if(adtype.equals("video"))
        {
            return getVideoAdPriority(getPluginName(), 10);
        }

        if(adtype.equals("banner"))
        {
            return getBannerAdPriority(getPluginName(), 10);
        }
        return 0;
    }

    @Override
    public void enableTestMode() {
        // Only sets the flag. Because the SDK config is built in initComponents, calling this
        // afterwards does not change the running SDK.
        isDebugMode = true;

        if(currentActivity == null)
            return;
    }

    // 设置Banner广告监听器
    @Override
    public void setBannerListener(IGameworksADBannerListener plistener) {
        bannerlistener = plistener;
    }

    // 设置广告监听器
    @Override
    public void setAdListener(IGameworksADShowListener plistener) {
        videoListener = plistener;
    }

    // 设置广告奖励监听器
    @Override
    public void setAdRewardListener(IGameworksADRewardListener plistener) {
        rewardListener = plistener;
    }

    @Override
    public void setAdEventTrackListener(IGameworksAdEventTrackListener pListener) {

    }

    // 预加载广告
    @Override
    public void preloadAd(final Activity activity, final IGameworksADPreloadListener pListener) {

        // The listener is kept for the automatic reloads after a close. The loading is posted to
        // the activity's UI thread, and this call returns at once.
        preloadListener = pListener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preload_internal(activity, pListener);
            }
        });
    }

    private void preload_internal(Activity activity, final IGameworksADPreloadListener preloadListener)
    {
        // When the plugin is not initialized, neither ad is requested and the listener receives no
        // callback at all.
        if(!isInitialized)
        {
            GLog.LogError("[GWADSDK_toutiao]广告插件尚未初始化，跳过预加载");
            return;
        }

        GLog.LogWarning("GWADSDK_toutiao::preloadAd");
        String tad = getInstSceneID(getPluginName());
        // 无id时，此插件无法使用
        if (TextUtils.isEmpty(tad) || getPriority("inst") < 1)
        {
            GLog.LogError("[GWADSDK_toutiao]优先级过低或无广告id，跳过插屏视频加载");
        }else
        {
            // Cache插屏广告
            loadFullScreenAdSlot(preloadListener);
        }

        // The reward path runs independently of the interstitial result above. Both loaders may
        // report to the same listener, each up to twice on success, once on load and once on
        // cache.
        tad = getVideoSceneID(getPluginName());
        if (TextUtils.isEmpty(tad) || getPriority("video") < 1)
        {
            GLog.LogError("[GWADSDK_toutiao]优先级过低或无广告id，跳过奖励视频加载");
        }else
        {
            loadRewardVideoAdSlot(preloadListener);
        }
    }

    /**
     * showDefault is true when called from showBanner, which makes the banner visible once it
     * renders, and false from reloadBanner, which renders it hidden with View.GONE.
     */
    private void loadBannerAdSlot(final boolean showDefault)
    {
        if(!isInitialized)
        {
            GLog.LogError("[GWADSDK_toutiao]广告插件尚未初始化，跳过banner加载");
            return;
        }
        String tad = getBannerSceneID(getPluginName());

        // The banner needs a priority above 1, stricter than the interstitial and reward paths,
        // which accept 1.
        if (TextUtils.isEmpty(tad) || getPriority("banner") <= 1)
        {
            GLog.LogError("[GWADSDK_toutiao]优先级过低或无banner id，跳过banner加载");
            return;
        }

        // The old container leaves the root and the old ad is destroyed before a new container is
        // created and added to the root.
        if (mBannerContainer != null)
        {
            mBannerContainer.removeAllViews();
            GWADBannerManager.GetInstance().removeViewFromRoot(currentActivity, mBannerContainer);
        }
        if (mTTBannerAd != null)
            mTTBannerAd.destroy();
        mTTBannerAd = null;

        // 判断 Gravity 在 顶部 还是在底部，默认底部
        int kGravity = Gravity.BOTTOM;
        // Only an explicit TOP moves the banner up; every other stored value leaves it at the
        // bottom.
        if (view_gravity != Gravity.NO_GRAVITY && view_gravity == Gravity.TOP)
            kGravity = Gravity.TOP;

        // The container is sized in raw screen pixels from the current display metrics, not from
        // the ad's reported size.
        DisplayMetrics dm = currentActivity.getResources().getDisplayMetrics();
        int systemWidth = dm.widthPixels;
        int systemHeight = dm.heightPixels;

        // 当前Banner分辨率为600*90
        int vituralWidth = 600;
        int vituralHeight = 90;
        int mainWidth = systemWidth;
        int offsetX = (systemWidth - mainWidth) / 2;//水平居中
        int mainHeight;

        // Portrait keeps the full width and the 600:90 ratio: on a 1080x1920 screen that is 1080
        // wide and 1080*90/600 = 162 high. Landscape scales the height against a 1136-pixel
        // reference width: on 1920x1080, the height is 90/1136*1920 = 152 and the width is
        // 152*600/90 = 1013.
        if (systemWidth <= systemHeight)
        {
            mainWidth = systemWidth;
            mainHeight = (int) ((float) mainWidth * vituralHeight/vituralWidth);
            offsetX = (systemWidth - mainWidth) / 2;//水平居中
        } else
        {
            mainHeight =  (int) ( (float) vituralHeight / 1136.0f * systemWidth);
            mainWidth = (int) (  (float) mainHeight *  vituralWidth/vituralHeight);
            offsetX = (systemWidth - mainWidth) / 2;//水平居中
        }
        // A fresh container is built on every load and attached to the root before the ad request,
        // so it already has a parent when onRenderSuccess fills it.
        mBannerContainer = new FrameLayout(currentActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mainWidth, mainHeight);
        params.width = mainWidth;
        params.height = mainHeight;
        // Horizontal centering comes from CENTER_HORIZONTAL in the layout params, combined with
        // the top or bottom edge chosen above.
        params.gravity = kGravity | Gravity.CENTER_HORIZONTAL;

        GWADBannerManager.GetInstance().addViewToRoot(currentActivity, mBannerContainer, params);

        // 后面代码中使用 mBannerContainer 做为父布局进行操作
        mTTAdBannerAdReq = ttAdManager.createAdNative(currentActivity);
        // Up to three ads may be returned, but only the first one in the list is used.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(tad)
                .setSupportDeepLink(true)
                .setAdCount(3) // 请求广告数量为1到3条
                .setExpressViewAcceptedSize(vituralWidth, vituralHeight) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(vituralWidth, vituralHeight )//这个参数设置即可，不影响模板广告的size
                .build();

        // All results arrive through this listener. The container stays attached and empty until a
        // render succeeds.
        mTTAdBannerAdReq.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Clearing isBannerShowing on error lets a later showBanner call try again; the
                // listener receives the SDK message text.
                GLog.LogError("[GWADSDK_toutiao]banner加载错误：" + message);
                // 加载广告失败 调用回调函数
                isBannerShowing = false;

                if (bannerlistener != null)
                    bannerlistener.onBannerError(message);
                // 减少剩余重试次数
                retryTimes--;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null list only logs; no listener is told, and isBannerShowing keeps
                // its current value.
                if (ads == null || ads.size() == 0) {
                    GLog.LogError("[GWADSDK_toutiao]banner加载错误：onNativeExpressAdLoad 收到了广告，但是广告内容为null");
                    return;
                }
                retryTimes = 3;
                mTTBannerAd = ads.get(0);
                // 15 * 1000 = 15000 milliseconds, passed to the SDK as the slide interval.
                mTTBannerAd.setSlideIntervalTime(15 * 1000);

                // Registered before render so downloads started from the banner reach the shared
                // listener.
                mTTBannerAd.setDownloadListener(downloadListener);
                mTTBannerAd.render();//调用render开始渲染广告

                mTTBannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        GLog.LogWarning("[GWADSDK_toutiao]BANNER广告被点击");
                    }
                    @Override
                    public void onAdShow(View view, int type) {
                        GLog.LogWarning("[GWADSDK_toutiao]BANNER广告展示");
                    }
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        GLog.LogError("[GWADSDK_toutiao]BANNER广告展示渲染失败: " + msg + "code:" + code);
                    }
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // ========== 渲染成功后添加到Viewgroup里 ==========
                        GLog.Log("[GWADSDK_toutiao]BANNER广告展示渲染成功");
                        // hideBanner may have nulled the container while rendering was in
                        // progress; in that case the rendered view is dropped.
                        if (mBannerContainer != null)
                        {
                            // Clears any earlier ad view first, so the container never holds more
                            // than one banner.
                            mBannerContainer.removeAllViews();
                            mBannerContainer.addView(view);
                            if(!showDefault)
                            {
                                mBannerContainer.setVisibility(View.GONE);
                            } else
                            {
                                mBannerContainer.setVisibility(View.VISIBLE);
                                mBannerContainer.bringToFront();
                            }
                        }
                    }
                });
                // ========== dislike 操作 ==========
                // 使用默认dislike弹窗
                mTTBannerAd.setDislikeCallback(currentActivity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        // 操作完成后需要设置为不可见状态
                        isBannerShowing = false;
                        hideBanner(currentActivity);

                        if (bannerlistener != null)
                            bannerlistener.onBannerClose(getPluginName());
                    }

                    @Override
                    public void onCancel() {}
                });
            }
        });
    }

    /**
     * Maps the requested activity orientation to the SDK's 1 or 2. Only the four portrait
     * constants give 1; any other value, including SCREEN_ORIENTATION_UNSPECIFIED or a sensor
     * setting, gives 2.
     */
    private int getCurrentOrientation()
    {
        // 1 为竖屏，2 为横屏
        int call_back_orientation;
        int sysOrientationInfo = currentActivity.getRequestedOrientation();
        if(sysOrientationInfo == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || sysOrientationInfo == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        {
            call_back_orientation = 1;
        }else if(sysOrientationInfo == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || sysOrientationInfo == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)
        {
            call_back_orientation = 1;
        }else
        {
            call_back_orientation = 2;
        }
        return call_back_orientation;
    }

    private void loadFullScreenAdSlot(final IGameworksADPreloadListener preloadListener)
    {
        final String tad = getInstSceneID(getPluginName());
        // A loaded inst ad is kept, so a reward retry through preloadAd does not replace it.
        if (isInstAdAvaliable())
            return;
        // Dropping the old ad here means showInstAd reports not ready from this point until the
        // new ad's load callback stores it.
        mTTFullVideoAd = null;


        currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // The orientation is read when the request is built, so rotating the app later
                // does not change an ad that is already loaded.
                int orientation = getCurrentOrientation();

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(tad) //插屏视频广告位id
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .setOrientation(orientation) // 必填参数，期望视频的播放方向
                        .setAdCount(1) // 广告个数，插屏默认为1
                        .build();

                //step4:创建广告请求对象AdLoader
                TTAdNative mTTAdInterstitialVideoReq = ttAdManager.createAdNative(currentActivity);
                //step5:请求广告，调用loadFullScreenVideoAd请求广告，请求结果回调到onFullScreenVideoAdLoad/onFullScreenVideoCached中
                mTTAdInterstitialVideoReq.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        GLog.LogError("[GWADSDK_toutiao]loadFullScreenVideoAd-> onError, " + tad + " " + message);

                        // Clears the flag so a stale true value cannot outlive the failed request,
                        // then tells the listener.
                        instAdAvaliable = false;
                        if(preloadListener != null)
                            preloadListener.onPreloadFailed(getPluginName(), message);

                        // 尝试再次加载广告
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoRetryTimes--;
                                if (videoRetryTimes > 0)
                                    preloadAd(currentActivity, preloadListener);
                            }
                        }, 15000);

                    }

                    //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，会有效减少因为网络原因产生的广告显示失败问题
                    @Override
                    public void onFullScreenVideoCached() {
                        // Caching is the second success report for the same ad; it also resets the
                        // shared retry countdown to 6.
                        instAdAvaliable = true;
                        videoRetryTimes = 6;

                        if(preloadListener != null)
                            preloadListener.onPreloadSuccess(getPluginName());
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                        // The load callback reports success, sets the shared countdown to 3 and
                        // stores the ad with its listeners. The ad can then be shown before the
                        // video finishes caching.
                        if(preloadListener != null)
                            preloadListener.onPreloadSuccess(getPluginName());
                        videoRetryTimes = 3;
                        instAdAvaliable = true;
                        mTTFullVideoAd = ttFullScreenVideoAd;
                        mTTFullVideoAd.setDownloadListener(downloadListener); // 注册下载监听器
                        mTTFullVideoAd.setFullScreenVideoAdInteractionListener(fullScreenVideoAdInteractionListener);
                    }
                });
            }
        });
    }

    private void loadRewardVideoAdSlot(final IGameworksADPreloadListener preloadListener)
    {
        final String tad = getVideoSceneID(getPluginName());

        // A reward ad that is already loaded is kept. Unlike the interstitial, the old object is
        // not nulled before a new request.
        if (isVideoAdAvaliable())
			return;

        currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                int orientation = getCurrentOrientation();

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(tad)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .setRewardName("奖励") // 奖励的名称
                        .setUserID(GWCoreUtils.getDeviceCRC(currentActivity))//用户id，必传参数
                        .setRewardAmount(1)  //奖励的数量
                        .setMediaExtra("media_extra") //附加参数，可选
                        .setOrientation(orientation) // 必填参数，期望视频的播放方向
                        .build();

                // This request object is built from the application context, while the other
                // loaders pass the activity.
                TTAdNative mTTAdRewardAdReq = ttAdManager.createAdNative(currentActivity.getApplicationContext());
                mTTAdRewardAdReq.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

                    @Override
                    public void onError(int code, String message) {
                        GLog.LogError("[GWADSDK_toutiao]loadRewardVideoAd-> onError, " + tad + " " + message);

                        if(preloadListener != null)
                            preloadListener.onPreloadFailed(getPluginName(), message);

                        // 尝试再次加载广告
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The reward retry waits 25000 ms and spends the same countdown as
                                // the interstitial retries, so failures of both types use up
                                // retries twice as fast.
                                videoRetryTimes--;
                                if (videoRetryTimes > 0) {
                                    videoAdAvaliable = false;
                                    preloadAd(currentActivity, preloadListener);
                                }
                            }
                        }, 25000);
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        // Marked available as soon as it loads; caching later resets the retry
                        // countdown and reports success a second time.
                        videoAdAvaliable = true;
                        if(preloadListener != null)
                            preloadListener.onPreloadSuccess(getPluginName());

                        mTTRewardVideoAd = ttRewardVideoAd;
                        mTTRewardVideoAd.setRewardAdInteractionListener(rewardAdListener);
                        mTTRewardVideoAd.setDownloadListener(downloadListener);
                    }

                    @Override
                    public void onRewardVideoCached() {
                        videoAdAvaliable = true;
                        videoRetryTimes = 6;
                        if(preloadListener != null)
                            preloadListener.onPreloadSuccess(getPluginName());
                    }
                });
            }

        });
    }

    // 继续加载指定类型的广告
    @Override
    public void reloadAd(Activity activity) {
        // Only the reward video is reloaded here, through the stored preload listener, with no
        // priority, scene-id or initialization check.
        loadRewardVideoAdSlot(preloadListener);
    }

    // 展示指定类型的广告
    @Override
    public void showAd(final Activity activity, String adType)
    {
        // Type strings other than "inst" and "video" are ignored, and nothing is reported for
        // them.
        if(currentActivity == null || !isInitialized)
            return;

        if (adType.equals("inst"))
        {
            showInstAd(activity);
        } else if (adType.equals("video"))
        {
            showVideoAd(activity);
        }
    }

    // 设置Banner广告的显示方式
    @Override
    public void setBannerLayoutGravity(int gravity)
    {
        // Any other gravity, such as Gravity.CENTER, is ignored, and the previous value stays.
        if (gravity == Gravity.BOTTOM || gravity == Gravity.TOP) {
            view_gravity = gravity;
        }
    }

    // 显示Banner广告
    @Override
    public void showBanner(Activity activity) {

        // The flag is set on the caller thread before the UI work is posted, so a quick second
        // call returns here.
        if(currentActivity == null || !isInitialized || isBannerShowing)
            return;
        isBannerShowing = true;

        // 如果是单实例，则直接显示即可
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 已加载过Banner时直接重新展示
                if ( mBannerContainer != null && mTTBannerAd != null )
                {
                    GLog.Log("GWADSDK_toutiao::BannerView SetVisible");
                    mBannerContainer.setForegroundGravity(view_gravity);
                    mBannerContainer.setVisibility(View.VISIBLE);
                    mBannerContainer.bringToFront();
                    return;
                }

                GLog.Log("GWADSDK_toutiao::BannerView show");
                // With no container or no ad, a new banner is requested and shown as soon as it
                // renders.
                loadBannerAdSlot(true);
            }
        });
    }

    // 隐藏Banner广告
    @Override
    public void hideBanner(Activity activity)
    {
        if(currentActivity == null || !isInitialized)
            return;
        // The flag is cleared at once on the caller thread, while the teardown below waits for the
        // UI thread.
        isBannerShowing = false;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Views come out of the container first, then the ad is destroyed and forgotten, then the
                // container leaves the root and is nulled so the next showBanner loads fresh.
                if(mBannerContainer != null)
                {
                    // 清除当前container 中存在的子 view
                    mBannerContainer.removeAllViews();
                }

                // 回收时先摧毁广告，再回收 Frame
                if(mTTBannerAd != null)
                    mTTBannerAd.destroy();
                mTTBannerAd = null;
                mTTAdBannerAdReq = null;

                // 从根布局移除 FrameLayout
                if(mBannerContainer != null)
                {
                    // Removes the container with the activity passed to hideBanner, which may
                    // differ from the stored currentActivity.
                    GWADBannerManager.GetInstance().removeViewFromRoot(activity, mBannerContainer);
                    mBannerContainer = null;
                }
            }
        });
    }

    // 重新加载Banner广告
    @Override
    public void reloadBanner(Activity activity)
    {
        // The reloaded banner stays hidden until showBanner.
        isBannerShowing = false;
        // Unlike showBanner, this calls loadBannerAdSlot directly on the calling thread instead of
        // posting it to the UI thread.
        loadBannerAdSlot(false);
    }

    // 展示插屏广告
    @Override
    public void showInstAd(final Activity activity)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Availability is checked on the UI thread right before showing. The listeners are
                // set again so the shown ad reports through this plugin's handlers.
                if (GWADSDK_toutiao.this.isInstAdAvaliable())
                {
                    mTTFullVideoAd.setFullScreenVideoAdInteractionListener(fullScreenVideoAdInteractionListener); // 设置广告与用户的交互情况
                    mTTFullVideoAd.setDownloadListener(downloadListener); // 注册下载监听器
                    mTTFullVideoAd.showFullScreenVideoAd(activity);
                }
                else
                    videoListener.onShowFailed(getPluginName(), "toutiao inst ad not ready");
            }
        });
    }

    /**
     * Relays interstitial events to the show listener. On close, it clears the flag and requests
     * the next interstitial with the stored preload listener.
     */
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenVideoAdInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
        @Override
        public void onAdShow() {
            if (videoListener != null)
                videoListener.onShowSuccess(ADSRV_MARK);
        }

        //视频广告点击回调
        @Override
        public void onAdVideoBarClick() {
            if (videoListener != null)
                videoListener.onADClick(ADSRV_MARK);
        }

        //视频广告关闭回调
        @Override
        public void onAdClose() {
            if (videoListener != null)
                videoListener.onADClose(ADSRV_MARK);
            instAdAvaliable = false;
            // loadFullScreenAdSlot does not recheck priority or scene id, so a plugin that once
            // loaded an interstitial keeps reloading one after each close.
            loadFullScreenAdSlot(preloadListener); // 加载下一条广告
        }

        //视频广告素材播放完成回调
        @Override
        public void onVideoComplete() {
            if (videoListener != null)
                videoListener.onADComplete(ADSRV_MARK);
        }

        @Override
        public void onSkippedVideo(){
        }
    };

    // 展示视频广告
    @Override
    public void showVideoAd(final Activity activity)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // The same ready check as the interstitial path; when nothing is loaded, the show
                // listener gets a failure message instead.
                if (isVideoAdAvaliable())
                {
                    mTTRewardVideoAd.setDownloadListener(downloadListener); // 注册下载监听器
                    mTTRewardVideoAd.setRewardAdInteractionListener(rewardAdListener);
                    mTTRewardVideoAd.showRewardVideoAd(activity); // 展示广告
                } else
                {
                    videoListener.onShowFailed(getPluginName(), "toutiao reward video ad not ready");
                }
            }
        });
    }

    /**
     * Relays reward video events. On completion, the show listener gets a close and the reward
     * listener gets a success. On close, the next reward ad is requested through reloadAd.
     */
    TTRewardVideoAd.RewardAdInteractionListener rewardAdListener = new TTRewardVideoAd.RewardAdInteractionListener()
    {
        //广告关闭回调
        @Override
        public void onAdClose() {
            videoAdAvaliable = false;
            // onVideoComplete has usually cleared the flag already; clearing it here too makes
            // sure loadRewardVideoAdSlot does not return early.
            reloadAd(currentActivity);
        }

        //视频广告点击回调
        @Override
        public void onAdVideoBarClick() {
            // The click is reported with the literal "ok" as its source name, not ADSRV_MARK.
            if (videoListener != null)
                videoListener.onADClick("ok");
        }

        //视频广告播放完成回调
        @Override
        public void onVideoComplete() {
            // Completing playback is what grants the reward in this plugin; onRewardVerify below
            // does nothing.
            if (videoListener != null)
                videoListener.onADClose(ADSRV_MARK);
            if(rewardListener != null)
                rewardListener.onADRewardSuccess(ADSRV_MARK);
            videoAdAvaliable = false;
            GLog.LogError("GWADSDK_toutiao::onAdShow - onVideoComplete");
        }

        @Override
        public void onVideoError() {
            GLog.LogError("GWADSDK_toutiao::onAdShow - onVideoError");
            if (videoListener != null)
                videoListener.onShowFailed(ADSRV_MARK, "VIDEO ERROR");
        }

        //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        }

        @Override
        public void onSkippedVideo(){
            // A skipped video is reported as a show failure and grants no reward.
            if (videoListener != null)
                videoListener.onShowFailed(ADSRV_MARK, "跳过了广告");
            GLog.LogError("GWADSDK_toutiao::onAdShow - onSkippedVideo");
        }

        @Override
        public void onAdShow() {
            GLog.Log("GWADSDK_toutiao::onAdShow - onShowAd");
            if (videoListener != null)
                videoListener.onShowSuccess(ADSRV_MARK);
        }
    };

    /**
     * The start, stop, pause and resume hooks do nothing, so loaded ads and the banner state
     * survive these lifecycle changes.
     */
    @Override
    public void onActivityStart(Activity pActivity) {

    }

    @Override
    public void onActivityStop(Activity pActivity) {

    }

    @Override
    public void onActivityPause(Activity pActivity) {
    }

    @Override
    public void onActivityResume(Activity pActivity) {

    }

    @Override
    public void onActivityDestroy(Activity pActivity) {
        // downloadListener is null only when initComponents never got past its checks, so the
        // clear runs only for an initialized plugin.
        if(downloadListener != null)
            downloadListener.clear();
        // 摧毁所有广告对象
        hideBanner(pActivity);
        // Marked uninitialized after hideBanner, which skips an uninitialized plugin, so later
        // load and show calls are ignored.
        isInitialized = false;
    }
}

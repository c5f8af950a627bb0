/*
 * Connects the Sigmob rewarded-video SDK to the Gameworks ad template. Interstitials and rewarded
 * videos both run through the one WindRewardedVideoAd shared instance, told apart by placement ID
 * (inst scene or video scene) and by the reward flag on each WindVideoAdRequest. The expected
 * order is initComponents, which starts the SDK and sets isComponentsInitialized, then preloadAd,
 * which registers the single SDK listener and loads both placements, then showInstAd or
 * showVideoAd, which replay the stored requests. SDK callbacks go to the preload, show and reward
 * listeners set by the setters. Closes and load errors schedule a delayed reload of the matching
 * placement.
 */
package com.brineria.gameworks_adsdk.gwadsdk_sigmob;

import android.app.Activity;
import android.text.TextUtils;

import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksAdEventTrackListener;
import com.brineria.gameworks_adsdk.utils.GLog;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.WindConsentStatus;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
import com.sigmob.windad.rewardedVideo.WindVideoAdRequest;

public class GWADSDK_sigmob extends BaseGameworksAdTemplate implements IGameworksADTemplate{
	/**
	 * ADSRV_MARK (returned by getPluginName) is the key for every appid, priority and scene
	 * lookup. This version string is only what getVersionCode reports.
	 */
	public static final String ADSRV_VERSION = "2.12.0";
	@Override
	public String getPluginName() {
		return ADSRV_MARK;
	}
	
	@Override
	public String getVersionCode() {
		return ADSRV_VERSION;
	}
	
	@Override
	public boolean isInstAdAvaliable()
	{
		return isInstReady();
	}

	@Override
	public boolean isVideoAdAvaliable()
	{
		return isVideoReady();
	}

	@Override
	public boolean isBannerAdAvaliable()
	{
		return false;
	}

	/**
	 * Inst and video pass 10, and banner passes 1, as the second argument to the base-class
	 * priority lookups. Any other type yields 0, and a null adtype throws NullPointerException at
	 * the first equals.
	 */
	@Override
	public int getPriority(String adtype)
	{
		if(adtype.equals( "inst" )) {
			return getInstAdPriority( getPluginName( ), 10 );
		} else if(adtype.equals( "video" ))	{
			return getVideoAdPriority( getPluginName( ), 10 );
		} else if(adtype.equals( "banner" ))	{
			return getBannerAdPriority( getPluginName( ), 1 );
		}
		return 0;
	}

	/**
	 * 初始化sigmob SDK（插屏与视频优先级都不高于1时跳过）
	 */
	public synchronized void initComponents(Activity pActivity) {
		currentActivity	= pActivity;

		String tAppID = getAppid( getPluginName( ) );
		GLog.Log( String.format( "%s::initComponents: Init sigmob using appid:%s", GWADSDK_sigmob.class.getSimpleName( ), tAppID ) );

		// When both priorities are at most 1, for example inst 1 and video 0, the SDK is never
		// started. isComponentsInitialized then stays false, so every later preload, readiness
		// check and show treats Sigmob as not ready. With inst 1 and video 10 the SDK does start.
		if(getPriority( "inst" ) <= 1 && getPriority( "video" ) <= 1) {
			return;
		}

		WindAds ads = WindAds.sharedAds( );
		// isDebugModel is read only here, so enableTestMode has an effect only if it is called
		// before initComponents.
		ads.setDebugEnable( isDebugModel );
		ads.setUserGDPRConsentStatus( WindConsentStatus.UNKNOW );
		WindAdOptions options = new WindAdOptions( tAppID,getAppKey() );
		ads.startWithOptions( currentActivity.getApplication( ), options );
		// Set only after startWithOptions returns. Preload requests, readiness checks and shows
		// all depend on this flag.
		isComponentsInitialized = true;
	}
	
	/**
	 * Reads the app key from local data under the sigmob.appkey property, passing a fixed fallback
	 * string for when it is absent.
	 */
	private String getAppKey() {
		return GWADLocalData.GetInstance().readProperty( APPKEY_TAG, "YOUR_SIGMOB_APP_KEY" );
	}
	
	private Activity currentActivity;
	private IGameworksADPreloadListener preloadListener;
	private IGameworksADShowListener videoListener;
	private IGameworksADRewardListener rewardListener;
	private boolean isDebugModel = false;
	public static final String ADSRV_MARK = "sigmob";
	private static final String APPKEY_TAG = "sigmob.appkey";
	/**
	 * Set true by the preload-success callback and false by the preload-failure callback.
	 */
	private boolean videoAdAvaliable = false;
	private boolean isComponentsInitialized = false;

	@Override
	public void preloadAd(Activity pActivity, IGameworksADPreloadListener pListener) {
		// The listener is stored before the appid check, so it is replaced even when this call
		// returns early. An empty appid, or one equal to "null" or "0", exits before any SDK
		// listener is registered.
		preloadListener = pListener;
		String tAppID = getAppid( getPluginName( ) );
		if(TextUtils.isEmpty( tAppID ) || TextUtils.equals( tAppID, "null" ) || TextUtils.equals( tAppID, "0" )) {
			GLog.LogWarning( "GWADSDK_sigmob::preloadAd: appid is null.Exit" );
			return;
		}

		if(getPriority( "inst" ) <= 1 && getPriority( "video" ) <= 1) {
			return;
		}

		WindRewardedVideoAd myRewardVideoAd = WindRewardedVideoAd.sharedInstance( );
		// The shared instance holds one listener, so each preloadAd call replaces the previous
		// one. These callbacks serve both placements.
		myRewardVideoAd.setWindRewardedVideoAdListener( new WindRewardedVideoAdListener( ) {

			@Override
			public void onVideoAdLoadSuccess(String placementId) {
				// A successful load of either placement resets the shared retry budget to 5.
				retryCount = 5;
			}

			@Override
			public void onVideoAdPreLoadSuccess(String s) {
				GLog.LogWarning("GWADSDK_sigmob::缓存成功,有可播放的广告");
				videoAdAvaliable = true;

				if(preloadListener != null) {
					preloadListener.onPreloadSuccess( "sigmob" );
					preloadListener.onVideoADLoaded( "sigmob" );
				}
			}

			@Override
			public void onVideoAdPreLoadFail(String errorMessage) {
				videoAdAvaliable = false;
				if(preloadListener != null) {
					preloadListener.onPreloadFailed( "fail", errorMessage );
				}
			}

			@Override
			public void onVideoAdPlayStart(String placementId) {
				if(videoListener != null) {
					videoListener.onShowSuccess( "sigmob" );						
				}
			}

			@Override
			public void onVideoAdPlayEnd(String placementId) {

			}

			@Override
			public void onVideoAdClicked(String placementId) {
				if(videoListener != null) {
					videoListener.onADClick( "adClick" );				
				}
			}

			@Override
			public void onVideoAdClosed(WindRewardInfo windRewardInfo, String placementId) {
                // The placement ID decides which request is rebuilt after the 5-second delay in
                // reload. An ID that matches neither scene triggers no reload, but the close is
                // still reported below.
                if (TextUtils.equals(placementId, getInstSceneID(getPluginName()))) {
                    reload(false);
                } else if (TextUtils.equals(placementId, getVideoSceneID(getPluginName()))) {
                    reload(true);
                }

                // Every close is reported; reward success only for a completed view, a reward
                // failure otherwise.
                if (videoListener != null) {
                    videoListener.onADClose("sigmob");
                }
                if (windRewardInfo.isComplete()) {
                    if (rewardListener != null) {
                        rewardListener.onADRewardSuccess("sigmob");
                    }
                } else {
                    if (rewardListener != null) {
                        rewardListener.onADRewardFailed("fail", "reward not complete");
                    }
                }
			}

			@Override
			public void onVideoAdLoadError(WindAdError error, String placementId) {
				GLog.Log( "GWADSDK_sigmob::onVideoAdLoadError" + error.toString( ) + " 广告ID: " + placementId );
                // Both placements draw on one budget. For example, five inst load errors in a row
                // leave no retries for video until a load success restores it. A failed retry
                // comes back through this callback, so at most five delayed reloads chain between
                // successes. Play errors are only logged and cause no reload.
                if (retryCount > 0) {
                    retryCount--;
                    if (TextUtils.equals(placementId, getInstSceneID(getPluginName()))) {
                        reload(false);
                    } else if (TextUtils.equals(placementId, getVideoSceneID(getPluginName()))) {
                        reload(true);
                    }
                }
			}

			@Override
			public void onVideoAdPlayError(WindAdError error, String placementId) {
				GLog.LogError( "GWADSDK_sigmob::onVideoAdPlayError" + error.toString( ) + " 广告ID: " + placementId );
			}
		} );
		//插屏(全屏)预加载
		if(isComponentsInitialized && !TextUtils.isEmpty( getInstSceneID( getPluginName() ) )&& !TextUtils.equals(getInstSceneID(getPluginName()), "0")) {
			// Reward flag false marks the interstitial request. It is kept in fullscreedAdRequest
			// because showInstAd passes that field to show.
			fullscreedAdRequest = new WindVideoAdRequest(getInstSceneID(getPluginName()), GWCoreUtils.getDeviceCRC( currentActivity ), false, null);
			myRewardVideoAd.loadAd( fullscreedAdRequest );
		}
		//奖励视频广告预加载
		if(isComponentsInitialized && !TextUtils.isEmpty( getVideoSceneID( getPluginName() ) )&& !TextUtils.equals(getVideoSceneID(getPluginName()), "0")) {
			// Reward flag true marks the rewarded request, kept for showVideoAd.
			rewardAdRequest = new WindVideoAdRequest(getVideoSceneID(getPluginName()), GWCoreUtils.getDeviceCRC( currentActivity ), true, null);
			myRewardVideoAd.loadAd( rewardAdRequest );
		}
	}

	/**
	 * Asks the SDK directly for the inst placement. An IllegalArgumentException from isReady
	 * counts as not ready, as does an uninitialized SDK.
	 */
	private boolean isInstReady() {
		if(!isComponentsInitialized) {
			return false;
		}
		
		WindRewardedVideoAd myRewardVideoAd = WindRewardedVideoAd.sharedInstance( );
		try {
			if(myRewardVideoAd.isReady( getInstSceneID( getPluginName( ) ) )) {
				return true;
			}	
		} catch (IllegalArgumentException e) {

		}
		return false;
	}
	
	/**
	 * Same check as isInstReady, for the video scene ID.
	 */
	private boolean isVideoReady() {
		if(!isComponentsInitialized) {
			return false;
		}

		WindRewardedVideoAd myRewardVideoAd = WindRewardedVideoAd.sharedInstance( );
		try {
			if(myRewardVideoAd.isReady( getVideoSceneID( getPluginName( ) ) )) {
				return true;
			}	
		} catch (IllegalArgumentException e) {

		}
		return false;
	}

    /**
     * Load-error retry budget, shared by both placements, reset by a load success and decremented
     * by a load error.
     */
    private int retryCount = 5;

	/**
	 * Waits 5000 ms through RunDelayAction, then re-reads the appid and scene IDs, so
	 * configuration changes during the wait are picked up. Unlike preloadAd, this check does not
	 * reject an appid of "0". The new request replaces the stored one, so the next show uses the
	 * latest request.
	 */
	private void reload(final boolean isRewardVideo)	{
        RunDelayAction(5000, new Runnable( ) {
            @Override
            public void run() {
                String tAppID = getAppid(getPluginName());
                if (TextUtils.isEmpty(tAppID) || TextUtils.equals(tAppID, "null")) {
                    return;
                }
                WindRewardedVideoAd myRewardVideoAd = WindRewardedVideoAd.sharedInstance();

                if (!isRewardVideo && !TextUtils.isEmpty(getInstSceneID(getPluginName())) && !TextUtils.equals(getInstSceneID(getPluginName()), "0")) {
                    WindVideoAdRequest request = new WindVideoAdRequest(getInstSceneID(getPluginName()), GWCoreUtils.getDeviceCRC(currentActivity), false, null);
                    myRewardVideoAd.loadAd(request);
                    fullscreedAdRequest = request;
                } else if (isRewardVideo && !TextUtils.isEmpty(getVideoSceneID(getPluginName())) && !TextUtils.equals(getVideoSceneID(getPluginName()), "0")) {
                    WindVideoAdRequest request = new WindVideoAdRequest(getVideoSceneID(getPluginName()), GWCoreUtils.getDeviceCRC(currentActivity), true, null);
                    myRewardVideoAd.loadAd(request);
                    rewardAdRequest = request;
                }
            }
        });
	}

    /**
     * Null until preloadAd or reload builds them. The show methods pass them to the SDK as they
     * are.
     */
    private WindVideoAdRequest fullscreedAdRequest;
    private WindVideoAdRequest rewardAdRequest;

	public void reloadAd(Activity pActivity) {
		return;
	}

	@Override
	public void showAd(Activity pActivity, String advType) {
		// "inst" returns with no show and no callback. Every other type, including unknown ones,
		// goes to showVideoAd.
		if(advType.equals("inst")) {
			return;
		}	
		
		showVideoAd(pActivity);
	}
	
	public void setBannerLayoutGravity(int gravity) {
		return;
	}

	public void showBanner(Activity pActivity) {
		return;
	}

	public void hideBanner(Activity pActivity) {
		return ;
	}	

	public void reloadBanner(Activity pActivity) {
		return ;
	}

	/**
	 * 显示插屏广告
	 */
	public void showInstAd(final Activity pActivity) {
        // Before initialization the failure is reported synchronously on the calling thread, not
        // posted to the UI thread.
        if (!isComponentsInitialized) {
            if (videoListener != null) {
                videoListener.onShowFailed("fail", "not ready");
            }

            return;
        }

		// Showing is posted to the UI thread. It uses currentActivity from initComponents, not the
		// pActivity argument, which only supplies runOnUiThread. If the ad is not ready, the show
		// fails.
		pActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WindRewardedVideoAd myRewardVideoAd = WindRewardedVideoAd.sharedInstance( );
				try {
					if(myRewardVideoAd.isReady( getInstSceneID( getPluginName( ) ) )) {
						myRewardVideoAd.show( currentActivity, fullscreedAdRequest);
					} else if(videoListener != null) {
						videoListener.onShowFailed("fail", "not ready");
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();

					if(videoListener != null) {
						videoListener.onShowFailed("fail", "sigmob play failed.");
					}
				}
			}
		});
	}

	@Override
	public void showVideoAd(final Activity pActivity) {
		if(!isComponentsInitialized) {
			if (videoListener != null) {
				videoListener.onShowFailed("fail", "not ready");
			}

			return;
		}

		pActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WindRewardedVideoAd myRewardVideoAd = WindRewardedVideoAd.sharedInstance( );

				try {
					if(myRewardVideoAd.isReady( getVideoSceneID( getPluginName( ) ) )) {
						// Shows on currentActivity from initComponents, not pActivity. The start,
						// click and close of this playback arrive through the listener registered
						// in preloadAd.
						myRewardVideoAd.show(currentActivity,rewardAdRequest);
					} else if(videoListener != null) {
						videoListener.onShowFailed("fail", "not ready");
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					if(videoListener != null) {
						videoListener.onShowFailed("fail", "sigmob play failed.");				
					}
				}
			}
		});
	}

	
	public void setBannerListener(IGameworksADBannerListener pListener)	{
		return;
	}

	/**
	 * 注册广告的各类回调
	 */
	public void setAdListener(IGameworksADShowListener pListener)	{
		// This listener receives show success, click, close and show failure for both placements.
		// Each call replaces the previous one.
		videoListener = pListener;
	}
	
	public void setAdRewardListener(IGameworksADRewardListener pListener) {
		// Called on every close: success only when windRewardInfo reports a complete view,
		// otherwise failure. This includes interstitial closes.
		rewardListener = pListener;
	}

	public void setAdEventTrackListener(IGameworksAdEventTrackListener pListener)	{
		return;
	}
	
	public void enableTestMode()	{
		isDebugModel = true;
	}

	public void onActivityStart(Activity pActivity)	{
		return;
	}

	public void onActivityStop(Activity pActivity)	{
		return;
	}

	public void onActivityPause(Activity pActivity)	{
		return;
	}

	public void onActivityResume(Activity pActivity)	{
		return;
	}

	public void onActivityDestroy(Activity pActivity)	{
		return;
	}
}

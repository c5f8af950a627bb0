/*
 * Contract every Gameworks ad plug-in implements: identity, availability and priority queries, ad
 * and banner display, listener setters, and activity lifecycle hooks. As ExampleGame uses it,
 * listeners are set first, then initComponents, then preloadAd, and showAd is called once
 * isVideoAdAvaliable reports true.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;

/**
 * What the Gameworks core drives on every ad plug-in it loads by name.
 */
public interface IGameworksADTemplate
{
    String getPluginName();

    String getVersionCode();

    boolean isInstAdAvaliable();

    boolean isVideoAdAvaliable();

    boolean isBannerAdAvaliable();

    // adtype is "inst", "video" or "banner"
    int getPriority(String adtype);

    void initComponents(Activity pActivity);

    void preloadAd(Activity pActivity, IGameworksADPreloadListener pListener);

    void reloadAd(Activity pActivity);

    /**
     * adType uses the same "inst", "video" or "banner" strings as getPriority; results come back
     * through the listeners set earlier.
     */
    void showAd(Activity pActivity, String adType);

    void setBannerLayoutGravity(int gravity);

    void showBanner(Activity pActivity);

    void hideBanner(Activity pActivity);

    void reloadBanner(Activity pActivity);

    void showInstAd(Activity pActivity);

    void showVideoAd(Activity pActivity);

    void setBannerListener(IGameworksADBannerListener pListener);

    void setAdListener(IGameworksADShowListener pListener);

    void setAdRewardListener(IGameworksADRewardListener pListener);

    void setAdEventTrackListener(IGameworksAdEventTrackListener pListener);

    void enableTestMode();

    void onActivityStart(Activity pActivity);

    void onActivityStop(Activity pActivity);

    void onActivityPause(Activity pActivity);

    void onActivityResume(Activity pActivity);

    void onActivityDestroy(Activity pActivity);
}

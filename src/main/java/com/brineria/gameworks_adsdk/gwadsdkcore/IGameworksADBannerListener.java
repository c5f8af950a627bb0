/*
 * Callbacks a plug-in uses to report a banner's error or close.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADBannerListener
{
    void onBannerError(String message);

    void onBannerClose(String pluginName);
}

/*
 * Callbacks reporting a plug-in's preload outcome and which ad kind, video or inst, finished
 * loading.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADPreloadListener
{
    void onPreloadSuccess(String pluginName);

    void onPreloadFailed(String pluginName, String message);

    void onVideoADLoaded(String pluginName);

    void onInstADLoaded(String pluginName);
}

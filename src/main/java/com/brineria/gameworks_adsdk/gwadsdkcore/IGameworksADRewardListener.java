/*
 * Callbacks telling whether a plug-in's rewarded ad granted the reward.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADRewardListener
{
    void onADRewardSuccess(String pluginName);

    void onADRewardFailed(String pluginName, String message);
}

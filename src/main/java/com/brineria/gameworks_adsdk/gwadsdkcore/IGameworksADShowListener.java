/*
 * Callbacks reporting a shown ad: shown or failed, then click, close and completion.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADShowListener
{
    void onShowSuccess(String pluginName);

    void onShowFailed(String pluginName, String message);

    void onADClick(String pluginName);

    void onADClose(String pluginName);

    void onADComplete(String pluginName);
}

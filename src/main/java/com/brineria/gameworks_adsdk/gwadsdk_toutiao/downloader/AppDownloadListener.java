package com.brineria.gameworks_adsdk.gwadsdk_toutiao.downloader;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

/**
 * Download listener the plug-in hands to every Bytedance ad; it holds the game's activity until
 * clear() lets it go.
 */
public class AppDownloadListener implements TTAppDownloadListener
{
    private Activity mActivity;

    public AppDownloadListener(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * After clear() the listener no longer references the activity; mActivity stays null from then
     * on.
     */
    public void clear()
    {
        mActivity = null;
    }
}

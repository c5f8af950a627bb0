/*
 * Base class for ad plug-ins that turns a plugin name into settings keys and reads them through
 * GWADLocalData. Missing IDs come back as an empty string, and priorities fall back to the
 * caller's default. RunDelayAction posts work to the main thread.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.os.Handler;
import android.os.Looper;

import com.brineria.gameworks_adsdk.data.GWADLocalData;

/**
 * Settings lookup and main-thread scheduling shared by the ad plug-ins. Settings are read from
 * GWADLocalData under "<plugin>.appid", "<plugin>.<inst|video|banner>.id" and
 * "<plugin>.<inst|video|banner>.priority".
 */
public abstract class BaseGameworksAdTemplate
{
    protected String getAppid(String pluginName)
    {
        return GWADLocalData.GetInstance().readProperty(pluginName + ".appid", "");
    }

    protected String getInstSceneID(String pluginName)
    {
        return GWADLocalData.GetInstance().readProperty(pluginName + ".inst.id", "");
    }

    protected String getVideoSceneID(String pluginName)
    {
        return GWADLocalData.GetInstance().readProperty(pluginName + ".video.id", "");
    }

    protected String getBannerSceneID(String pluginName)
    {
        return GWADLocalData.GetInstance().readProperty(pluginName + ".banner.id", "");
    }

    protected int getInstAdPriority(String pluginName, int defaultPriority)
    {
        return readPriority(pluginName + ".inst.priority", defaultPriority);
    }

    protected int getVideoAdPriority(String pluginName, int defaultPriority)
    {
        return readPriority(pluginName + ".video.priority", defaultPriority);
    }

    protected int getBannerAdPriority(String pluginName, int defaultPriority)
    {
        return readPriority(pluginName + ".banner.priority", defaultPriority);
    }

    // A missing or non-integer setting gives the caller's default
    private static int readPriority(String key, int defaultPriority)
    {
        try
        {
            // trim lets " 3 " parse as 3; a missing key gives "", which fails to parse, so for
            // example an absent "toutiao.video.priority" returns defaultPriority.
            return Integer.parseInt(GWADLocalData.GetInstance().readProperty(key, "").trim());
        }
        catch (NumberFormatException e)
        {
            return defaultPriority;
        }
    }

    protected void RunDelayAction(long delayMillis, Runnable action)
    {
        // A fresh Handler on the main looper runs the action on the main thread after the delay,
        // even when called from another thread; the handler is not kept, so the post cannot be
        // cancelled here.
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMillis);
    }
}

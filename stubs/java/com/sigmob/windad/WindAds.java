// Stand-in for the Sigmob ad SDK (ad service): the SDK entry point the game starts once.
package com.sigmob.windad;

import android.content.Context;
import android.text.TextUtils;

public class WindAds
{
    private static final WindAds sInstance = new WindAds();

    private boolean mStarted;

    public static WindAds sharedAds()
    {
        return sInstance;
    }

    // The stand-in keeps no verbose log and no consent-gated data, so these change nothing.
    public void setDebugEnable(boolean debug)
    {
    }

    public void setUserGDPRConsentStatus(WindConsentStatus status)
    {
    }

    // Starts only with both an app id and an app key.
    public boolean startWithOptions(Context context, WindAdOptions options)
    {
        mStarted = !TextUtils.isEmpty(options.mAppId) && !TextUtils.isEmpty(options.mAppKey);
        return mStarted;
    }

    // Ads load only after a successful start.
    public boolean isStarted()
    {
        return mStarted;
    }
}

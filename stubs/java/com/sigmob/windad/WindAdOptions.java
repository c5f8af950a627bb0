// Stand-in for the Sigmob ad SDK (ad service): the app's credentials passed at start.
package com.sigmob.windad;

public class WindAdOptions
{
    final String mAppId;
    final String mAppKey;

    public WindAdOptions(String appId, String appKey)
    {
        mAppId = appId;
        mAppKey = appKey;
    }
}

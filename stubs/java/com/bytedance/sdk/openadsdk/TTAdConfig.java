// Stand-in for the Bytedance ad SDK (ad service): the app's SDK settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig
{
    final String mAppId;

    private TTAdConfig(String appId)
    {
        mAppId = appId;
    }

    // Only the app id matters to the stand-in; the other settings are accepted and dropped.
    public static class Builder
    {
        private String mAppId;

        public Builder appId(String appId)
        {
            mAppId = appId;
            return this;
        }

        public Builder useTextureView(boolean useTextureView)
        {
            return this;
        }

        public Builder appName(String appName)
        {
            return this;
        }

        public Builder titleBarTheme(int theme)
        {
            return this;
        }

        public Builder allowShowNotify(boolean allow)
        {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow)
        {
            return this;
        }

        public Builder debug(boolean debug)
        {
            return this;
        }

        public Builder directDownloadNetworkType(int networkType)
        {
            return this;
        }

        public Builder supportMultiProcess(boolean support)
        {
            return this;
        }

        public Builder httpStack(TTHttpStack httpStack)
        {
            return this;
        }

        public TTAdConfig build()
        {
            return new TTAdConfig(mAppId);
        }
    }
}

// Stand-in for the Bytedance ad SDK (ad service): the type of an app's listener for ad-triggered downloads.
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener
{
}

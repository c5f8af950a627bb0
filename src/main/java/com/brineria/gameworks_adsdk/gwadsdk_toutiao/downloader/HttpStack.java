package com.brineria.gameworks_adsdk.gwadsdk_toutiao.downloader;

import com.bytedance.sdk.openadsdk.TTHttpStack;

/**
 * The plug-in's network stack, handed to the SDK through TTAdConfig.Builder.httpStack.
 */
public class HttpStack implements TTHttpStack
{
}

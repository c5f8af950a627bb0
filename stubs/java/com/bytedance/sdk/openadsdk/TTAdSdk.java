// Stand-in for the Bytedance ad SDK (ad service): SDK start, plus the outcomes a test or example sets for it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TTAdSdk
{
    // Set by the test or example: code ids with an ad to serve, and whether a shown video is
    // watched to the end (unset: no fill, watched to the end).
    private static final Map<String, Boolean> sFill = new HashMap<>();
    private static final Map<String, Boolean> sCompleted = new HashMap<>();

    public static void setFill(String codeId, boolean fill)
    {
        sFill.put(codeId, fill);
    }

    public static void setCompleted(String codeId, boolean completed)
    {
        sCompleted.put(codeId, completed);
    }

    static boolean hasFill(String codeId)
    {
        return Boolean.TRUE.equals(sFill.get(codeId));
    }

    static boolean isCompleted(String codeId)
    {
        return !Boolean.FALSE.equals(sCompleted.get(codeId));
    }

    public static TTAdManager init(Context context, TTAdConfig config)
    {
        if (TextUtils.isEmpty(config.mAppId))
            throw new IllegalArgumentException("appId is empty");
        return new TTAdManager();
    }
}

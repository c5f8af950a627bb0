// Stand-in for the Bytedance ad SDK (ad service): loads ads per code id; fill is set through TTAdSdk.setFill.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class TTAdNative
{
    static final int ERROR_NO_FILL = 20001;

    private final Context mContext;

    TTAdNative(Context context)
    {
        mContext = context;
    }

    public interface NativeExpressAdListener
    {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener
    {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener
    {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!TTAdSdk.hasFill(adSlot.mCodeId))
                {
                    listener.onError(ERROR_NO_FILL, "no ad fill for " + adSlot.mCodeId);
                    return;
                }
                listener.onNativeExpressAdLoad(Collections.singletonList(
                        new TTNativeExpressAd(mContext, adSlot.mExpressWidth, adSlot.mExpressHeight)));
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!TTAdSdk.hasFill(adSlot.mCodeId))
                {
                    listener.onError(ERROR_NO_FILL, "no ad fill for " + adSlot.mCodeId);
                    return;
                }
                // In this stub the video counts as cached in the same task as the load, with no
                // download in between; the SDK reports caching only once the video has been
                // fetched.
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(adSlot.mCodeId));
                listener.onFullScreenVideoCached();
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!TTAdSdk.hasFill(adSlot.mCodeId))
                {
                    listener.onError(ERROR_NO_FILL, "no ad fill for " + adSlot.mCodeId);
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot.mCodeId, adSlot.mRewardAmount, adSlot.mRewardName));
                listener.onRewardVideoCached();
            }
        });
    }
}

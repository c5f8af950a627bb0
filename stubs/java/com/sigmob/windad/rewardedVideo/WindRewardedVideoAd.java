// Stand-in for the Sigmob ad SDK (ad service): the shared rewarded video ad; fill and how each view ends are set by the driver.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WindRewardedVideoAd
{
    private static final WindRewardedVideoAd sInstance = new WindRewardedVideoAd();

    // Set by the test or example: placements with an ad to serve, and whether a shown view is
    // watched to the end (unset: no fill, watched to the end).
    private static final Map<String, Boolean> sFill = new HashMap<>();
    private static final Map<String, Boolean> sCompleted = new HashMap<>();

    private final Set<String> mReady = new HashSet<>();
    private WindRewardedVideoAdListener mListener;

    public static void setFill(String placementId, boolean fill)
    {
        sFill.put(placementId, fill);
    }

    public static void setCompleted(String placementId, boolean completed)
    {
        sCompleted.put(placementId, completed);
    }

    // Drops the driver's settings and the loaded ads, for a test that starts anew.
    public static void reset()
    {
        sFill.clear();
        sCompleted.clear();
        sInstance.mReady.clear();
    }

    public static WindRewardedVideoAd sharedInstance()
    {
        return sInstance;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener)
    {
        mListener = listener;
    }

    public void loadAd(final WindVideoAdRequest request)
    {
        final String placementId = request.mPlacementId;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!WindAds.sharedAds().isStarted())
                {
                    if (mListener != null)
                        mListener.onVideoAdLoadError(WindAdError.NOT_STARTED, placementId);
                }
                else if (Boolean.TRUE.equals(sFill.get(placementId)))
                {
                    mReady.add(placementId);
                    if (mListener != null)
                    {
                        mListener.onVideoAdLoadSuccess(placementId);
                        mListener.onVideoAdPreLoadSuccess(placementId);
                    }
                }
                else
                {
                    if (mListener != null)
                        mListener.onVideoAdLoadError(WindAdError.NO_FILL, placementId);
                }
            }
        });
    }

    public boolean isReady(String placementId)
    {
        if (TextUtils.isEmpty(placementId))
            throw new IllegalArgumentException("placementId is empty");
        return mReady.contains(placementId);
    }

    // Plays the loaded ad once: start, then end if watched to the end, then close.
    public void show(Activity activity, WindVideoAdRequest request)
    {
        final String placementId = request.mPlacementId;
        final boolean ready = mReady.remove(placementId);
        final boolean completed = !Boolean.FALSE.equals(sCompleted.get(placementId));
        // The activity is ignored and no video plays, only the callbacks are sent; the Sigmob SDK
        // itself plays the video on screen.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mListener == null)
                    return;
                if (!ready)
                {
                    mListener.onVideoAdPlayError(WindAdError.NOT_READY, placementId);
                    return;
                }
                mListener.onVideoAdPlayStart(placementId);
                if (completed)
                    mListener.onVideoAdPlayEnd(placementId);
                mListener.onVideoAdClosed(new WindRewardInfo(completed), placementId);
            }
        });
    }
}

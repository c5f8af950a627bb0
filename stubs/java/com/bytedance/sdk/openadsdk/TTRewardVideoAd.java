// Stand-in for the Bytedance ad SDK (ad service): a loaded reward video; whether a view ends or is skipped is set through TTAdSdk.setCompleted.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd
{
    private final String mCodeId;
    private final int mRewardAmount;
    private final String mRewardName;
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(String codeId, int rewardAmount, String rewardName)
    {
        mCodeId = codeId;
        mRewardAmount = rewardAmount;
        mRewardName = rewardName;
    }

    public interface RewardAdInteractionListener
    {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener)
    {
        mListener = listener;
    }

    // The stand-in's ads offer no app download, so this listener is never called.
    public void setDownloadListener(TTAppDownloadListener listener)
    {
    }

    // Plays the video: shown, then completed with the reward verified or skipped, then closed.
    public void showRewardVideoAd(Activity activity)
    {
        final boolean completed = TTAdSdk.isCompleted(mCodeId);
        // The activity is ignored and no video plays, only the callbacks are sent; the SDK itself
        // plays the video on screen.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mListener == null)
                    return;
                mListener.onAdShow();
                if (completed)
                {
                    mListener.onVideoComplete();
                    mListener.onRewardVerify(true, mRewardAmount, mRewardName);
                }
                else
                {
                    mListener.onSkippedVideo();
                }
                mListener.onAdClose();
            }
        });
    }
}

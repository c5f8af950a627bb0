// Stand-in for the Bytedance ad SDK (ad service): a loaded full-screen video; whether a view ends or is skipped is set through TTAdSdk.setCompleted.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTFullScreenVideoAd
{
    private final String mCodeId;
    private FullScreenVideoAdInteractionListener mListener;

    TTFullScreenVideoAd(String codeId)
    {
        mCodeId = codeId;
    }

    public interface FullScreenVideoAdInteractionListener
    {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener)
    {
        mListener = listener;
    }

    // The stand-in's ads offer no app download, so this listener is never called.
    public void setDownloadListener(TTAppDownloadListener listener)
    {
    }

    // Plays the video: shown, then completed or skipped, then closed.
    public void showFullScreenVideoAd(Activity activity)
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
                    mListener.onVideoComplete();
                else
                    mListener.onSkippedVideo();
                mListener.onAdClose();
            }
        });
    }
}

// Stand-in for the Bytedance ad SDK (ad service): a loaded banner that renders into a view; the user's dislike choice is made by the test or example through selectDislike.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd
{
    // The banner last rendered and not yet destroyed: the one the user sees.
    private static TTNativeExpressAd sShown;

    private final Context mContext;
    private final float mWidthDp;
    private final float mHeightDp;
    private ExpressAdInteractionListener mListener;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;
    private boolean mDestroyed;

    TTNativeExpressAd(Context context, float widthDp, float heightDp)
    {
        mContext = context;
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }

    public interface ExpressAdInteractionListener
    {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    // The user picks a dislike reason on the banner on screen; reported on the main looper.
    public static void selectDislike(final int position, final String value)
    {
        final TTNativeExpressAd ad = sShown;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (ad != null && ad.mDislikeCallback != null)
                    ad.mDislikeCallback.onSelected(position, value);
            }
        });
    }

    // The stand-in serves a single creative, so there is nothing to rotate.
    public void setSlideIntervalTime(int intervalMillis)
    {
    }

    // The stand-in's ads offer no app download, so this listener is never called.
    public void setDownloadListener(TTAppDownloadListener listener)
    {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener)
    {
        mListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback)
    {
        mDislikeCallback = callback;
    }

    // Makes the banner view at the accepted express size and reports it on the main looper.
    public void render()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDestroyed)
                    return;
                float density = mContext.getResources().getDisplayMetrics().density;
                // An empty View stands in for the banner; the SDK itself renders the ad creative
                // into its view.
                View view = new View(mContext);
                view.setLayoutParams(new ViewGroup.LayoutParams((int) (mWidthDp * density), (int) (mHeightDp * density)));
                sShown = TTNativeExpressAd.this;
                if (mListener != null)
                    mListener.onRenderSuccess(view, mWidthDp, mHeightDp);
            }
        });
    }

    public void destroy()
    {
        mDestroyed = true;
        mListener = null;
        mDislikeCallback = null;
        if (sShown == this)
            sShown = null;
    }
}

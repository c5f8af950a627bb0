/*
 * Lazily created singleton that adds banner views to an activity's content root and removes them
 * again.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Places banner views on the activity's content root (android.R.id.content).
 */
public class GWADBannerManager
{
    private static GWADBannerManager instance;

    public static synchronized GWADBannerManager GetInstance()
    {
        if (instance == null)
            instance = new GWADBannerManager();
        return instance;
    }

    public void addViewToRoot(Activity activity, View view, FrameLayout.LayoutParams params)
    {
        // The root is looked up on each call, so removal must use the same activity the view was
        // added to, or that activity's root is left unchanged.
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(view, params);
    }

    public void removeViewFromRoot(Activity activity, View view)
    {
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.removeView(view);
    }
}

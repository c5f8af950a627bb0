/*
 * Passes Activity lifecycle events to one listener for as long as the view is attached to a
 * window. Attaching finds the Activity behind the view's context by unwrapping ContextWrappers and
 * registers the view with that Activity's Application. Detaching unregisters the view and drops
 * the Activity. The Application reports resume, pause and destroy for every Activity in the app,
 * so each callback compares the Activity it receives with the stored one before calling the
 * listener. The listener is read on every callback, so it may be set before or after attach, and a
 * null listener silently drops events.
 */
package com.evsanor.monetize.common.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.evsanor.monetize.common.Logger;

/**
 * An empty view that reports the host Activity's resume, pause and destroy to its listener while
 * it is attached to a window.
 */
public class LifecycleView extends View implements Application.ActivityLifecycleCallbacks {
    private LifecycleListener listener;
    /**
     * Non-null only between an attach that found an Activity and the next detach.
     */
    private Activity activity;

    public LifecycleView(Context context) {
        super(context);
    }

    public LifecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifecycleListener(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When no Activity is found, nothing is registered and the listener never fires for this
        // attach.
        activity = findActivity(getContext());
        if (activity != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        } else {
            Logger.error("LifecycleView is not hosted by an Activity");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only unregisters: the dialog's own dismiss is not reported as a destroy.
        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            // Cleared so that a second detach without a new attach skips the unregister.
            activity = null;
        }
        super.onDetachedFromWindow();
    }

    // Dialog contexts are ContextThemeWrappers around the Activity.
    private static Activity findActivity(Context context) {
        // Example: a ContextThemeWrapper around an Activity is not itself an Activity, so one
        // getBaseContext step yields the Activity. An Application context ends the loop with null
        // once its base is no longer a ContextWrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == this.activity && listener != null) {
            listener.onShown();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == this.activity && listener != null) {
            listener.onPaused();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == this.activity && listener != null) {
            listener.onDestroyed();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public interface LifecycleListener {
        void onShown();

        void onPaused();

        void onDestroyed();
    }
}

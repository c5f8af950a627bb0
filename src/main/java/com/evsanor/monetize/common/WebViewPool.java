/*
 * Shared stack of spare JavaScriptBridgeWebViews. Each view is built around a
 * MutableContextWrapper so its base context can be switched when it is taken for display.
 */
package com.evsanor.monetize.common;

import android.content.Context;
import android.content.MutableContextWrapper;

import com.evsanor.monetize.common.widget.JavaScriptBridgeWebView;

import java.util.Stack;

public enum WebViewPool {
    INSTANCE;

    public static final Stack<JavaScriptBridgeWebView> pool = new Stack<>();

    public static JavaScriptBridgeWebView createWebView(Context context) {
        return new JavaScriptBridgeWebView(new MutableContextWrapper(context));
    }
}

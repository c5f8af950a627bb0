package com.evsanor.monetize.common.widget;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the ad's overlay and end page. JavaScript is on and window.open reaches
 * WebChromeClient.onCreateWindow. Pages are loaded with a file:/// base URL, so file access is on.
 */
public class JavaScriptBridgeWebView extends WebView {

    public JavaScriptBridgeWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Together these let window.open reach onCreateWindow. Without multiple-window support the
        // page would load in this same view.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setAllowFileAccess(true);
    }
}

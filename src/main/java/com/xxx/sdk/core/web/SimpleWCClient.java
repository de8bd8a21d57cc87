/*
 * Routes JavaScript alert() calls from a WebView to an optional listener, and confirms them
 * automatically when none is set.
 */
package com.xxx.sdk.core.web;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SimpleWCClient extends WebChromeClient {
    private static final String TAG = "SimpleWCClient";

    private IJsAlertListener listener;
    public SimpleWCClient(IJsAlertListener listener) {
        this.listener = listener;
    }

    @Override public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.d(TAG, "on js alert:" + message);
        if(listener != null) {
            listener.onJsAlert(message, result);
        } else {
            result.confirm();
        }
        // Returning true marks the alert as handled, so WebView shows no dialog of its own and the
        // listener must resolve result.
        return true;
    }
}

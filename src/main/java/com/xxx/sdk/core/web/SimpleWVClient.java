/*
 * Forwards page start and finish events from a WebView to an optional IWebPageListener. Load
 * errors are only logged and are not passed to the listener. Navigation to new URLs is left to the
 * WebView itself.
 */
package com.xxx.sdk.core.web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xxx.sdk.core.log.Log;

public class SimpleWVClient extends WebViewClient {
    private static final String TAG = "SimpleWVClient";
    private IWebPageListener listener;
    public SimpleWVClient(IWebPageListener listener) {
        this.listener = listener;
    }

    @Override public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(TAG, "----->onPageFinished");
        if(listener != null) {
            listener.onPageFinished();
        }
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d(TAG, "----->onPageStarted:" + url);
        if(listener != null) {
            // The listener receives no URL; the URL only goes to the log.
            listener.onPageStarted();
        }
    }

    // 页面加载错误回调
    @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.d(TAG, "----->onReceivedError." + errorCode +";msg:"+description+";url:"+failingUrl);
    }

    // 是否要重定向到新的URL
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load each navigated URL in place instead of the app
        // handling it.
        return false;
    }
}

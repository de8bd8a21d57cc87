/*
 * Turns each WebView download into an ACTION_VIEW intent for the URL, started from the given
 * activity; user agent, MIME type and size are ignored.
 */
package com.xxx.sdk.core.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.xxx.sdk.core.log.Log;

/**
 * Hands a download started in the page to a viewer outside the WebView.
 */
public class SimpleWVDownloadListener implements DownloadListener {
    private Activity activity;

    public SimpleWVDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        Log.d("XSDK", "download:" + url);
        // When no app can view the URL, startActivity throws ActivityNotFoundException, which is
        // not caught here.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

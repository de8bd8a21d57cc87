/*
 * Receives a page's JavaScript alert text together with the JsResult that must be confirmed or
 * cancelled to release the page.
 */
package com.xxx.sdk.core.web;

import android.webkit.JsResult;

public interface IJsAlertListener {
    void onJsAlert(String message, JsResult result);
}

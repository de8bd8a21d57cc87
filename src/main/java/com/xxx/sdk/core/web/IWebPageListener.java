/*
 * Notified when a web page starts and when it finishes loading.
 */
package com.xxx.sdk.core.web;

public interface IWebPageListener {
    void onPageFinished();

    void onPageStarted();
}

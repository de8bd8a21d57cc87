/*
 * Forwards the application's creation and termination to the XPlatform singleton, passing the
 * application itself on creation.
 */
package com.xxx.sdk;

import android.app.Application;

/**
 * 示例游戏的Application，在创建和销毁时通知SDK
 */
public class XApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        XPlatform.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        // The SDK is told before the framework's own teardown runs.
        XPlatform.getInstance().onApplicationTerminate();
        super.onTerminate();
    }
}

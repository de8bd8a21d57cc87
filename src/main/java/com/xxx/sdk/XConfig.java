/*
 * Holds the app's id, key and orientation code exactly as given, with nothing checked in the
 * constructor.
 */
package com.xxx.sdk;

import android.text.TextUtils;

/**
 * 游戏接入参数：appId、appKey和屏幕方向(1为横屏)
 */
public class XConfig {
    private String appId;
    private String appKey;
    private int orientation;

    public XConfig(String appId, String appKey, int orientation) {
        this.appId = appId;
        this.appKey = appKey;
        this.orientation = orientation;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Only the code 1 means landscape; any other value, 0 included, reads as not landscape.
     */
    public boolean isLandscape() {
        return orientation == 1;
    }

    /**
     * True when either the id or the key is null or empty.
     */
    public boolean initFail() {
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey);
    }
}

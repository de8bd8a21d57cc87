/*
 * Holds SDK settings from two sources: the base URL, pay plugin version and game config supplied
 * at construction, and values parsed from a server JSON reply by fromServerJson. The expected
 * order is to construct, then call fromServerJson, then check initFail before use. initFail
 * decides whether the required local and server values are all present. toPayJSON repackages the
 * payment-related fields under the key names the pay side reads.
 */
package com.xxx.sdk.data;

import android.text.TextUtils;
import android.util.Log;

import com.xxx.sdk.XConfig;

import java.util.Properties;

import org.json.JSONObject;

public class SdkConfig {
    private String baseUrl;
    private String findpwdCfg;
    private String weixinAppID;
    private String weixinReferUrl;
    private String weixinParterID;
    private boolean alipayTestMode;
    private boolean unionTestMode;
    private int payPluginVersion = 0;
    private boolean realNameCheckEnabled;

    private XConfig gameCfg;
    private String smsKey;
    private String smsSecret;
    private String weixinApiKey;
    private String qq;
    private boolean weixinPayOpenState;
    private boolean alipayPayOpenState;
    private boolean unionPayOpenState;

    private String exitImgUrl;
    private String exitUrl;
    private boolean wxH5;
    private String xcoinName;
    private boolean xcoinOpenState;

    /**
     * BASE_URL may come back null if absent, which initFail then reports. PAY_PLUGIN_VERSION must
     * be present and a decimal integer, otherwise Integer.valueOf throws NumberFormatException and
     * construction fails.
     */
    public SdkConfig(XConfig cfg, Properties props) {
        this.baseUrl = props.getProperty("BASE_URL");
        this.gameCfg = cfg;
        payPluginVersion = Integer.valueOf(props.getProperty("PAY_PLUGIN_VERSION"));
    }

    /**
     * Overwrites the server fields in place and returns this for chaining. Missing keys become
     * empty strings or false through optString and optBoolean, so a second call replaces earlier
     * values rather than merging with them.
     */
    public SdkConfig fromServerJson(JSONObject params) {
        if (params == null) {
            Log.e("XSDK", "init params is null.");
            // No field changes here; on a first call the server fields stay null and initFail
            // returns true.
            return this;
        }
        String website = params.optString("website");
        String phoneNum = params.optString("phoneNum");
        qq = params.optString("qq");
        // Example: website "w.com", phoneNum "123" and qq "456" give "w.com;123;456"; with all
        // three keys missing the result is ";;", never empty.
        findpwdCfg = website + ";" + phoneNum + ";" + qq;
        smsKey = params.optString("smsKey");
        smsSecret = params.optString("smsSecret");
        weixinAppID = params.optString("weixinAppID");
        weixinParterID = params.optString("weixinParterID");
        weixinApiKey = params.optString("weixinApiKey");
        weixinReferUrl = params.optString("weixinReferUrl");
        wxH5 = params.optBoolean("weixinH5", false);

        alipayTestMode = params.optBoolean("alipayTestMode");
        unionTestMode = params.optBoolean("unionTestMode");

        exitImgUrl = params.optString("exitImgUrl");
        exitUrl = params.optString("exitUrl");

        // Only a value that reads as the string "1" opens a channel. A numeric 1 also becomes "1"
        // through optString, while "true" or "0" leave the channel closed.
        weixinPayOpenState = "1".equals(params.optString("weixinPayOpenState"));
        alipayPayOpenState = "1".equals(params.optString("alipayPayOpenState"));
        unionPayOpenState = "1".equals(params.optString("unionPayOpenState"));
        xcoinOpenState = "1".equals(params.optString("xcoinOpenState"));
        // Unlike the other flags, real-name checking defaults to enabled when the key is absent.
        realNameCheckEnabled = params.optBoolean("realNameCheckEnabled", true);

        // The fallback name applies only when the key is absent.
        xcoinName = params.optString("xcoinName", "X币");
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getExitImgUrl() {
        return exitImgUrl;
    }

    public String getExitUrl() {
        return exitUrl;
    }

    public String getFindpwdCfg() {
        return findpwdCfg;
    }

    public XConfig getGameCfg() {
        return gameCfg;
    }

    public int getPayPluginVersion() {
        return payPluginVersion;
    }

    public String getQQ() {
        return  qq;
    }

    public String getSmsKey() {
        return smsKey;
    }

    public String getSmsSecret() {
        return smsSecret;
    }

    public String getWeixinApiKey() {
        return weixinApiKey;
    }

    public String getWeixinAppID() {
        return weixinAppID;
    }

    public String getWeixinParterID() {
        return weixinParterID;
    }

    public String getWeixinReferUrl() {
        return weixinReferUrl;
    }

    public String getXcoinName() {
        return xcoinName;
    }

    public boolean initFail() {
        // Checks run in three steps: base URL and game config first, then the password-recovery
        // and SMS values, then the three WeChat credentials. Any empty value means failure.
        // Because findpwdCfg always contains its separators once parsed, its check only trips when
        // fromServerJson never ran with non-null params.
        if (TextUtils.isEmpty(this.baseUrl) || gameCfg == null || gameCfg.initFail()) {
            return true;
        }
        if(TextUtils.isEmpty(this.findpwdCfg)
                || TextUtils.isEmpty(this.smsKey) || TextUtils.isEmpty(this.smsSecret)) return true;

        if(TextUtils.isEmpty(this.weixinAppID) || TextUtils.isEmpty(this.weixinParterID)
                || TextUtils.isEmpty(this.weixinApiKey)) return true;

        return false;
    }

    public boolean isAlipayPayOpenState() {
        return alipayPayOpenState;
    }

    public boolean isAlipayTestMode() {
        return alipayTestMode;
    }

    public boolean isRealNameCheckEnabled() {
        return realNameCheckEnabled;
    }

    public boolean isUnionPayOpenState() {
        return unionPayOpenState;
    }

    public boolean isUnionTestMode() {
        return unionTestMode;
    }

    public boolean isWeixinPayOpenState() {
        return weixinPayOpenState;
    }

    public boolean isWxH5() {
        return wxH5;
    }

    public boolean isXcoinOpenState() {
        return xcoinOpenState;
    }

    /**
     * Replaces the server value until the next fromServerJson call overwrites it.
     */
    public void setWeixinReferUrl(String weixinReferUrl) {
        this.weixinReferUrl = weixinReferUrl;
    }

    public JSONObject toPayJSON() {
        JSONObject params = new JSONObject();
        try {
            // If gameCfg is null this throws NullPointerException, which the catch below swallows,
            // so an empty object is returned. A failure on a later put returns the keys added so
            // far.
            params.put("appID", gameCfg.getAppId());
            params.put("appKey", gameCfg.getAppKey());
            params.put("isAliSandbox", alipayTestMode);
            params.put("isUnionTestMode", unionTestMode);
            // Keys are renamed for the pay side: for example, weixinAppID goes out as "wxAppID"
            // and qq as "contractQQ".
            params.put("wxAppID", weixinAppID);
            params.put("wxParterID", weixinParterID);
            params.put("wxApiKey", weixinApiKey);
            params.put("contractQQ", qq);
            params.put("wxReferUrl", weixinReferUrl);
            params.put("wxH5", wxH5);
            params.put("weixinPayOpenState", weixinPayOpenState);
            params.put("alipayPayOpenState", alipayPayOpenState);
            params.put("unionPayOpenState", unionPayOpenState);
            params.put("xcoinOpenState", xcoinOpenState);
            params.put("xcoinName", xcoinName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

}

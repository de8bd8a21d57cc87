package com.xxx.sdk.constants;

import com.xxx.sdk.service.SdkManager;

/**
 * The constants for the sdk.
 */

public class Constants {
	/** the tag of this local log */
	public static final String TAG = "XSDK";
	
	/** The functions for the XXX center */
	public static final String FUNC_INIT = "/user/init";
	/**
	 * Every path here is relative to the configured base URL and is turned into a full address
	 * through getURL.
	 */
	public static final String FUNC_VERIFY = "/user/check";
	public static final String FUNC_LOGIN = "/user/login";
	public static final String FUNC_LOGIN_TOKEN = "/user/tokenLogin";
	public static final String FUNC_SUBMIT = "/user/submit";
	public static final String FUNC_GET_ORDER = "/order/create";
	public static final String FUNC_REGISTER = "/user/register";
	public static final String FUNC_REGISTERONEKEY = "/user/registeronekey";
	public static final String FUNC_FORGET_PWD = "/user/forget";
	public static final String FUNC_GIFT_CENTER = "/m_gift.html";
	public static final String FUNC_REALNAME_AUTH = "/user/real";
	public static final String FUNC_BINDPHONE = "/user/bind";
	public static final String FUNC_USER_CENTER = "/m_usercenter.html";
	public static final String FUNC_SMS = "/user/sms";
	
	/**
	 * The pay plugin constants
	 */
	public static final String PAY_PLUGIN_PNAME = "com.pbnet.lrrj.app";
	public static final String PAY_PLUGIN_APKNAME = "XSDKPayPlugin.apk";
	public static final String PAY_PLUGIN_INSTALL_PATH = "/paytend_wx/pay_apk";
	public static final String PAY_PLUGIN_ACTIVITY = "com.xxx.sdk.plugin.activities.SimplePayActivity";
	public static final String PAY_PLUGIN_WEBACTIVITY = "com.xxx.sdk.plugin.activities.PayForWebActivity";
	
	/*
	 * The Local shared preference keys
	 */
	/** The key for fast login username */
	public static final String SKEY_FAST_USERNAME = "plocal_f_username";
	/** The key for fast login password */
	public static final String SKEY_FAST_PASSWORD = "plocal_f_password";
	/** The key for nomal login username (Including manual mode) */
	public static final String SKEY_USER = "plocal_users";
	
	/**
	 * Tells whether a payment was started from the app (1) or from a web page (2).
	 */
	public static final int PAY_SOURCE_APP = 1;
	public static final int PAY_SOURCE_WEB = 2;
	
	
	//------------------------网络请求模块---------
	public static String getURL(String suf){
		// Plain concatenation with no separator handling: the paths above already start with "/",
		// so a base URL ending in "/api" gives "/api/user/login". It also needs the SDK config
		// loaded before the first call.
		return SdkManager.getInstance().getSdkConfig().getBaseUrl()+suf;
	}

}

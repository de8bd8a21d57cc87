/*
 * Shows a portrait WebView user-center page, set up the same way as the gift center. Its
 * "platform" bridge also lets page script log out, request an SMS code and start a coin purchase.
 * payForCoin parses a comma-separated string and hands the values to the private pay method. That
 * method requires a logged-in user, sets a pay listener on SdkManager and submits the order
 * straight to PayPlugin with the web pay source. reqUserData pushes the app ID, user ID and token
 * into the page by loading a generated JavaScript URL.
 */
package com.xxx.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.web.IJsAlertListener;
import com.xxx.sdk.core.web.IWebPageListener;
import com.xxx.sdk.core.web.SimpleWCClient;
import com.xxx.sdk.core.web.SimpleWVClient;
import com.xxx.sdk.core.web.SimpleWVDownloadListener;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalRequestFactory;

/**
 * 用户中心界面
 */
public class UserCenterActivity extends Activity {


    /**
     * Title and URL both come from the intent extras read in onCreate.
     */
    private String title;

    private String url;

    /**
     * Set in initWebView and used by the back handler and by reqUserData, so both rely on
     * initWebView having run.
     */
    private WebView webview;

    private void finishPage() {
        this.finish();
    }

    /**
     * 初始化头部
     */
    private void initTitle() {
        RelativeLayout titleBar = (RelativeLayout) ResourceUtils.getView(this, "R.id.x_u_titlebar");
        titleBar.setVisibility(View.VISIBLE);
        // 显示标题
        TextView titleTV = (TextView) ResourceUtils.getView(this, "R.id.x_u_title");
        titleTV.setText(title);

        // 返回键
        final LinearLayout backLL = (LinearLayout) ResourceUtils.getView(this, "R.id.x_u_back");
        final LinearLayout backGameLL = (LinearLayout) ResourceUtils.getView(this, "R.id.x_u_backgame");

        backLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same back behaviour as the gift center: history first, then close. Back-to-game
                // closes directly.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else
                    finishPage();
            }
        });

        // 返回游戏
        backGameLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });

    }

    /**
     * 初始化WEBVIEW
     */
    private void initWebView() {
        webview = (WebView) ResourceUtils.getView(this, "R.id.x_u_webaccount");
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDomStorageEnabled(false);
        // Exposes JsCallInterface to page script as platform. Only its methods marked
        // @JavascriptInterface can be called from the page.
        webview.addJavascriptInterface(new JsCallInterface(), "platform");
        // The progress overlay follows page loads: shown on start, hidden on finish.
        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            @Override
            public void onPageFinished() {
                SdkManager.getInstance().hideProgress();
            }

            @Override
            public void onPageStarted() {
                SdkManager.getInstance().showProgress(UserCenterActivity.this, false);
            }
        }));
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            @Override
            public void onJsAlert(String message, JsResult result) {
                ResourceUtils.showTipStr(UserCenterActivity.this, message);
                result.confirm();
            }
        }));

        //webview文件下载监听
        webview.setDownloadListener(new SimpleWVDownloadListener(this));
        // Loaded last, after the clients and the bridge are attached.
        webview.loadUrl(url);
    }

    // 请求用户信息
    public void reqUserData() {
        // The app ID is read from SdkManager's config.
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();

        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        // With no logged-in user, nothing is sent to the page.
        if (user == null) {
            Log.d("XSDK", "curr user is not logined. user is null");
            return;
        }
        String userId = user.getId();
        String token = user.getToken();
        // Calls the page's reqUserData function with the app ID, user ID and token, by loading a
        // JavaScript URL built by GUtils.
        webview.loadUrl(GUtils.generateJsMethodUrl("reqUserData", appId, userId, token));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.x_usercenter_webview"));
        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // 用户中心的标题和URL
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        Log.d("XSDK", "user center title:" + title + ";url:" + url);

        // 初始化WebView
        initWebView();
        // 显示标题栏
        initTitle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission requests started from this page report back here and are passed to
        // GlobalRequestFactory along with this activity.
        GlobalRequestFactory.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a progress overlay left by an unfinished page load or payment.
        SdkManager.getInstance().hideProgress();
    }

    /**
     * 执行充值
     *
     * @param platformId
     * @param productId
     */
    private void pay(final int platformId, final String productId, final float price, final int coin) {
        // 查看当前游戏，是否登录。
        SimpleUser currLoginedUser = DataManager.getInstance().getCurrLoginedUser();
        // No logged-in user means a login tip and no order; the progress overlay is not shown in
        // that case.
        if (currLoginedUser == null) {
            // 当前没有登录
            ResourceUtils.showTip(this, "R.string.x_pay_login_tip");
            return;
        }

        SdkManager.getInstance().showProgress(this, true);
        // The listener is set on SdkManager before the order is submitted, and its handlers switch
        // to the UI thread before showing tips.
        SdkManager.getInstance().setPayListener(new ISDKPayListener() {
            @Override
            public void onSuccess(String orderId) {
                UserCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_suc");
                    }
                });
            }

            @Override
            public void onFailed(final int code) {
                Log.d("XSDK", "pay failed. code:" + code);
                UserCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only these three failure codes get a tip; any other code is just logged
                        // above.
                        if (code == StateCode.PayStateCode.PAY_FAILED) {
                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_fail");
                        } else if (code == StateCode.PayStateCode.PAY_CANCEL) {
                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_cancel");
                        } else if (code == StateCode.PayStateCode.PAY_UNKNOWN) {
                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_unknown");
                        }
                    }
                });

            }
        });
        PayOrder order = new PayOrder();
        // Price arrives as a float and is stored as an int times 100, with the cast dropping any
        // fraction: 6.5 becomes 650 and 12.0 becomes 1200.
        order.setPrice((int) (price * 100.00f));
        order.setProductID(productId);
        // Name and description come from localized format strings filled in with the coin count.
        String productName = String.format(ResourceUtils.getString(this, "R.string.x_xcoin_product_name"), coin);
        String productDesc = String.format(ResourceUtils.getString(this, "R.string.x_xcoin_product_desc"), coin);
        order.setProductName(productName);
        order.setProductDesc(productDesc);
        // Extra carries the coin count as a string, for example "60".
        order.setExtra(coin + "");
        order.setPayNotifyUrl("none");
        // platformId is used as an index into PayPlatformType.values(), so 0 picks the first
        // declared type. The order goes to PayPlugin directly with the web pay source, not through
        // SdkManager.pay.
        PayPlugin.getInstance().pay(this, order, Constants.PAY_SOURCE_WEB, PayPlatformType.values()[platformId]);
    }

    ////////////////////////////////////////////////////

    /**
     * webview 支持js交互的类
     */
    public class JsCallInterface {
        /**
         * 复制字符串到剪切板
         */
        @JavascriptInterface
        public void copyToClipboard(String label) {
            Log.d("XSDK", "copyToClipboard:" + label);
            GUtils.copyToClipboard(UserCenterActivity.this, label);
            Toast.makeText(UserCenterActivity.this,
                    ResourceUtils.getString(UserCenterActivity.this, "R.string.x_copy_success"),
                    Toast.LENGTH_LONG).show();
        }

        /**
         * 用户退出登录
         */
        @JavascriptInterface
        public void logout() {
            // Logs out through SdkManager and then closes this page. If an exception is thrown, it
            // is printed and the page stays open.
            try {
                SdkManager.getInstance().logout();
                // 调用SDK退出登录接口后，关闭用户中心页面
                UserCenterActivity.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 请求短信。
         * phoneNum 手机号码
         */
        @JavascriptInterface
        public void sendSMS(String phoneNum) {
            try {
                Log.d("XSDK", "req sms code from web center. phoneNum:" + phoneNum);
                // Asks SdkManager for an SMS code for the given number; any exception is only
                // printed.
                SdkManager.getInstance().reqSmsCode(phoneNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 充值平台币
         *
         * @param params channelId,productId,price,coin
         */
        @JavascriptInterface
        public void payForCoin(String params) {
            Log.d("XSDK", "now to pay for coin.params:" + params);
            try {
                // params is split on commas into channelId, productId, price and coin.
                // "1,p01,6.5,60" gives channel 1, product p01, price 6.5 and coin 60, and the
                // price is later stored as 650. Fewer than four fields or a bad number throws, the
                // catch prints it, and no payment starts. Any fields after the fourth are ignored.
                String[] paramsArr = params.split(",");
                int channelId = Integer.valueOf(paramsArr[0]);
                String productId = paramsArr[1];
                float price = Float.valueOf(paramsArr[2]);
                int coin = Integer.valueOf(paramsArr[3]);
                pay(channelId, productId, price, coin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

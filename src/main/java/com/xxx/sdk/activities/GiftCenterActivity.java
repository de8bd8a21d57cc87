/*
 * Shows a portrait WebView page whose title and URL come from the launching intent. onCreate reads
 * both extras and builds the WebView first: JavaScript on, no cache, DOM storage off, and
 * page-load events driving the SDK progress overlay. Only after that does it set up the title bar,
 * whose back handler reads the webview field. Page script can call one native method,
 * copyToClipboard, on the object exposed as "platform".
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

import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.web.IJsAlertListener;
import com.xxx.sdk.core.web.IWebPageListener;
import com.xxx.sdk.core.web.SimpleWCClient;
import com.xxx.sdk.core.web.SimpleWVClient;
import com.xxx.sdk.core.web.SimpleWVDownloadListener;
import com.xxx.sdk.service.SdkManager;

/**
 * 礼包中心界面
 */
public class GiftCenterActivity extends Activity {


    /**
     * Read from the intent's title extra; null if the launcher did not set it.
     */
    private String title;

    /**
     * Read from the url extra and loaded once at the end of initWebView.
     */
    private String url;

    /**
     * Assigned in initWebView. The back button set up in initTitle reads it, which is why onCreate
     * builds the WebView first.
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
                // Back steps through the WebView history and closes the page only when no earlier
                // page remains. The back-to-game button closes at once.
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
        // JavaScript must be on for page script to reach the "platform" bridge. The cache mode
        // makes every load skip the cache.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDomStorageEnabled(false);
        webview.addJavascriptInterface(new JsCallInterface(), "platform");
        // The SDK progress overlay is shown at each page start and hidden at each finish.
        // onDestroy hides it again if the page closes while a load is under way.
        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            @Override
            public void onPageFinished() {
                SdkManager.getInstance().hideProgress();
            }

            @Override
            public void onPageStarted() {
                SdkManager.getInstance().showProgress(GiftCenterActivity.this, false);
            }
        }));
        // alert() text is shown as a native tip and confirmed at once, so the page's script
        // continues without a blocking dialog.
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            @Override
            public void onJsAlert(String message, JsResult result) {
                ResourceUtils.showTipStr(GiftCenterActivity.this, message);
                result.confirm();
            }
        }));

        //webview文件下载监听
        webview.setDownloadListener(new SimpleWVDownloadListener(this));
        // Loading comes after every client and listener is attached, so the first page's start and
        // finish reach the progress handlers.
        webview.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.x_usercenter_webview"));
        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // 礼包中心的标题和URL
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
    public void onDestroy() {
        super.onDestroy();
        // Clears any progress overlay left by a load that was still running.
        SdkManager.getInstance().hideProgress();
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
            // Called from page script as platform.copyToClipboard(text). It copies the text and
            // shows a short localized confirmation.
            Log.d("XSDK", "copyToClipboard:" + label);
            GUtils.copyToClipboard(GiftCenterActivity.this, label);
            Toast.makeText(GiftCenterActivity.this,
                    ResourceUtils.getString(GiftCenterActivity.this, "R.string.x_copy_success"),
                    Toast.LENGTH_SHORT).show();
        }

    }
}

/*
 * Coordinates the SDK's life cycle as one shared instance: application setup, initialization,
 * login, payment, the floating view and a progress dialog. init stores the caller's Activity and
 * listeners, asks for the phone-state permission, and then doInit hands off to LoginManager
 * whether or not the permission is granted. login and pay share one busy guard made of operating
 * and lastOperatingTime. That guard is released by the login and pay result callbacks, which other
 * SDK code calls back into. A login requested while initialization is still running is recorded
 * and replayed once doInit's callback arrives. Expected order: onApplicationCreate, then init,
 * then login and pay.
 */
package com.xxx.sdk.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.xxx.sdk.XConfig;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SdkConfig;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.utils.GlobalRequestFactory;
import com.xxx.sdk.utils.GlobalTimer;
import com.xxx.sdk.widgets.AutoLoginDialog;
import com.xxx.sdk.widgets.ExitDialog;
import com.xxx.sdk.widgets.SimpleProgressDialog;

import java.util.Properties;

public class SdkManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SdkManager instance = null;
    private SimpleProgressDialog progressDialog;
    /**
     * The Activity given to init, used by login, the login callbacks (runOnUiThread) and
     * showFloatView; null until init passes its argument checks.
     */
    private Activity context;

    private SdkConfig sdkConfig;
    private ISDKLoginListener loginListener;
    private ISDKPayListener payListener;
    private ILogoutListener logoutListener;
    private ISDKListener initListener;

    private boolean canTouch = true;
    /**
     * When true, login offers the last saved account in AutoLoginDialog. A login failure, logout
     * or switchAccount sets it to false; a login success sets it back to true.
     */
    private boolean autoLogin = true;
    /**
     * An override for the channel ID; at zero or below, getSubChannelID reads the manifest
     * meta-data instead.
     */
    private int subChannelID = 0;
    /**
     * Busy guard shared by login and pay: a new request is dropped only while operating is true
     * and less than 1000 ms have passed since lastOperatingTime. Example: a login at t=0 blocks a
     * pay at t=800, but a pay at t=1200 goes ahead even if operating is still true.
     */
    private volatile boolean operating = false;
    private long lastOperatingTime = 0l;
    private boolean realnameAuth;

    private Application application;
    /**
     * loginAfterInited is set by login when it is called while initing is true; doInit's callbacks
     * consume it to run or fail that deferred login.
     */
    private boolean initing = false;
    private boolean loginAfterInited = false;

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * Runs at most one LoginManager init at a time. Both callbacks clear initing on the calling
     * thread, then report on the UI thread.
     */
    private void doInit() {
        if (initing) {
            Log.d("XSDK", "sdk is now is initing. please don't init again.");
            return;
        }
        initing = true;
        LoginManager.getInstance().init(context, new ISDKListener() {
            @Override
            public void onSuccess() {
                // Cleared before the UI-thread post; otherwise the replayed login would see
                // initing still true and defer itself again.
                initing = false;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("XSDK", "init sdk suc");
                            if (initListener != null) {
                                initListener.onSuccess();
                            }

                            if (loginAfterInited) {
                                // Cleared before calling login so the deferred login runs only
                                // once.
                                loginAfterInited = false;
                                // Replays with the listener that the deferred login call stored.
                                login(loginListener);
                            }
                        } catch (Exception e) {
                            if (initListener != null) {
                                initListener.onFailed(StateCode.InitStateCode.INIT_FAILED);
                            }

                            if (loginAfterInited) {
                                loginAfterInited = false;
                                loginListener.onFailed(StateCode.LoginStateCode.SDK_INIT_FAIL, "sdk init failed");
                            }
                            e.printStackTrace();
                        }

                    }
                });

            }

            @Override
            public void onFailed(final int code) {
                initing = false;
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        if (initListener != null) {
                            initListener.onFailed(code);
                        }

                        if (loginAfterInited) {
                            loginAfterInited = false;
                            loginListener.onFailed(StateCode.LoginStateCode.SDK_INIT_FAIL, "sdk init failed");
                        }
                    }
                });

            }
        });
    }

    private void startFloatViewService(final Activity activity) {
        try {
            FloatWindowService.getInstance().showFloatView(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            hideFloatView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the exit dialog with a style resolved by resource name and passes the exit listener
     * to it.
     */
    public void exit(Activity activity, ISDKExitListener listener) {
        ExitDialog exitDialog = new ExitDialog(activity,
                ResourceUtils.getResourceID(activity, "R.style.X_AlertDialog_Exit"));
        exitDialog.setExitListener(listener);
    }

    public Activity getActivity() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return context;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /**
     * Resolution order: the positive override, then the XSDK_CHANNEL_ID meta-data of the given
     * context (not the stored Activity), then 0. Example: override 0 and meta-data "12" returns
     * 12; "abc" fails parsing, is logged and returns 0.
     */
    public int getSubChannelID(Context context) {
        if (subChannelID > 0) {
            return subChannelID;
        }
        String channelID = GUtils.getMetaData(context, "XSDK_CHANNEL_ID");
        if (!TextUtils.isEmpty(channelID)) {
            try {
                return Integer.valueOf(channelID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;

    }

    public void hideFloatView() {
        FloatWindowService.getInstance().hideFloatView();
    }

    /**
     * Dismisses only a dialog that is showing; the reference is kept, and showProgress replaces
     * it.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: a null listener gets only a toast, since no callback is possible; other
     * null arguments, or a failed x_params load, are reported through listener.onFailed. Fields
     * are assigned only after these checks pass.
     */
    public void init(final Activity context, XConfig xConfig, ISDKListener listener, ILogoutListener logoutListener) {
        if (listener == null) {
            Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_init_param_error"), Toast.LENGTH_SHORT)
                    .show();
            Log.e("XSDK", "init failed. listener can not be null");
            return;
        }
        if (context == null || xConfig == null || logoutListener == null) {
            Log.e("XSDK", "init failed. every param can not be null");
            listener.onFailed(StateCode.InitStateCode.INIT_FAILED);
            return;
        }
        Properties properties = null;
        try {
            properties = ResourceUtils.getProperties(context, "R.raw.x_params");
        } catch (Exception e) {
            Log.e("XSDK", "init:", e);
            listener.onFailed(StateCode.InitStateCode.NOTFOUND_IO_EXP);
            return;
        }

        // sdkConfig is built before the network check, so later calls to login can read it even
        // when init stops for lack of network.
        sdkConfig = new SdkConfig(xConfig, properties);
        this.initListener = listener;
        this.logoutListener = logoutListener;
        this.context = context;

        try {
            if (!GUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_no_network"), Toast.LENGTH_SHORT)
                        .show();
                listener.onFailed(StateCode.InitStateCode.INIT_FAILED);
                return;
            }
            // Request code 100002 marks this permission request; both outcomes continue to doInit.
            GlobalRequestFactory.getInstance().requestPermission(context, 100002,
                    new GlobalRequestFactory.IRequestResultListener() {
                        @Override
                        public void onSuccess(int requestCode) {
                            Log.d("XSDK", "read phone permission request success");
                            doInit();
                        }

                        @Override
                        public void onFailed() {
                            Log.d("XSDK", "read phone request failed");
                            // A denied permission only shows a tip; initialization still proceeds.
                            Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_pm_store_tip"),
                                    Toast.LENGTH_SHORT).show();
                            doInit();
                        }
                    }, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            Log.e("XSDK", "init", e);
            listener.onFailed(StateCode.InitStateCode.INIT_EXCEPTION);
        }
    }

    /**
     * Touch is refused while HttpClient is waiting, whatever canTouch holds.
     */
    public boolean isCanTouch() {
        return canTouch && !HttpClient.getInstance().isWaiting();
    }

    /**
     * Reads sdkConfig, so init must have got past its argument and properties checks first.
     */
    public boolean isLandscape() {
        return sdkConfig.getGameCfg().isLandscape();
    }

    /**
     * Always true when the real-name check is disabled; otherwise it returns the last value given
     * to setRealnameAuth, which starts as false.
     */
    public boolean isRealnameAuth() {
        if (!sdkConfig.isRealNameCheckEnabled()) {
            return true;
        }
        return realnameAuth;
    }

    public boolean isUserLogined() {
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        return (user != null);
    }

    /**
     * With no network, login returns before storing the listener, so that listener receives no
     * callback. Otherwise it defers during initialization, fails on a failed init, and drops the
     * call when the busy guard is active. Then it opens either the auto-login dialog or
     * LoginActivity. operating stays true until loginSucCallBack, loginFailCallBack or
     * setOperating releases it.
     */
    public void login(final ISDKLoginListener listener) {
        if (!GUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_no_network"), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        this.loginListener = listener;

        if (initing) {// 如果SDK正在初始化，登录将在初始化完成后再调用
            Log.d("XSDK", "sdk now is initing. login will be called after inited.");
            loginAfterInited = true;
            return;
        }
        if (sdkConfig.initFail()) {
            Log.e("XSDK", "sdk init fail");
            Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_no_init"), Toast.LENGTH_SHORT).show();
            listener.onFailed(StateCode.LoginStateCode.SDK_INIT_FAIL, "初始化失败");
            return;
        }

        if (operating && (System.currentTimeMillis() - lastOperatingTime <= 1000l)) {
            Log.w("XSDK", "login is operating. please don't do it again.");
            return;
        }

        operating = true;
        lastOperatingTime = System.currentTimeMillis();
        SimpleUser lastLoginUser = DataManager.getInstance().getLastLoginedUser(context);
        // The auto-login dialog appears only when autoLogin is on, a previous user is saved and
        // nobody is logged in now; any other case goes straight to LoginActivity.
        if (autoLogin && lastLoginUser != null && !isUserLogined()) {
            AutoLoginDialog dialog = new AutoLoginDialog();
            dialog.setUser(lastLoginUser);
            // Choosing another account from the dialog opens the full LoginActivity.
            dialog.setChangeAccountListener(new AutoLoginDialog.ChangeAccountListener() {
                @Override
                public void onChangeAccount() {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }

            });
            dialog.show(context.getFragmentManager(), "AutoLoginDialog");
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * Releases the busy guard and turns off autoLogin, so the next login skips the saved-account
     * dialog; the listener runs on the UI thread.
     */
    public void loginFailCallBack(final int resultCode, final String msg) {
        operating = false;
        autoLogin = false;
        context.runOnUiThread(new Runnable() {
            public void run() {
                if (loginListener != null) {
                    loginListener.onFailed(resultCode, msg);
                }
            }
        });

    }

    /**
     * Sets the current user before posting to the UI thread because showFloatView refuses to show
     * without a current user. The account is also added to the saved list that getLastLoginedUser
     * reads from.
     */
    public void loginSucCallBack(final String id, final String typeName, final String name, String password,
                                 final String token) {
        operating = false;
        autoLogin = true;
        DataManager.getInstance().setCurrLoginedUser(id, typeName, name, password, token);
        DataManager.getInstance().addLoginedUser(context, id, typeName, name, password, token, true);
        context.runOnUiThread(new Runnable() {
            public void run() {

                if (loginListener != null) {
                    loginListener.onSuccess(id, name, token);
                }
                showFloatView();
            }
        });
    }

    /**
     * Clears the current user and autoLogin, so the next login opens LoginActivity directly; the
     * game is told via logoutListener when one was given to init.
     */
    public void logout() {
        autoLogin = false;
        DataManager.getInstance().setCurrLoginedUser(null);
        hideFloatView();
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PayPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets up Log and HttpClient; isCanTouch queries HttpClient, so this should run before the SDK
     * UI is used.
     */
    public void onApplicationCreate(Application application) {
        this.application = application;
        Log.init(application);
        HttpClient.getInstance().init();
    }

    public void onApplicationTerminate() {
        Log.destroy();
        HttpClient.getInstance().destroy();
        GlobalTimer.getInstance().destroy();
    }

    /**
     * A null payListener or missing network ends the call without any pay callback. A missing
     * login shows a tip and starts login with the stored login listener, also with no pay
     * callback. An empty product ID, name or description reports PAY_FAILED. The payment always
     * goes to PayPlugin as PAY_SOURCE_APP on ALIPAY.
     */
    public void pay(Activity activity, PayOrder order, ISDKPayListener payListener) {
        if (payListener == null) {
            Log.e("XSDK", "ISDKPayListener can not be null");
            return;
        }

        if (!GUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.x_no_network"), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (DataManager.getInstance().getCurrLoginedUser() == null) {
            ResourceUtils.showTip(activity, "R.string.x_pay_login_tip");
            // Uses the listener from the most recent login call, which is null if login was never
            // called.
            login(loginListener);
            return;
        }

        if (TextUtils.isEmpty(order.getProductID())) {
            Log.e("XSDK", "productID can not be empty. please fix it");
            if (payListener != null) {
                payListener.onFailed(StateCode.PayStateCode.PAY_FAILED);
            }
            return;
        }
        if (TextUtils.isEmpty(order.getProductName())) {
            Log.e("XSDK", "productName can not be empty. please fix it");
            if (payListener != null) {
                payListener.onFailed(StateCode.PayStateCode.PAY_FAILED);
            }
            return;
        }
        if (TextUtils.isEmpty(order.getProductDesc())) {
            Log.e("XSDK", "productDesc can not be empty. please fix it");
            if (payListener != null) {
                payListener.onFailed(StateCode.PayStateCode.PAY_FAILED);
            }
            return;
        }

        // This is the same guard that login uses, so a pay within 1000 ms of a login start that
        // has not finished is dropped silently.
        if (operating && (System.currentTimeMillis() - lastOperatingTime <= 1000l)) {
            Log.w("XSDK", "login is operating. please don't do it again.");
            return;
        }
        lastOperatingTime = System.currentTimeMillis();
        operating = true;
        // Kept until paySucCallback or payFailCallback reports the result and clears it.
        this.payListener = payListener;

        PayPlugin.getInstance().pay(activity, order, Constants.PAY_SOURCE_APP, PayPlatformType.ALIPAY);

    }

    /**
     * Releases the guard, dismisses the progress dialog and notifies once. Clearing the listener
     * afterwards means a second callback for the same order reaches no one. Unlike the login
     * callbacks, this runs on the caller's thread.
     */
    public void payFailCallback(final int ret) {
        operating = false;
        hideProgress();
        if (payListener != null) {
            payListener.onFailed(ret);
        }
        payListener = null;
    }

    public void paySucCallback(final String orderID) {
        operating = false;
        hideProgress();
        if (payListener != null) {
            payListener.onSuccess(orderID);
        }
        payListener = null;
    }

    /**
     * The result of the SMS request is only logged; no caller is notified.
     */
    public void reqSmsCode(String phone) {
        LoginManager.getInstance().sendSMS(phone, new ISDKListener() {
            @Override
            public void onSuccess() {
                Log.d("XSDK", "sendSms success");
            }

            @Override
            public void onFailed(int code) {
                Log.e("XSDK", "sendSms failed");
            }
        });
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * Lets other SDK code release the busy guard when a flow ends without a result callback.
     */
    public void setOperating(boolean operating) {
        this.operating = operating;
    }

    public void setPayListener(ISDKPayListener payListener) {
        this.payListener = payListener;
    }

    public void setRealnameAuth(boolean realnameAuth) {
        Log.d("XSDK", "set real name :" + realnameAuth);
        this.realnameAuth = realnameAuth;
    }

    public void setSubChannelID(int subChannelID) {
        this.subChannelID = subChannelID;
    }

    /**
     * Needs both a stored Activity and a current user; loginSucCallBack calls this after setting
     * the user.
     */
    @SuppressLint("NewApi")
    public void showFloatView() {
        if (context == null) {
            Log.e("XSDK", "showFloatView failed. context is null");
            return;
        }
        if (DataManager.getInstance().getCurrLoginedUser() == null) {
            Log.w("XSDK", "floatview will be showed after login");
            return;
        }
        Log.d("XSDK", "now to show float view...");
        startFloatViewService(context);
    }

    /**
     * Any existing dialog is dismissed and dropped before a new one is made; hasMask selects the
     * x_dialog_with_mask style.
     */
    public void showProgress(Context context, boolean hasMask) {
        try {
            if (progressDialog != null) {
                hideProgress();
                progressDialog = null;
            }
            if (hasMask) {
                progressDialog = new SimpleProgressDialog(context,
                        ResourceUtils.getResourceID(context, "R.style.x_dialog_with_mask"));
            } else {
                progressDialog = new SimpleProgressDialog(context);
            }
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitGameData(Activity activity, GameUserData gameUserData, ISDKListener listener) {
        LoginManager.getInstance().submitGameData(activity, gameUserData, listener);
    }

    /**
     * Has the same effect as logout: it clears the user and autoLogin, hides the float view and
     * notifies logoutListener.
     */
    public void switchAccount() {
        autoLogin = false;
        DataManager.getInstance().setCurrLoginedUser(null);
        hideFloatView();
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }
}

/*
 * This is the single entry point a game calls. Every method hands its arguments straight to the
 * SdkManager singleton, except permission results, which go to GlobalRequestFactory. It holds no
 * state besides its own lazily created instance. Its comments ask for onApplicationCreate when the
 * Application is created and onApplicationTerminate when it ends, hideFloatWindow in onPause and
 * showFloatWindow in onResume, with init, login, submitGameData, pay, exit and destroy called from
 * the game's activity.
 */
package com.xxx.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalRequestFactory;

/**
 * SDK外层接口
 */

public class XPlatform {
    /**
     * Created by the first getInstance call and reused afterwards. The null check has no locking.
     */
    private static XPlatform instance;

    public static XPlatform getInstance() {
        if (instance == null) {
            instance = new XPlatform();
        }
        return instance;
    }

    /**
     * 初始化SDK
     */
    public void init(Activity activity, XConfig config, ISDKListener sdkListener,
                     ILogoutListener logoutListener) {
        SdkManager.getInstance().init(activity, config, sdkListener, logoutListener);
    }

    /**
     * 需要在Application被创建的时候调用
     */
    public void onApplicationCreate(Application app) {
        SdkManager.getInstance().onApplicationCreate(app);
    }

    /**
     * 销毁SDK
     */
    public void destroy() {
        SdkManager.getInstance().destroy();
    }

    /**
     * 退出
     */
    public void exit(Activity activity, ISDKExitListener listener) {
        SdkManager.getInstance().exit(activity, listener);
    }

    /**
     * 隐藏浮窗
     * 在onPause时调用
     */
    public void hideFloatWindow() {
        SdkManager.getInstance().hideFloatView();
    }

    /**
     * 登录
     */
    public void login(ISDKLoginListener listener) {
        SdkManager.getInstance().login(listener);
    }

    /**
     * 登出
     */
    public void logout() {
        SdkManager.getInstance().logout();
    }

    /**
     * The activity argument is dropped here; SdkManager receives only the request code, result
     * code and intent.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 需要在Application被销毁的时候调用
     */
    public void onApplicationTerminate() {
        SdkManager.getInstance().onApplicationTerminate();
    }

    /**
     * 用于Android 6+处理授权后的回调
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Permission results skip SdkManager and go to GlobalRequestFactory together with the
        // activity.
        GlobalRequestFactory.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 支付
     */
    public void pay(Activity activity, PayOrder order, ISDKPayListener payListener) {
        SdkManager.getInstance().pay(activity, order, payListener);
    }

    /**
     * 展开浮窗
     * 在onResume时调用
     */
    public void showFloatWindow() {
        SdkManager.getInstance().showFloatView();
    }

    /**
     * 提交游戏用户数据
     */
    public void submitGameData(Activity activity, GameUserData gameUserData, ISDKListener dataListener) {
        SdkManager.getInstance().submitGameData(activity, gameUserData, dataListener);
    }
}

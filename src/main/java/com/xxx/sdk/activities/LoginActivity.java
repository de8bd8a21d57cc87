/*
 * Hosts an SDK's account screens as panels inside one layout: login, quick start, user-name and
 * phone registration, password recovery, phone binding and real-name verification. Only one panel
 * key is tracked at a time, in view_resource. Clicks post numbered messages to MyHandler, which
 * calls viewSet or viewBack to slide from that panel to the next and record the new key. Network
 * requests go through LoginManager with listener callbacks that return to the UI thread, hide the
 * progress dialog, then show a tip or store the account through saveLoginInfo. Successful paths
 * meet in closeLoginActivity, which opens real-name verification or reports success to SdkManager
 * and finishes. onCreate must bind the views in initView before any message is handled, because
 * the handlers read them.
 */
package com.xxx.sdk.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.permission.PermissionFail;
import com.xxx.sdk.core.permission.PermissionGen;
import com.xxx.sdk.core.permission.PermissionSuccess;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKRegisterOnekeyListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.CommonUtils;
import com.xxx.sdk.utils.GlobalTimer;
import com.xxx.sdk.widgets.ExtendEditText;
import com.xxx.sdk.widgets.ExtendTextView;
import com.xxx.sdk.widgets.UserListDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The fields filled by saveLoginInfo (loginId, loginTypeName, loginName, loginPwd, loginToken) are
 * shared across panels. doBindPhone, doRealName, the real-name close button and closeLoginActivity
 * read them later, so a login or registration must have stored them before those screens act on
 * them.
 */
public class LoginActivity extends Activity {

    private ExtendEditText x_bind_phone_code; //验证码绑定手机下方的验证码

    private ExtendEditText x_bindphone_phonenum; //绑定手机界面的手机号

    private ExtendEditText x_realname_identify; //实名认证中身份证部分

    private ExtendEditText x_realname_name;//实名认证中的名字

    private ExtendEditText x_findpwd_phone_code;//重设密码界面中的验证码

    private ExtendEditText x_findpwd_phone_pwd;//重设密码界面中的新密码

    private ExtendEditText x_findpwd_phone_num;//找回密码界面中的手机号

    private ExtendEditText x_register_phone_number; //手机号注册中的手机号

    private ExtendEditText x_register_phone_code; //手机号注册中的验证码

    private ExtendEditText x_register_phone_pwd; //手机号注册中的密码

    private LinearLayout x_login_accountlist_img; //登录界面中的账号列表下拉点击事件

    private ImageView x_login_showpwdImg; //展示密码隐藏和展示的点击事件

    private ExtendEditText x_login_username; //登录界面中的用户名

    private ExtendEditText x_login_userpwd; //登录界面中的用户密码

    private ExtendEditText x_register_name; //新用户注册中的名字

    private ExtendEditText x_register_pwd; //新用户注册中的密码

    /**
     * Token from the last successful login or registration. It is handed unchanged to DataManager
     * and SdkManager.loginSucCallBack.
     */
    private String loginToken; //登录成功返回的token

    /**
     * Password saved with the account. doRegisterPhone stores null here, so phone-registered
     * accounts pass a null password onward.
     */
    private String loginPwd;

    private String loginName;

    private Animation left_in;

    private Animation right_in;

    private Animation left_out;

    /**
     * Account id returned by the server. Phone binding keeps it and only changes the type.
     */
    private String loginId;

    /**
     * Account type string: "1" after login, quick start or user-name registration, "2" after phone
     * registration or a successful phone binding. bindPhone and auth receive it together with
     * loginName.
     */
    private String loginTypeName;

    private Animation right_out;

    /**
     * GlobalTimer key for the phone-registration code countdown. Each of the three keys names a
     * separate countdown, and onDestroy removes all three.
     */
    private static final String TKEY_REG = "reg_phone";

    /**
     * Resource key of the panel currently shown. startLogin or startRealName sets it first.
     * viewSet and viewBack read it as the panel to hide, and onBackPressed compares it to choose
     * what Back does.
     */
    private String view_resource;

    /**
     * The handler keeps only a weak reference to the activity. onCreate replaces this instance
     * with a new one.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Starts false, so the login password begins masked. Quick start sets it to true after it
     * fills the generated password in plain text, so the next tap of the eye button masks it
     * again.
     */
    private boolean showLoginPwd;

    /**
     * Starts true to match the plain-text transformation that initRegister applies to the
     * user-name registration password.
     */
    private boolean showRegUserPwd = true;

    private boolean showRegPhonePwd = true;

    /**
     * Flipped by the eye button in initFindPwd. true means plain text with the hide icon, false
     * means masked with the show icon.
     */
    private boolean showFindPwd = true;

    private ContentObserver contentObserver;

    /**
     * Seconds each verification-code button stays disabled. GlobalTimer reports the seconds left
     * on each tick, and that value is formatted into the button text.
     */
    private static final int SMS_DELAY_SECS = 60;

    /**
     * GlobalTimer key for the phone-binding code countdown.
     */
    private static final String TKEY_BIND = "reg_bind";

    /**
     * GlobalTimer key for the password-recovery code countdown.
     */
    private static final String TKEY_FIND_PWD = "reg_find_pwd";

    /**
     * Set from the "fromPay" intent extra in onCreate. When true, the activity opens straight on
     * real-name verification and reports the result to PayPlugin instead of finishing a login.
     */
    private boolean fromPay = false;

    /**
     * Links the storage permission request in onCreate to the methods annotated with this code at
     * the end of the class.
     */
    private static final int REQUEST_CODE_PM_STORE = 10001;
    //界面切换的动画效果
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        // The four slide animations share this listener. Touch is turned off as soon as any slide
        // starts. viewSet and viewBack start two animations together, so whichever of them ends
        // first turns touch back on.
        @Override
        public void onAnimationStart(Animation animation) {
            //设置当前界面事件为动画状态，不可接收外来事件
            SdkManager.getInstance().setCanTouch(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        // Restores touch through SdkManager's flag after a slide. If an animation never ends,
        // touch stays off.
        @Override
        public void onAnimationEnd(Animation animation) {
            //设置当前界面为非动画状态，可接收外来事件
            SdkManager.getInstance().setCanTouch(true);
        }
    };
    //账号密码登录请求
    private void doLogin(final String username, final String password) {
        //显示当前登录进度（"登录中..."）
        SdkManager.getInstance().showProgress(this, true);
        //使用用户名密码登陆，登录成功回调
        LoginManager.getInstance().login(username, password, new ISDKLoginListener() {
            //登录失败回调
            @Override
            public void onFailed(final int code, final String msg) {
                //切换到UI线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the current panel, the typed fields and the saved account
                        // fields stay as they were. The server code and message go to
                        // SdkManager.loginFailCallBack, so the host is told while the activity
                        // stays open for another try.
                        Log.d("XSDK", "login failed");
                        //关闭登录进度框
                        SdkManager.getInstance().hideProgress();
                        //显示登录失败信息
                        Toast.makeText(LoginActivity.this,msg,Toast.LENGTH_SHORT).show();
                        //调用登录失败回调
                        SdkManager.getInstance().loginFailCallBack(code, msg);
                    }
                });
            }
            //登录成功回调
            @Override
            public void onSuccess(final String id, final String name, final String token) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The password saved is the one typed, not a value from the server, and
                        // the type is always "1". closeLoginActivity then chooses between
                        // real-name verification and finishing.
                        Log.d("XSDK", "login success");
                        //关闭登录进度框
                        SdkManager.getInstance().hideProgress();
                        //保存当前登录的用户信息
                        saveLoginInfo(id, "1", name, password, token);
                        //判断是否跳过实名认证，进入关闭登录界面
                        closeLoginActivity();
                    }
                });
            }

        });
    }
    //保存接口返回的用户信息
    private void saveLoginInfo(String loginId,String loginTypeName,String loginName,String loginPwd,String loginToken){
        this.loginId = loginId;
        this.loginTypeName = loginTypeName;
        this.loginName = loginName;
        this.loginPwd = loginPwd;
        this.loginToken = loginToken;
    }
    //快速登录或用户名注册请求
    private void doRegister(final String username, final String password,boolean isOnekey) {
        // Quick-start mode ignores the username and password arguments. It reuses credentials
        // stored by an earlier quick start, or asks the server for a new account through
        // registerOnekey.
        if(isOnekey){
            //显示当前登录进度（"登录中..."）
            SdkManager.getInstance().showProgress(this, true);
            // These keys are written only in the registerOnekey success branch below, so they hold
            // the last account that quick start created on this device.
            String fastUsername = StoreUtils.getString(this, Constants.SKEY_FAST_USERNAME);
            String fastPassword = StoreUtils.getString(this, Constants.SKEY_FAST_PASSWORD);
            // If either value is missing, a new account is requested. Clearing just one of the
            // stored keys is enough to force a fresh registration.
            if(TextUtils.isEmpty(fastUsername)||TextUtils.isEmpty(fastPassword)){
                //快速登录，登录成功回调
                LoginManager.getInstance().registerOnekey(LoginActivity.this,"", new ISDKRegisterOnekeyListener() {
                    @Override
                    public void onFailed(final int code) {
                        Log.d("XSDK", "username register failed code=" + code);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关闭登录进度框
                                SdkManager.getInstance().hideProgress();
                                // A failed quick start clears the user-name registration fields,
                                // not the login fields.
                                ResourceUtils.showTip(LoginActivity.this, "R.string.x_fastlogin_accout_fail");
                                x_register_name.setText("");
                                x_register_pwd.setText("");
                            }
                        });
                    }
                    // The callback gives both name and loginName. This branch saves, stores and
                    // displays name and pwd and does not use loginName.
                    @Override
                    public void onSuccess(final String id, final String name, final String token,final String loginName,final String pwd) {
                        Log.d("XSDK", "username register success");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关闭登录进度框
                                SdkManager.getInstance().hideProgress();
                                Log.d("XSDK", "onekey register:" + id);
                                //保存当前登录的用户信息
                                saveLoginInfo(id, "1", name, pwd, token);
                                //保存用户信息到本地
                                StoreUtils.putString(LoginActivity.this, Constants.SKEY_FAST_USERNAME, name);
                                StoreUtils.putString(LoginActivity.this, Constants.SKEY_FAST_PASSWORD, pwd);
                                //输入自动生成的信息
                                x_login_username.setText(name);
                                x_login_userpwd.setText(pwd);
                                // The flag, the plain-text transformation and the hide icon are
                                // set together, so the eye button stays in step with what the
                                // field shows.
                                showLoginPwd = true;
                                x_login_userpwd
                                        .setTransformationMethod(HideReturnsTransformationMethod
                                                .getInstance());
                                x_login_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                                        LoginActivity.this,"R.drawable.x_login_hidepwd"));
                                // Builds a two-line toast: the account label resource followed by
                                // name, a newline, then the password label resource followed by
                                // pwd.
                                StringBuffer sb = new StringBuffer();
                                sb.append(ResourceUtils.getString(LoginActivity.this,"R.string.x_fastlogin_accout")).append(name).append("\n");
                                sb.append(ResourceUtils.getString(LoginActivity.this,"R.string.x_fastlogin_pwd")).append(pwd);
                                Toast.makeText(LoginActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
                                //获取屏幕并截屏保存
                                CommonUtils.shotScreen(LoginActivity.this);
                                //判断是否跳过实名认证，进入关闭登录界面
                                closeLoginActivity();
                            }
                        });
                    }
                });
            }else{
                // Stored quick-start credentials take the normal login path. A failure here
                // reaches loginFailCallBack and shows the server message, not the quick-start
                // failure tip.
                doLogin(fastUsername, fastPassword);
            }
        }else{
            // User-name registration needs both fields non-empty, and TextUtils.isEmpty treats
            // null as empty too. If one is missing, only a toast is shown: no progress dialog and
            // no request.
            if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)){
                Toast.makeText(this, ResourceUtils.getString(this,"R.string.x_register_invalid_name_tip"),Toast.LENGTH_SHORT).show();
                return;
            }
            //显示当前登录进度（"登录中..."）
            SdkManager.getInstance().showProgress(this, true);
            //用户名注册，注册成功回调
            LoginManager.getInstance().register(LoginActivity.this,"1",username, password,"", new ISDKLoginListener() {
                @Override
                public void onFailed(final int code, final String msg) {
                    // The log text is shared with the quick-start failure branch, so the code
                    // value is what tells the two apart in logs.
                    Log.d("XSDK", "username register failed code=" + code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //关闭登录进度框
                            SdkManager.getInstance().hideProgress();
                            // Unlike quick start, the tip shown here is the server's message.
                            ResourceUtils.showTip(LoginActivity.this, msg);
                            x_register_name.setText("");
                            x_register_pwd.setText("");
                        }
                    });
                }

                @Override
                public void onSuccess(final String id, final String name, final String token) {
                    Log.d("XSDK", "username register success");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //关闭登录进度框
                            SdkManager.getInstance().hideProgress();
                            //保存当前注册的用户信息，进入绑定手机界面
                            saveLoginInfo(id, "1", name, password, token);
                            // The new account is recorded in DataManager right away, before the
                            // user reaches the binding panel. This matters because that panel can
                            // be closed without binding.
                            DataManager.getInstance().setCurrLoginedUser(id, "1", name, password, token);
                            ResourceUtils.showTip(LoginActivity.this, "R.string.x_register_suc");
                            // Message 9 slides to the phone-binding panel. closeLoginActivity is
                            // not called here; it runs after a binding succeeds or when the
                            // binding panel is closed.
                            handler.sendEmptyMessage(9);
                        }
                    });
                }

            });
        }
    }
    //账号密码绑定手机中的手机号
    private void doBindPhone() {
        //显示当前登录进度（"正在绑定手机号..."）
        SdkManager.getInstance().showProgress(this, true);
        //绑定手机号成功回调
        LoginManager.getInstance().bindPhone(x_bindphone_phonenum.getText().toString(),
                x_bind_phone_code.getText().toString(),loginTypeName,loginName, new ISDKListener() {
                    @Override
                    public void onFailed(final int code) {
                        // Phone number and code come from the binding panel, and type and name
                        // come from the saved account. On failure only the phone field is cleared
                        // and the user stays on the binding panel.
                        Log.d("XSDK", "phone bind fail:code=" + code);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关闭绑定手机号的进度框
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this, "R.string.x_bind_fail");
                                x_bindphone_phonenum.setText("");
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        // On success the saved type changes to "2" while id, name, password and
                        // token are kept. closeLoginActivity and any later callback therefore
                        // report the bound type.
                        Log.d("XSDK", "phone bind success");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关闭绑定手机号的进度框
                                SdkManager.getInstance().hideProgress();
                                //绑定成功保存当前用户信息，并关闭登录界面
                                saveLoginInfo(loginId, "2", loginName, loginPwd, loginToken);
                                ResourceUtils.showTip(LoginActivity.this, "R.string.x_bind_suc");
                                closeLoginActivity();
                            }
                        });
                    }
                });
    }

    //手机号找回密码请求
    private void doForgetPwd(String phone,String password, String code,
                             final String tipkeySuc,final String tipkeyFail) {
        //显示当前找回进度（"正在重置密码..."）
        SdkManager.getInstance().showProgress(this, true);
        //账号密码找回成功回调
        LoginManager.getInstance().forgetPwd(phone, password,code,
                new ISDKLoginListener() {
                    @Override
                    public void onFailed(final int code,final String msg) {
                        // Failure clears the code and new password but keeps the phone number, so
                        // the user can ask for a new code and try again.
                        Log.d("XSDK", "phone register fail:code=" + code);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //隐藏找回密码进度框
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this, tipkeyFail);
                                x_findpwd_phone_code.setText("");
                                x_findpwd_phone_pwd.setText("");
                            }
                        });
                    }
                    @Override
                    public void onSuccess(final String id,final String name,final String token) {
                        // The returned id, name and token are not used. A reset does not log the
                        // user in; the user must sign in again from the login panel.
                        Log.d("XSDK", "phone find pwd success");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关闭找回密码进度框
                                SdkManager.getInstance().hideProgress();
                                //返回登录界面
                                ResourceUtils.showTip(LoginActivity.this, tipkeySuc);
                                // Message 2 slides from recovery step two straight back to the
                                // login panel, skipping the recovery selection panel.
                                handler.sendEmptyMessage(2);
                            }
                        });
                    }
                });

    }

    //右侧登录选择框，包括各种切换按钮的点击事件
    private void initView() {
        //登录界面开关动画
        initAni();
        //登录注册界面的点击
        initLogin();
        //找回密码实现
        initFindPwd();
        //注册界面的跳转点击事件
        initRegister();
        //绑定手机号的点击事件
        initBindPhone();
        //实名认证的点击事件
        initRealName();
    }


    /**
     * Maps message numbers to panels: 1 opens login, 2 slides back to login, 3 to phone
     * registration, 4 to user-name registration, 5 to 8 to the recovery screens, 9 to binding, 10
     * to real-name, and 11 and 12 back to recovery selection. Because of the weak reference, a
     * message that arrives after the activity has been collected is dropped.
     */
    private static class MyHandler extends Handler { //静态内部类，只有在使用内部类的时候才会对其进行加载
        private final WeakReference<LoginActivity> mActivity; // 当前类的弱引用
        public MyHandler(LoginActivity activity) {
            mActivity = new WeakReference<LoginActivity>(activity); // 对当前类对象进行弱引用
        }
        @Override
        public void handleMessage(Message msg) {
            // Returns null once the activity has been garbage collected, and the message is then
            // ignored.
            final LoginActivity activity = mActivity.get();      // 获得对外部类的引用
            if (activity != null) {
                super.handleMessage(msg);
                // Every case returns except 10 and 13. Those break out of the switch and reach
                // startRealName below it.
                switch (msg.what) {
                    case 1:
                        //右侧开启登陆界面
                        activity.startLogin();
                        return;
                    case 2:
                        activity.viewBack(LAYOUT_KEY.x_login_view);
                        return;
                    case 3:
                        activity.viewSet(LAYOUT_KEY.x_register_phone_view);
                        return;
                    case 4:
                        activity.viewSet(LAYOUT_KEY.x_register_user_view);
                        return;
                    case 5:
                        //找回密码的选择、联系客服、手机找回、和最后密码的重设页面
                        activity.viewSet(LAYOUT_KEY.x_findpwd_select_view);
                        return;
                    case 6:
                        activity.viewSet(LAYOUT_KEY.x_findpwd_help_view);
                        return;
                    case 7:
                        activity.viewSet(LAYOUT_KEY.x_findpwd_phone_viewone);
                        return;
                    case 8:
                        activity.viewSet(LAYOUT_KEY.x_findpwd_phone_viewtwo);
                        return;
                    case 9:
                        activity.viewSet(LAYOUT_KEY.x_bindphone_view);
                        return;
                    case 10:
                        //从绑定手机跳转至实名认证
                        activity.viewSet(LAYOUT_KEY.x_realname_auth);
                        // After viewSet has slid in and recorded the real-name panel,
                        // startRealName sets the same key again and makes the same panel visible.
                        break;
                    case 11:
                        activity.viewBack(LAYOUT_KEY.x_findpwd_select_view);
                        return;
                    case 12:
                        //返回找回密码选择界面
                        activity.viewBack(LAYOUT_KEY.x_findpwd_select_view);
                        return;
                    case 13:
                        // Message 13 skips viewSet, so the real-name panel is shown without hiding
                        // the current panel and without a slide.
                        break;
                    default:
                        return;
                }
                activity.startRealName();
            }
        }
    }


    /**
     * Loads the four slide animations from resource names. The left pair serves viewSet for
     * forward moves and the right pair serves viewBack for returns.
     */
    private void initAni(){
        //初始化界面切换的动画效果
        left_in = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_left));
        left_out = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_left));
        right_in = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_right));
        right_out = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_right));
        //绑定界面切换的动画效果监听器，用于切换时页面的整体内容处于动画状态时，不可被外部其他事件打扰，防止无效点击
        left_in.setAnimationListener(animationListener);
        left_out.setAnimationListener(animationListener);
        right_in.setAnimationListener(animationListener);
        right_out.setAnimationListener(animationListener);
    }

    /**
     * Wires the recovery flow. The selection panel leads to help (6) or phone step one (7). Step
     * one requests a code through doFindPwdVerify, which moves to step two (8) only on success.
     * Step two submits through doForgetPwd. Every close or back button here posts 11 to the
     * selection panel, except the selection panel's own close, which posts 2 to login.
     */
    private void initFindPwd(){
        //点击关闭content页面
        LinearLayout x_findpwd_close = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_close"));
        x_findpwd_close.setEnabled(true);
        x_findpwd_close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });
        //点击手机找回，跳转到手机号找回界面
        LinearLayout x_findpwd_phonefind = (LinearLayout) findViewById(ResourceUtils.getResourceID
                (this,"R.id.x_findpwd_phonefind"));
        x_findpwd_phonefind.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(7);
            }
        });
        //点击自助找回，跳转到联系客服界面获取帮助
        LinearLayout x_findpwd_helpfind = (LinearLayout) findViewById(ResourceUtils.getResourceID
                (this,"R.id.x_findpwd_helpfind"));
        x_findpwd_helpfind.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(6);
            }
        });
        LinearLayout findpwd_help_back = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,
                "R.id.findpwd_help_back"));
        findpwd_help_back.setEnabled(true);
        //点击返回找回界面
       findpwd_help_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(11);
            }
        });
        //初始化联系客服界面
        TextView x_findpwd_help_website = (TextView) findViewById(ResourceUtils.
                getResourceID(LoginActivity.this,"R.id.x_findpwd_help_website"));
        TextView x_findpwd_help_phone= (TextView) findViewById(ResourceUtils.getResourceID(LoginActivity.this,
                "R.id.x_findpwd_help_phone"));
        TextView x_findpwd_help_qq = (TextView) findViewById(ResourceUtils.getResourceID(LoginActivity.this,
                "R.id.x_findpwd_help_qq"));
        // The contact config must have at least three semicolon-separated parts, for website,
        // phone and the third text view. For example, "a;b;c" fills all three. A null config or
        // fewer parts throws, and the catch then blanks all three views, so none is left
        // half-filled.
        try{
            //读取SDK配置中的找回密码联系方式
           String findPwdConfig = SdkManager.getInstance().getSdkConfig().getFindpwdCfg();

            // String.split drops trailing empty strings. So "a;b;" gives only two parts, find[2]
            // throws, and the catch clears every field.
            String[] find = findPwdConfig.split(";");

            //继续在联系客服界面把对应的联系方式存至相应的text中
            x_findpwd_help_website.setText(find[0]);
            x_findpwd_help_phone.setText(find[1]);
            x_findpwd_help_qq.setText(find[2]);
        }catch(Exception e){
            x_findpwd_help_website.setText("");
            x_findpwd_help_phone.setText("");
            x_findpwd_help_qq.setText("");
            Log.e(e);
        }


        //点击返回找回密码选择界面
        LinearLayout x_findpwd_phoneone_close = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phoneone_close"));
        x_findpwd_phoneone_close.setEnabled(true);
        x_findpwd_phoneone_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(11);
            }
        });
        //点击获取验证码，开始倒计时
        x_findpwd_phone_num = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phone_num"));
        // Declared final so the listener can pass it to doFindPwdVerify, which disables it and
        // writes the countdown into it.
        final Button x_findpwd_phoneone_go = (Button) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phoneone_go"));
        x_findpwd_phoneone_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFindPwdVerify(x_findpwd_phoneone_go);

            }
        });
        x_findpwd_phone_pwd = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phone_pwd"));
        x_findpwd_phone_code = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phone_code"));
        //添加跳转到下一个输入框的函数
        x_findpwd_phone_code.setNextEdit(x_findpwd_phone_pwd);
        LinearLayout x_findpwd_phonetwo_close = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phonetwo_close"));
        x_findpwd_phonetwo_close.setEnabled(true);
        //点击关闭findpwd_phonetwoContent
        x_findpwd_phonetwo_close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(11);
            }
        });

        //点击确定，找回密码
        Button x_findpwd_phonetwo_go = (Button) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phonetwo_go"));
        x_findpwd_phonetwo_go.setEnabled(true);
        x_findpwd_phonetwo_go.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The phone number is read from the step-one field, which keeps its text after the
                // slide to step two.
                String phone = x_findpwd_phone_num.getText().toString();
                String pwd = x_findpwd_phone_pwd.getText().toString();
                String verify = x_findpwd_phone_code.getText().toString();
                doForgetPwd(phone,pwd,verify, "R.string.x_resetpwd_suc",
                        "R.string.x_resetpwd_fail");
            }
        });
        // Declared final so the toggle listener below can swap its icon.
        final ImageView x_findpwd_showpwdImg = (ImageView) ResourceUtils.getView(this,
                "R.id.x_findpwd_showpwdImg");

        LinearLayout x_findpwd_showpwd = (LinearLayout) ResourceUtils.getView(this,
                "R.id.x_findpwd_showpwd");
        x_findpwd_showpwd.setEnabled(true);

        x_findpwd_showpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap flips the flag first, so the branch taken shows the new state.
                showFindPwd = !showFindPwd;
                if (showFindPwd) {

                    x_findpwd_phone_pwd
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());

                    x_findpwd_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            LoginActivity.this,"R.drawable.x_login_hidepwd"));

                } else {

                    x_findpwd_phone_pwd
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    x_findpwd_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            LoginActivity.this,"R.drawable.x_login_showpwd"));
                }

            }
        });
    }

    /**
     * Binds the login panel: login button, eye toggle, saved-account dropdown, quick start, and
     * the links to registration (3) and recovery (5). The two input fields bound here are also
     * used by onResume, the quick-start success branch and dispatchTouchEvent.
     */
    private void  initLogin(){
        x_login_username = (ExtendEditText) ResourceUtils.getView(this,
                "R.id.x_login_username");

        x_login_userpwd = (ExtendEditText) ResourceUtils.getView(this,
                "R.id.x_login_userpwd");
        //添加跳转到下一个输入框的函数
        x_login_username.setNextEdit(x_login_userpwd);

        Button x_login_go = (Button) ResourceUtils.getView(this,
                "R.id.x_login_go");

        x_login_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String username = x_login_username.getText().toString();
                String password = x_login_userpwd.getText().toString();

                // Both fields must be non-empty before a request is sent. The tip key shown is the
                // same one that user-name registration uses.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {

                    ResourceUtils.showTip(LoginActivity.this,
                            "R.string.x_register_invalid_name_tip");

                    return;
                }
                doLogin(username, password);
            }
        });

        x_login_showpwdImg = (ImageView) ResourceUtils.getView(this,
                "R.id.x_login_showpwdImg");

        LinearLayout x_login_showpwd = (LinearLayout) ResourceUtils.getView(this,
                "R.id.x_login_showpwd");
        x_login_showpwd.setEnabled(true);

        x_login_showpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flips before the branch, so the first tap after start (false to true) shows the
                // password in plain text.
                showLoginPwd = !showLoginPwd;
                if (showLoginPwd) {

                    x_login_userpwd
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());

                    x_login_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            LoginActivity.this,"R.drawable.x_login_hidepwd"));

                } else {

                    x_login_userpwd
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    x_login_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            LoginActivity.this,"R.drawable.x_login_showpwd"));


                }

            }
        });

        x_login_accountlist_img = (LinearLayout) ResourceUtils.getView(this,
                "R.id.x_login_accountlist_img");

        // The dropdown is wired only when the layout contains it.
        if (x_login_accountlist_img != null) {

            x_login_accountlist_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doChoose();
                }
            });
        }


        TextView x_login_faststart = (TextView) ResourceUtils.getView(this,
                "R.id.x_login_faststart");//快速开始

        x_login_faststart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty strings are ignored in quick-start mode, because credentials come from
                // storage or the server.
                doRegister("", "",true);
            }
        });

        // 用户注册

        ExtendTextView x_login_register = (ExtendTextView) ResourceUtils.getView(this, "R.id.x_login_register");

        // The registration link is wired only when the layout contains it. A tap posts 3, which
        // opens phone registration first.
        if (x_login_register != null) {
            x_login_register.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(3);
                }
            });
        }

        // 找回密码:

        ExtendTextView x_login_findpwd = (ExtendTextView) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_login_findpwd"));


        x_login_findpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * Verifies the phone number with the server through registerVerify. Only on success does it
     * start the countdown on btn, request an SMS code through SdkManager and slide to step two.
     */
    private void doFindPwdVerify(final Button btn) {

        //显示当前发送进度（"正在发送验证码"）
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().registerVerify(x_findpwd_phone_num.getText().toString(),new ISDKListener() {
                    @Override
                    public void onFailed(final int code) {
                        // Failure leaves btn enabled, because it is disabled only in the success
                        // branch.
                        Log.d("XSDK", "phone verify fail:code=" + code);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关闭进度框
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this, "R.string.x_verify_fail");
                                // After clearing the number, message 3 slides from the current
                                // panel to the phone-registration panel.
                                x_findpwd_phone_num.setText("");
                                handler.sendEmptyMessage(3);
                            }
                        });
                    }
                    @Override
                    public void onSuccess() {
                        Log.d("XSDK", "phone verify success");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关闭进度框
                                SdkManager.getInstance().hideProgress();
                                //开始60秒倒计时
                                GlobalTimer.getInstance().delayRun(TKEY_FIND_PWD, SMS_DELAY_SECS, new GlobalTimer.TTimerRunnable() {
                                    @Override
                                    public void onLeftTimeChanged(final GlobalTimer.TDelayTask sendTask) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                btn.setText(String.format(ResourceUtils.
                                                        getString(LoginActivity.this,"R.string.x_left_secs"), sendTask.leftSecs));
                                            }
                                        });
                                    }

                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                btn.setEnabled(true);
                                                btn.setText(ResourceUtils.getString(LoginActivity.this,"R.string.x_findpwd_phone_getcode_go"));

                                            }
                                        });
                                    }
                                });
                                // The SMS request and the step-two slide happen after the timer is
                                // set. btn is disabled last and stays disabled until the timer's
                                // run callback enables it again.
                                SdkManager.getInstance().reqSmsCode(x_findpwd_phone_num.getText().toString());
                                handler.sendEmptyMessage(8);
                                btn.setEnabled(false);
                            }
                        });


                    }

                });
    }

    /**
     * Binds both registration panels. On the user-name panel the jump link posts 3 to the phone
     * panel; on the phone panel it posts 4 to the user-name panel. Both back buttons post 2 to
     * login.
     */
    private void initRegister(){
        //跳转到手机号注册
        TextView x_register_user_jump = (TextView) findViewById(ResourceUtils.getResourceID
                (this,"R.id.x_register_user_jump"));
        x_register_user_jump.setEnabled(true);
        x_register_user_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(3);
            }
        });


        x_register_name = (ExtendEditText) ResourceUtils.getView(this,
                "R.id.x_register_name");

        x_register_pwd = (ExtendEditText) ResourceUtils.getView(this,
                "R.id.x_register_pwd");

        x_register_name.setNextEdit(x_register_pwd);

        Button x_register_user_go = (Button) ResourceUtils.getView(this,
                "R.id.x_register_user_go");

        x_register_user_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = x_register_name.getText().toString();
                String password = x_register_pwd.getText().toString();
                doRegister(username, password,false);
            }
        });

        LinearLayout x_register_user_back = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_register_user_back"));
        x_register_user_back.setEnabled(true);

        x_register_user_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });

        final ImageView x_regu_showpwdImg = (ImageView) ResourceUtils.getView(this,
                "R.id.x_regu_showpwdImg");

        LinearLayout x_regu_showpwd = (LinearLayout) ResourceUtils.getView(this,
                "R.id.x_regu_showpwd");
        x_regu_showpwd.setEnabled(true);
        // Starts in plain text to match showRegUserPwd, which starts true.
        x_register_pwd
                .setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());

        x_regu_showpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRegUserPwd = !showRegUserPwd;
                if (showRegUserPwd) {

                    x_register_pwd
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());

                    x_regu_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            LoginActivity.this,"R.drawable.x_login_hidepwd"));

                } else {

                    x_register_pwd
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());

                    x_regu_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            LoginActivity.this,"R.drawable.x_login_showpwd"));

                }

            }
        });

        TextView x_registerphone_jump = (TextView) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_registerphone_jump"));
        x_registerphone_jump.setEnabled(true);

        x_registerphone_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(4);
            }
        });

        LinearLayout x_registerphone_back = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_registerphone_back"));
        x_registerphone_back.setEnabled(true);

        x_registerphone_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });

        x_register_phone_number = (ExtendEditText) ResourceUtils.getView(this,
                "R.id.x_register_phone_number");

        x_register_phone_code = (ExtendEditText) ResourceUtils.getView(this,
                "R.id.x_register_phone_code");

        x_register_phone_pwd = (ExtendEditText) ResourceUtils.getView(this,
                "R.id.x_register_phone_pwd");

        x_register_phone_number.setNextEdit(x_register_phone_code);

        x_register_phone_code.setNextEdit(x_register_phone_pwd);

        final TextView x_register_phone_send = (TextView) ResourceUtils.getView(
                this, "R.id.x_register_phone_send");
        x_register_phone_send.setOnClickListener(new View.OnClickListener() {  //开始获取验证码的点击事件

            @Override
            public void onClick(View v) {

                // Unlike recovery, this starts the countdown and the SMS request at once, with no
                // server check first. The number is sent as typed, even when it is empty.
                GlobalTimer.getInstance()
                        .delayRun(TKEY_REG, SMS_DELAY_SECS, new GlobalTimer.TTimerRunnable() {
                            @Override
                            public void onLeftTimeChanged(final GlobalTimer.TDelayTask sendTask) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        x_register_phone_send.setText(String.format(
                                                ResourceUtils.getString(LoginActivity.this
                                                        ,"R.string.x_left_secs"), sendTask.leftSecs));
                                    }
                                });
                            }

                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        x_register_phone_send.setEnabled(true);
                                        x_register_phone_send.setText(ResourceUtils.getString(LoginActivity.this
                                                ,"R.string.x_register_phone_send"));

                                    }
                                });

                            }
                        });
                // The button is disabled right after the request and enabled again only by the
                // timer's run callback.
                SdkManager.getInstance().reqSmsCode(x_register_phone_number.getText().toString());
                x_register_phone_send.setEnabled(false);
            }
        });

        Button x_register_phone_go = (Button) ResourceUtils.getView(this,
                "R.id.x_register_phone_go");

        x_register_phone_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                String phone = x_register_phone_number.getText()
                        .toString();
                String pwd = x_register_phone_pwd.getText().toString();
                String verify = x_register_phone_code.getText().toString();

                // The typed fields go straight to doRegisterPhone, and this method does not check
                // for empty values.
                doRegisterPhone(phone, pwd, verify,
                        "R.string.x_register_suc", "R.string.x_register_fail");
            }
        });

        final ImageView x_regp_showpwdImg = (ImageView) ResourceUtils.getView(this,
                "R.id.x_regp_showpwdImg");

        LinearLayout x_regp_showpwd = (LinearLayout) ResourceUtils.getView(this,
                "R.id.x_regp_showpwd");
        x_regp_showpwd.setEnabled(true );
        // Starts in plain text to match showRegPhonePwd, which starts true.
        x_register_phone_pwd
                .setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());

        x_regp_showpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showRegPhonePwd = !showRegPhonePwd;
                if (showRegPhonePwd) {

                    x_register_phone_pwd
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());

                    x_regp_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            LoginActivity.this,"R.drawable.x_login_hidepwd"));

                } else {

                    x_register_phone_pwd
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());

                    x_regp_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            LoginActivity.this, "R.drawable.x_login_showpwd"));

                }

            }
        });
    }

    /**
     * Registers with type "2" and the verification code. On success it saves null as the password,
     * then goes to closeLoginActivity without a binding step.
     */
    private void doRegisterPhone(String phone, String pwd, String verify,
                                 final String tipkeySuc, final String tipkeyFail) {

        //显示当前注册进度（"正在注册..."）
        SdkManager.getInstance().showProgress(this, true);
        //手机号注册成功回调
        LoginManager.getInstance().register(LoginActivity.this,"2", phone,
                pwd, verify, new ISDKLoginListener() {
                    @Override
                    public void onFailed(final int code,final String msg) {
                        // Failure clears the code and password but keeps the phone number. The tip
                        // shown is the server message, so tipkeyFail is not shown.
                        Log.d("XSDK", "phone register fail:code=" + code);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //隐藏注册进度框
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this, msg);
                                x_register_phone_code.setText("");
                                x_register_phone_pwd.setText("");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String id,final String name,final String token) {
                        // The success tip comes from tipkeySuc, the resource key the caller passed
                        // in.
                        Log.d("XSDK", "phone register success");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //隐藏注册进度框
                                SdkManager.getInstance().hideProgress();
                                //保存当前登录用户的信息
                                saveLoginInfo(id, "2", name, null, token);
                                ResourceUtils.showTip(LoginActivity.this, tipkeySuc);
                                //进入实名认证或关闭登录界面
                                closeLoginActivity();
                            }
                        });
                    }

                });

    }

    /**
     * x_bindphone_phonenum is bound at the end of this method. The send listener reads it only on
     * click, and by then initView has finished.
     */
    private void initBindPhone(){
        x_bind_phone_code = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_bind_phone_code"));
        //发送验证码按钮
        final TextView x_bind_phone_send = (TextView) ResourceUtils.getView(this,
                "R.id.x_bind_phone_send");
        x_bind_phone_send.setEnabled(true);
        x_bind_phone_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //延时60s
                GlobalTimer.getInstance()
                        .delayRun(TKEY_BIND, SMS_DELAY_SECS, new GlobalTimer.TTimerRunnable() {
                            @Override
                            public void onLeftTimeChanged(final GlobalTimer.TDelayTask sendTask) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        x_bind_phone_send.setText(String.format(
                                                ResourceUtils.getString(LoginActivity.this
                                                        ,"R.string.x_left_secs"), sendTask.leftSecs));
                                    }
                                });
                            }

                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //延时结束后重置按钮
                                        x_bind_phone_send.setEnabled(true);
                                        x_bind_phone_send.setText(ResourceUtils.getString(LoginActivity.this
                                                ,"R.string.x_register_phone_send"));

                                    }
                                });

                            }
                        });
                // The code is requested for whatever number is in the binding field, with no
                // format check first.
                SdkManager.getInstance().reqSmsCode(x_bindphone_phonenum.getText().toString());
                //发送完验证码后置为不可点击
                x_bind_phone_send.setEnabled(false);
            }
        });

        LinearLayout x_bindphone_close = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_bindphone_close"));
        //关闭按钮事件
        x_bindphone_close.setEnabled(true);

        x_bindphone_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing skips binding but still finishes the login through closeLoginActivity,
                // so the real-name check still applies.
                closeLoginActivity();
            }
        });

        Button x_bindphone_go = (Button) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_bindphone_go"));
        //绑定手机按钮
        x_bindphone_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBindPhone();
            }
        });
        //绑定手机号
        x_bindphone_phonenum = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_bindphone_phonenum"));

    }

    /**
     * The close button behaves differently by mode. In payment mode it reports failure to
     * PayPlugin. In login mode it reports the saved account as logged in, even though verification
     * was not done.
     */
    private void initRealName(){

        x_realname_name = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_realname_name"));

        x_realname_identify = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_realname_identify"));

        x_realname_name.setNextEdit(x_realname_identify);

        Button x_realname_go = (Button) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_realname_go"));

        x_realname_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRealName();
            }
        });

        LinearLayout x_realname_close = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_realname_close"));
        //关闭按钮事件
        x_realname_close.setEnabled(true);

        x_realname_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the current panel out with left_out and then finishes, without touching
                // the login callbacks.
                if (fromPay){
                    PayPlugin.getInstance().onRealNameFailed();
                    LinearLayout view = (LinearLayout) findViewById(
                            ResourceUtils.getResourceID(LoginActivity.this, view_resource));
                    view.startAnimation(left_out);
                    finish();
                }else{
                    // Reports the fields stored by saveLoginInfo, which stay null if the activity
                    // was opened straight onto this panel.
                    ResourceUtils.showTip(LoginActivity.this, "R.string.x_login_suc");
                    SdkManager.getInstance()
                            .loginSucCallBack(loginId, loginTypeName, loginName, loginPwd, loginToken);
                    finish();
                }
            }
        });


    }

    /**
     * Sends the name and ID number with the saved type and name. In login mode a failure leaves
     * the panel open for another try. In payment mode fromPay is cleared, PayPlugin is told, and
     * the activity finishes.
     */
    private void doRealName() {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().auth(x_realname_name.getText().toString(),
                x_realname_identify.getText().toString(),loginTypeName,loginName, new ISDKListener() {
                    @Override
                    public void onFailed(int code) {
                        // In login mode the only visible result of a failure is the tip.
                        Log.d("XSDK", "real name auth failed");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this, "R.string.x_realname_auth_fail");
                                if (fromPay){
                                    fromPay = false;
                                    PayPlugin.getInstance().onRealNameFailed();
                                    LinearLayout view = (LinearLayout) findViewById(
                                            ResourceUtils.getResourceID(LoginActivity.this, view_resource));
                                    view.startAnimation(left_out);
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {

                        Log.d("XSDK", "real name auth suc");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Sets the global flag before closeLoginActivity runs.
                                // closeLoginActivity then takes the finish branch instead of
                                // posting 10 again and coming back to this panel.
                                SdkManager.getInstance().setRealnameAuth(true);
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this, "R.string.x_realname_auth_suc");

                                if (fromPay){
                                    fromPay = false;
                                    LinearLayout view = (LinearLayout) findViewById(
                                            ResourceUtils.getResourceID(LoginActivity.this, view_resource));
                                    view.startAnimation(left_out);
                                    finish();
                                    // finish() does not stop this block, so PayPlugin is told
                                    // after the finish request.
                                    PayPlugin.getInstance().onRealNameSuccess();
                                }else{
                                    closeLoginActivity();
                                }

                            }
                        });
                    }
                });

    }

    /**
     * Order matters: the content view comes before initView so findViewById can resolve panels,
     * and initView comes before any panel is shown. In payment mode the real-name panel opens at
     * once and no permission is requested. Otherwise login appears only after the permission
     * result, since success and failure both post 1.
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏并保持屏幕常亮
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (SdkManager.getInstance().isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(ResourceUtils.getResourceID(this, "R.layout.x_user_login"));
        initView();
        // Click listeners read the handler field when tapped, so they use this instance and not
        // the one from the field initializer.
        handler = new MyHandler(this);
        // Defaults to false when the extra is absent, which selects the normal login flow.
        fromPay = getIntent().getBooleanExtra("fromPay",false);
        if (fromPay){
            startRealName();
        }else{
            reqPermissions(REQUEST_CODE_PM_STORE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Refills the login fields from the last logged-in user on every resume, replacing any text
     * typed before the pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SimpleUser lastLoginedUser = DataManager.getInstance().getLastLoginedUser(this);
        updateCurrSelectedUser(lastLoginedUser);
    }

    /**
     * A null user hides the dropdown and leaves both fields as they are. A non-null user shows the
     * dropdown and fills both fields, and an empty or null name or password clears the matching
     * field.
     */
    private void updateCurrSelectedUser(SimpleUser user) {

        if (null != user) {
            x_login_accountlist_img.setVisibility(View.VISIBLE);
            String lastUsername = user.getUsername();
            Log.d("XSDK", "the lastUsername is " + lastUsername);
            if (TextUtils.isEmpty(lastUsername)) {
                x_login_username.setText("");
            } else {
                x_login_username.setText(lastUsername);
            }
            // TextUtils.isEmpty treats null as empty, so a phone-registered user stored with a
            // null password gets an empty password field.
            if (TextUtils.isEmpty(user.getPassword())) {
                x_login_userpwd.setText("");

            } else {
                x_login_userpwd.setText(user.getPassword());
            }

        } else {

            x_login_accountlist_img.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the saved accounts that DataManager returns from getAllLoginedUsersWithoutSdk and
     * shows them in a picker dialog.
     */
    private void doChoose() {

        List<SimpleUser> users = DataManager.getInstance().getAllLoginedUsersWithoutSdk(this);
        UserListDialog dialog = new UserListDialog(users, new UserListDialog.UserAccountChangedListener() {
            @Override
            public void onUserChanged(SimpleUser user) {
                // When the dialog reports a change, a null user falls back to the last logged-in
                // user. If that is also null, the dropdown is hidden.
                updateCurrSelectedUser((user == null) ? DataManager.getInstance().getLastLoginedUser(LoginActivity.this) : user);
            }
        });
        // Uses the framework fragment manager, because this class extends the plain Activity.
        dialog.show(getFragmentManager(), "UserListDialog");
    }

    /**
     * Back depends on the panel shown. It is ignored on real-name and finishes on login. On
     * binding it completes the login through closeLoginActivity. On every other panel it posts 2
     * and slides back to login, even from recovery step two.
     */
    @Override
    public void onBackPressed() {

        if (view_resource.equals(LAYOUT_KEY.x_realname_auth)){
            //实名认证界面不响应返回键
        }else if (view_resource.equals(LAYOUT_KEY.x_login_view)) {
            finish();
            // Called right after finish(), so it sets the slide used while the activity closes.
            overridePendingTransition(ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_right), ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_right));
        } else if (view_resource.equals(LAYOUT_KEY.x_bindphone_view)){
            closeLoginActivity();
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * The parameter hides the field, so this.view_resource is the outgoing panel. It is read
     * before the assignment at the end; assigning it first would hide the target panel instead.
     */
    private void viewSet(final String view_resource) {
        LinearLayout currentView = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, this.view_resource));
        LinearLayout nextView = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, view_resource));
        currentView.setVisibility(View.GONE);
        currentView.startAnimation(left_out);
        nextView.setVisibility(View.VISIBLE);
        nextView.startAnimation(left_in);
        this.view_resource = view_resource;
    }

    /**
     * Same steps as viewSet, but with the right-side animations, for moving back to an earlier
     * panel.
     */
    private void viewBack(final String view_resource) {
        LinearLayout currentView = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, this.view_resource));
        LinearLayout nextView = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, view_resource));
        currentView.setVisibility(View.GONE);
        currentView.startAnimation(right_out);
        nextView.setVisibility(View.VISIBLE);
        nextView.startAnimation(right_in);
        this.view_resource = view_resource;
    }

    /**
     * Clears SdkManager's operating flag, removes the three countdown keys from GlobalTimer, and
     * hides any progress dialog left by a request that had not finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkManager.getInstance().setOperating(false);
        GlobalTimer.getInstance().remove(TKEY_REG);
        GlobalTimer.getInstance().remove(TKEY_BIND);
        GlobalTimer.getInstance().remove(TKEY_FIND_PWD);
        SdkManager.getInstance().hideProgress();
    }

    /**
     * Sets the first panel key, which later viewSet and viewBack calls depend on. It only makes
     * the login panel visible and does not hide any other panel.
     */
    public void startLogin() {
        view_resource = LAYOUT_KEY.x_login_view;
        findViewById(ResourceUtils.getResourceID(this, view_resource)).setVisibility(View.VISIBLE);
        overridePendingTransition(ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_left), ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_left));
    }
    /**
     * Same as startLogin but for the real-name panel. It is used directly in payment mode and
     * after messages 10 and 13.
     */
    public void startRealName(){
        view_resource = LAYOUT_KEY.x_realname_auth;
        findViewById(ResourceUtils.getResourceID(this, view_resource)).setVisibility(View.VISIBLE);
        overridePendingTransition(ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_left),
                ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_left));
    }

    /**
     * Common exit for successful login, registration and binding. If real-name is not done, it
     * saves the current user in DataManager and posts 10, and the activity stays open. Otherwise
     * it shows a tip, reports the saved fields through loginSucCallBack, and finishes with a right
     * slide.
     */
    public void closeLoginActivity() {
        if (!SdkManager.getInstance().isRealnameAuth()) {
            //保存当前登录用户，切换到实名认证界面
            DataManager.getInstance().setCurrLoginedUser(loginId, loginTypeName, loginName, loginPwd, loginToken);
            handler.sendEmptyMessage(10);
        } else {
            ResourceUtils.showTip(LoginActivity.this, "R.string.x_login_suc");
            SdkManager.getInstance().loginSucCallBack(loginId, loginTypeName, loginName, loginPwd, loginToken);
            finish();
            overridePendingTransition(ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_right), ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_right));
        }
    }

    /**
     * Every activity result goes to SdkManager, and the base implementation is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /*
     *隐藏键盘，输入框失去焦点
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, the keyboard is hidden when the focused view is an ExtendEditText and
        // the touch falls outside it, and the event is then dispatched normally. For other actions
        // the window gets the event first, with onTouchEvent as the fallback.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                //处理点击事件
                InputMethodManager manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                // Both login fields are told to hide their clear drawable, whichever field had
                // focus.
                x_login_userpwd.setClearDrawableVisible(false);
                x_login_username.setClearDrawableVisible(false);
                if (manager != null) {
                    // v cannot be null here, because isShouldHideInput returns true only for a
                    // non-null view.
                    manager.hideSoftInputFromWindow(v.getWindowToken(),0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)){
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判断是否隐藏键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent ev) {
        // Compares raw screen coordinates with window coordinates, and all edges count as outside.
        // For example, a field at (100,200) sized 300x80 is inside when 100<x<400 and 200<y<280. A
        // touch at (250,240) keeps the keyboard, while (250,300) or x exactly 100 hides it. A
        // focused view that is not an ExtendEditText never hides it.
        if (v != null && v instanceof ExtendEditText) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getRawX() > left && ev.getRawX() < right
                    && ev.getRawY() > top && ev.getRawY() < bottom) {

                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a PermissionGen request for the given code and permissions. The result comes back
     * through onRequestPermissionsResult below.
     */
    public void reqPermissions(int requestCode,String...permissions){
        PermissionGen.with(this)
                .addRequestCode(requestCode)
                .permissions(permissions)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to PermissionGen, which then calls the method annotated with the
        // matching request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Posts 1 to show the login panel once storage permission is granted.
     */
    @PermissionSuccess(requestCode = REQUEST_CODE_PM_STORE)
    public void permissionSuccessOnStore() {
        Log.d("XSDK","storage permission request success");
        handler.sendEmptyMessage(1);
    }

    /**
     * A denial shows a tip but still posts 1, so the login panel opens either way.
     */
    @PermissionFail(requestCode = REQUEST_CODE_PM_STORE)
    public void permissionFailOnStore() {
        Log.d("XSDK","storage permission request failed");
        Toast.makeText(this,ResourceUtils.getString(this,"R.string.x_pm_store_tip"),Toast.LENGTH_SHORT).show();
        handler.sendEmptyMessage(1);
    }
}

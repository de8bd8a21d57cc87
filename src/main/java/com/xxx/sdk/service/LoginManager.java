/*
 * Runs the account flows against the game server: startup config, login, registration, password
 * reset, real-name check, phone binding, SMS codes and game-data reports. Each public method
 * builds a string map of request fields, adds a "sign" value made by GUtils.md5Sign from that map
 * and the game's app key, and posts it inside a GUtils.runInThread task to a URL chosen by a
 * Constants function id. A JSON reply counts as success only when its integer "code" is 0.
 * Transport failure, a non-zero code or a parse exception each become one onFailed call on the
 * caller's listener. The login paths also write shared state (coin count in DataManager, real-name
 * flag in SdkManager), while auth, bindPhone and submitGameData read the logged-in user from
 * DataManager, which no method here stores.
 */
package com.xxx.sdk.service;

import android.app.Activity;
import android.os.Build;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKRegisterOnekeyListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no request state of its own: every call builds its own params map, so two calls in flight
 * share only the SdkManager and DataManager state they touch.
 */
public class LoginManager
{
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LoginManager instance = null;

    public static LoginManager getInstance()
    {
        // The first caller creates the instance and later callers get the same object back.
        if (instance == null)
        {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * 初始化SDK组件
     * 
     * @param activity
     * @param listener
     */
    public void init(Activity activity, final ISDKListener listener)
    {
        try
        {
            // App id and key are read before any network work, so a missing game config throws
            // here and reaches the outer catch as INIT_EXCEPTION instead of going through the HTTP
            // callbacks.
            final String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
            final String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
            final Map<String, String> params = new HashMap<String, String>();
            params.put("gameAppId", appID); // 游戏后台分配的appid
            params.put("deviceID", GUtils.getUniDeviceID(activity)); // 设备唯一id
            params.put("macAddr", GUtils.getMacAddress(activity)); // 设备mac地址
            params.put("deviceType", Build.MODEL); // 设备类型
            params.put("osType", "1"); // 系统类型
            params.put("dpi", GUtils.getScreenDpi(activity)); // 屏幕dpi
            // Concatenating the long with "" gives the millisecond clock as a plain decimal
            // string.
            params.put("time", "" + System.currentTimeMillis()); // 时间戳
            params.put("location", "unknown"); // 位置
            // The sign is computed from the map as it stands now, before "sign" itself is added,
            // so any key put into params after this line is outside the signature.
            String sign = GUtils.md5Sign(params, appKey); // md5签名
            params.put("sign", sign);
            Log.d("XSDK", "init device id:" + params.get("deviceID"));
            // The outer try covers only building the request and handing it to runInThread;
            // exceptions thrown later inside the Runnable are handled by the callback's own try
            // blocks.
            GUtils.runInThread(new Runnable() {
                @Override
                public void run()
                {
                    HttpClient.getInstance().post(Constants.getURL(Constants.FUNC_INIT), params, new IHttpClientListener() {
                        @Override
                        public void onFail()
                        {
                            // Transport failure is reported with the same INIT_FAILED code as a
                            // non-zero server code, so the listener cannot tell the two apart.
                            listener.onFailed(StateCode.InitStateCode.INIT_FAILED);
                        }

                        @Override
                        public void onSuccess(String jsonStr)
                        {
                            try
                            {
                                Log.d("XSDK", "init result:" + jsonStr);
                                JSONObject json = new JSONObject(jsonStr);
                                // getInt throws when "code" is missing or not numeric; the outer
                                // catch of this callback turns that into INIT_FAILED.
                                int code = json.getInt("code");
                                if (code == 0)
                                {
                                    try
                                    {
                                        // optJSONObject gives null when "config" is absent or not
                                        // an object, and that null is passed straight to
                                        // fromServerJson.
                                        JSONObject configJson = json.optJSONObject("config");
                                        SdkManager.getInstance().getSdkConfig().fromServerJson(configJson);
                                        // onSuccess is reached only after the server config has
                                        // been applied, so listener code can rely on the updated
                                        // SdkConfig.
                                        listener.onSuccess();
                                    }
                                    catch (Exception e)
                                    {
                                        // This inner catch separates a failure while applying the
                                        // config (INIT_EXCEPTION) from a reply that could not be
                                        // parsed at all (INIT_FAILED).
                                        listener.onFailed(StateCode.InitStateCode.INIT_EXCEPTION);
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    listener.onFailed(StateCode.InitStateCode.INIT_FAILED);
                                }
                            }
                            catch (Exception e)
                            {
                                Log.e("XSDK", "init failed:", e);
                                listener.onFailed(StateCode.InitStateCode.INIT_FAILED);
                            }
                        }
                    });
                }
            });
        }
        catch (Exception e)
        {
            // Only failures while building the request land here; the message is logged and the
            // listener gets INIT_EXCEPTION once.
            listener.onFailed(StateCode.InitStateCode.INIT_EXCEPTION);
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Re-login with a uid and access token obtained earlier. Unlike login it sends no "type"
     * field, and it shares loginHttp's reply handling, including the coin and real-name updates.
     */
    public void loginWithToken(String uid, String token, final ISDKLoginListener listener)
    {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("accessToken", token);
        params.put("gameAppId", SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId());
        params.put("time", "" + System.currentTimeMillis());
        String sign = GUtils.md5Sign(params, SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey());
        params.put("sign", sign);
        // Only a fixed label is logged; the token and uid stay out of the log.
        Log.d("XSDK", "login loginWithToken:");
        loginHttp(Constants.FUNC_LOGIN_TOKEN, params, listener, true);
    }

    /**
     * 登陆
     * 
     * @param name
     *            用户名
     * @param pwd
     *            密码
     * @param listener
     */
    public void login(String name, String pwd, final ISDKLoginListener listener)
    {
        // Login by name and password; the password is carried under the key "passport", and the
        // type is fixed to "1" here while register takes it from the caller and
        // registerWithDeviceId sends "3".
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        String time = "" + System.currentTimeMillis();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1"); // 登录方式
        params.put("name", name); // 用户名
        params.put("passport", pwd); // 密码
        params.put("gameAppId", appID); // 游戏后台分配的appid
        params.put("time", time); // 时间戳
        // Signed before "sign" is added, as in every method here; the server is expected to check
        // the same fields with the same key.
        String sign = GUtils.md5Sign(params, appKey); // md5签名
        params.put("sign", sign);
        loginHttp(Constants.FUNC_LOGIN, params, listener, false);
    }

    /**
     * Shared reply handling for login and loginWithToken: posts the already signed params to the
     * URL for cmd and maps the reply onto listener. On code 0 it stores the coin count and the
     * real-name flag before calling onSuccess, so listener code sees the new state.
     */
    public void loginHttp(String cmd, final Map<String, String> params, final ISDKLoginListener listener,
            final boolean isToken)
    {
        GUtils.runInThread(new Runnable() {
            @Override
            public void run()
            {
                HttpClient.getInstance().post(Constants.getURL(cmd), params, new IHttpClientListener() {
                    @Override
                    public void onFail()
                    {
                        // The fixed message text is what the listener shows for a transport
                        // failure; a server refusal passes the server's own reason instead.
                        listener.onFailed(StateCode.LoginStateCode.LOGIN_FAILED, "登录失败");
                    }

                    @Override
                    public void onSuccess(String jsonStr)
                    {
                        try
                        {
                            Log.d("XSDK", "login result received");
                            JSONObject json = new JSONObject(jsonStr);
                            int code = json.getInt("code");
                            if (code == 0)
                            {
                                // optLong falls back to 0 when "coinNum" is missing, so a reply
                                // without it resets the stored coin count to 0 rather than keeping
                                // the previous value.
                                long coinNum = json.optLong("coinNum", 0);
                                DataManager.getInstance().setCoinNum(coinNum);
                                boolean isRealnameAuth = false; 
                                // The flag becomes true only for a present, non-empty value other
                                // than the literal text "null": realName "" gives false, "null"
                                // gives false, any non-empty name gives true.
                                if (json.has("realName") && !json.getString("realName").equals("null"))
                                {
                                    if (json.getString("realName").length()>0)
                                    {
                                        isRealnameAuth = true;
                                    }
                                    
                                }
                                // Written on every successful login, so a true flag left from an
                                // earlier account is cleared when the new reply carries no real
                                // name.
                                SdkManager.getInstance().setRealnameAuth(isRealnameAuth);
                                // getString throws if "id", "name" or "accessToken" is missing,
                                // which the catch reports as LOGIN_EXCEPTION even though coin
                                // count and real-name flag were already written.
                                listener.onSuccess(json.getString("id"), json.getString("name"),
                                        json.getString("accessToken"));
                            }
                            else
                            {
                                // optString returns an empty string when the server sends no
                                // "reason", so the listener may receive "" as the failure text.
                                String reason = json.optString("reason");
                                listener.onFailed(StateCode.LoginStateCode.LOGIN_FAILED, reason);
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e("XSDK", "loginHttp:", e);
                            // Any parse or field error ends here, with a fixed message instead of
                            // server text.
                            listener.onFailed(StateCode.LoginStateCode.LOGIN_EXCEPTION, "登录异常");
                        }
                    }
                });
            }
        });
    }

    /**
     * 注册
     * 
     * @param activity
     * @param type
     * @param name
     * @param passport
     * @param code
     * @param listener
     */
    public void register(final Activity activity, String type, final String name, final String passport, String code,
            final ISDKLoginListener listener)
    {
        // Registration with a caller-chosen type. A successful reply updates no shared state here:
        // neither coin count nor the real-name flag changes, and only the listener receives id,
        // name and token.
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        String time = "" + System.currentTimeMillis();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("name", name);
        params.put("passport", passport);
        params.put("gameAppId", appID); // 游戏后台分配的appid
        // The registration code travels under the key "extra".
        params.put("extra", code); // 注册码
        params.put("time", time); // 时间戳
        // Concatenation with "" turns whatever getSubChannelID returns into text before it is
        // signed.
        params.put("subChannelID", SdkManager.getInstance().getSubChannelID(activity) + ""); // 子渠道
        String sign = GUtils.md5Sign(params, appKey); // md5签名
        params.put("sign", sign);
        GUtils.runInThread(new Runnable() {
            @Override
            public void run()
            {
                HttpClient.getInstance().post(Constants.getURL(Constants.FUNC_REGISTER), params,
                        new IHttpClientListener() {
                            @Override
                            public void onFail()
                            {
                                // Transport failure and a non-zero server code share
                                // SERVER_FAILED; only the message differs, fixed text here versus
                                // the server's reason below.
                                listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED, "注册失败");
                            }

                            @Override
                            public void onSuccess(String jsonStr)
                            {
                                try
                                {
                                    Log.d("XSDK", "register result received");
                                    JSONObject json = new JSONObject(jsonStr);
                                    // This int code is the reply status and shadows the method's
                                    // code parameter, which is already in params as "extra".
                                    int code = json.getInt("code");
                                    if (code == 0)
                                    {
                                        // A reply missing any of the three fields throws from
                                        // getString and is reported as SERVER_EXCEPTION below.
                                        listener.onSuccess(json.getString("id"), json.getString("name"),
                                                json.getString("accessToken"));
                                    }
                                    else
                                    {
                                        String reason = json.optString("reason");
                                        listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED, reason);
                                    }
                                }
                                catch (Exception e)
                                {
                                    Log.e("XSDK", "register:", e);
                                    listener.onFailed(StateCode.RegisterStateCode.SERVER_EXCEPTION, "注册异常");
                                }
                            }
                        });
            }
        });
    }

    /**
     * 一键注册
     * 
     * @param activity
     * @param code
     * @param listener
     */
    public void registerOnekey(final Activity activity, String code, final ISDKRegisterOnekeyListener listener)
    {
        // Thin public entry point; all request building and reply handling happen in
        // doRegisterOnekey.
        doRegisterOnekey(activity, code, listener);
    }
    
    /**
     * 使用设备ID直接登录
     * 
     * @param activity
     * @param code
     * @param listener
     */
    public void registerWithDeviceId(final Activity activity, String code, final ISDKRegisterOnekeyListener listener)
    {
        // Uses the FUNC_REGISTER endpoint like register, but with type "3", the temporary uid from
        // GUtils.getTempUID as the name and an empty password. Unlike register, it also sets the
        // real-name flag and passes loginName and password on to the listener.
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        String time = "" + System.currentTimeMillis();
        final Map<String, String> params = new HashMap<String, String>();
        // The uid is read once on the calling thread and fixed in params before signing.
        String tempUID = GUtils.getTempUID(activity);
        params.put("type", "3");
        params.put("name", tempUID);
        params.put("passport", "");
        params.put("gameAppId", appID); // 游戏后台分配的appid
        params.put("extra", code); // 备注
        params.put("time", time); // 时间戳
        params.put("subChannelID", SdkManager.getInstance().getSubChannelID(activity) + ""); // 子渠道
        String sign = GUtils.md5Sign(params, appKey); // md5签名
        params.put("sign", sign);
        GUtils.runInThread(new Runnable() {
            @Override
            public void run()
            {
                HttpClient.getInstance().post(Constants.getURL(Constants.FUNC_REGISTER), params,
                        new IHttpClientListener() {
                            @Override
                            public void onFail()
                            {
                                // ISDKRegisterOnekeyListener failures take only a state code, so
                                // no message is passed on any failure path.
                                listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED);
                            }

                            @Override
                            public void onSuccess(String jsonStr)
                            {
                                try
                                {
                                    Log.d("XSDK", "login with temp uid result received");
                                    JSONObject json = new JSONObject(jsonStr);
                                    int code = json.getInt("code");
                                    if (code == 0)
                                    {    
                                        // Same real-name rule as loginHttp: only a present,
                                        // non-empty value other than "null" sets the flag.
                                        boolean isRealnameAuth = false; 
                                        if (json.has("realName") && !json.getString("realName").equals("null"))
                                        {
                                            if (json.getString("realName").length()>0)
                                            {
                                                isRealnameAuth = true;
                                            }
                                            
                                        }
                                        SdkManager.getInstance().setRealnameAuth(isRealnameAuth);
                                        // loginName and password are optional here and default to
                                        // "", while doRegisterOnekey uses getString and fails with
                                        // SERVER_EXCEPTION when either is missing.
                                        listener.onSuccess(json.getString("id"), json.getString("name"),
                                                json.getString("accessToken"), json.optString("loginName", ""),
                                                json.optString("password", ""));
                                    }
                                    else
                                    {
                                        // A non-zero server code gives SERVER_FAILED, the same
                                        // code as a transport failure above.
                                        listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED);
                                    }
                                }
                                catch (Exception e)
                                {
                                    Log.e("XSDK", "login with temp id:", e);
                                    listener.onFailed(StateCode.RegisterStateCode.SERVER_EXCEPTION);
                                }
                            }
                        });
            }
        });
    }
    /**
     * Sends no name, type or password: the signed fields are app id, code, time and sub-channel
     * only, and the account details come back in the reply.
     */
    private void doRegisterOnekey(final Activity activity, String code, final ISDKRegisterOnekeyListener listener)
    {
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        String time = "" + System.currentTimeMillis();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("gameAppId", appID); // 游戏后台分配的appid
        // The caller's code is sent as "extra", as in register.
        params.put("extra", code); // 备注
        params.put("time", time); // 时间戳
        params.put("subChannelID", SdkManager.getInstance().getSubChannelID(activity) + ""); // 子渠道
        String sign = GUtils.md5Sign(params, appKey); // md5签名
        params.put("sign", sign);
        GUtils.runInThread(new Runnable() {
            @Override
            public void run()
            {
                HttpClient.getInstance().post(Constants.getURL(Constants.FUNC_REGISTERONEKEY), params,
                        new IHttpClientListener() {
                            @Override
                            public void onFail()
                            {
                                listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED);
                            }

                            @Override
                            public void onSuccess(String jsonStr)
                            {
                                try
                                {
                                    Log.d("XSDK", "registerOnekey result received");
                                    JSONObject json = new JSONObject(jsonStr);
                                    int code = json.getInt("code");
                                    if (code == 0)
                                    {
                                        // All five fields are read with getString, so the reply
                                        // must carry loginName and password too; otherwise the
                                        // catch reports SERVER_EXCEPTION and onSuccess is not
                                        // called.
                                        listener.onSuccess(json.getString("id"), json.getString("name"),
                                                json.getString("accessToken"), json.getString("loginName"),
                                                json.getString("password"));
                                    }
                                    else
                                    {
                                        // The server's reason is not read on this path.
                                        listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED);
                                    }
                                }
                                catch (Exception e)
                                {
                                    Log.e("XSDK", "registerOnekey:", e);
                                    listener.onFailed(StateCode.RegisterStateCode.SERVER_EXCEPTION);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Resets a password with phone, SMS code and new password. Unlike the login calls it sends no
     * timestamp. Results reuse ISDKLoginListener with literal codes: 1 for transport failure or
     * server refusal, 2 for a parse error.
     */
    public void forgetPwd(String phone, String newPwd, String code, final ISDKLoginListener listener)
    {
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("gameAppId", appID); // 游戏后台分配的appid
        params.put("phone", phone); // 手机号
        params.put("code", code); // 短信验证码
        params.put("password", newPwd); // 新密码
        // Signed before "sign" is added, so the signature covers app id, phone, code and password
        // only.
        String sign = GUtils.md5Sign(params, appKey); // md5签名
        params.put("sign", sign);
        GUtils.runInThread(new Runnable() {
            @Override
            public void run()
            {
                HttpClient.getInstance().post(Constants.getURL(Constants.FUNC_FORGET_PWD), params, new IHttpClientListener() {
                    @Override
                    public void onFail()
                    {
                        // Code 1 with fixed text; a server refusal below also uses 1 but passes
                        // the server's reason.
                        listener.onFailed(1, "找回密码失败");
                    }

                    @Override
                    public void onSuccess(String jsonStr)
                    {
                        try
                        {
                            Log.d("XSDK", "find pwd result json:" + jsonStr);
                            JSONObject json = new JSONObject(jsonStr);
                            int code = json.getInt("code");
                            if (code == 0)
                            {
                                // Success carries three empty strings, so a listener shared with
                                // login must not treat them as account data.
                                listener.onSuccess("", "", "");
                            }
                            else
                            {
                                // optString returns "" when the reply has no reason.
                                String reason = json.optString("reason");
                                listener.onFailed(1, reason);
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e("XSDK", "forgetPwd:", e);
                            // Parse and field errors use code 2, the only path in this method that
                            // does.
                            listener.onFailed(2, "操作异常");
                        }
                    }
                });
            }
        });
    }

    /**
     * 实名认证
     * 
     * @param realname
     * @param idno
     * @param qq
     * @param reason
     * @param listener
     */
    public void auth(String realname, String idno, String qq, String reason, final ISDKListener listener)
    {
        // Requires a logged-in user from DataManager; the uid and token sent come from that user,
        // not from the arguments.
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        // Without a user, the failure is reported right away on the calling thread, before any
        // request is built.
        if (user == null)
        {
            Log.e("XSDK", "user not login. auth failed");
            listener.onFailed(StateCode.AuthStateCode.AUTH_FAILED);
            return;
        }
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", user.getId());
        params.put("gameAppId", appID); // 游戏后台分配的appid
        // Only uid, app id, token, real name and ID number go into the signed request.
        params.put("accessToken", user.getToken()); // 登录token
        params.put("realName", realname); // 真实姓名
        params.put("idCardNo", idno); // 身份证号
        String sign = GUtils.md5Sign(params, appKey); // md5签名
        params.put("sign", sign);
        GUtils.runInThread(new Runnable() {
            @Override
            public void run()
            {
                HttpClient.getInstance().post(Constants.getURL(Constants.FUNC_REALNAME_AUTH), params, new IHttpClientListener() {
                    @Override
                    public void onFail()
                    {
                        listener.onFailed(StateCode.AuthStateCode.AUTH_FAILED);
                    }

                    @Override
                    public void onSuccess(String jsonStr)
                    {
                        try
                        {
                            Log.d("XSDK", "auth result:" + jsonStr);
                            JSONObject json = new JSONObject(jsonStr);
                            int code = json.getInt("code");
                            if (code == 0)
                            {
                                // The flag is set before the listener runs; a later login
                                // recomputes it from that login's reply.
                                SdkManager.getInstance().setRealnameAuth(true);
                                listener.onSuccess();
                            }
                            else
                            {
                                // A non-zero code and a transport failure both report AUTH_FAILED.
                                listener.onFailed(StateCode.AuthStateCode.AUTH_FAILED);
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e("XSDK", "auth:", e);
                            // Only reply parse errors produce AUTH_EXCEPTION.
                            listener.onFailed(StateCode.AuthStateCode.AUTH_EXCEPTION);
                        }
                    }
                });
            }
        });
    }

    /**
     * 手机号安全绑定
     * 
     * @param newPhone
     * @param code
     * @param oldPhone
     * @param oldCode
     * @param listener
     */
    public void bindPhone(String newPhone, String code, String oldPhone, String oldCode, final ISDKListener listener)
    {
        // Binding needs a logged-in user; the request carries that user's id and token with the
        // new phone and its SMS code.
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        if (user == null)
        {
            Log.e("XSDK", "user not login. bindPhone failed");
            // Code 1 is shared by not-logged-in, transport failure and server refusal, so the
            // listener cannot tell these cases apart.
            listener.onFailed(1);
            return;
        }
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", user.getId());
        params.put("gameAppId", appID); // 游戏后台分配的appid
        params.put("phone", newPhone); // 新手机号
        params.put("code", code); // 短信验证码
        params.put("accessToken", user.getToken()); // 登录token
        String sign = GUtils.md5Sign(params, appKey); // md5签名
        // The signature covers uid, app id, new phone, code and token.
        params.put("sign", sign);
        GUtils.runInThread(new Runnable() {
            @Override
            public void run()
            {
                HttpClient.getInstance().post(Constants.getURL(Constants.FUNC_BINDPHONE), params, new IHttpClientListener() {
                    @Override
                    public void onFail()
                    {
                        listener.onFailed(1);
                    }

                    @Override
                    public void onSuccess(String jsonStr)
                    {
                        try
                        {
                            Log.d("XSDK", "bind result json:" + jsonStr);
                            JSONObject json = new JSONObject(jsonStr);
                            if (json.getInt("code") == 0)
                            {
                                listener.onSuccess();
                            }
                            else
                            {
                                // The server's reason is only logged; the listener gets just the
                                // code.
                                String msg = json.optString("reason");
                                Log.e("XSDK", "bindPhone failed. reason:" + msg);
                                listener.onFailed(1);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Log.e("XSDK", "bindPhone:", e);
                            // Code 2 marks a reply that could not be parsed or lacked "code".
                            listener.onFailed(2);
                        }
                    }
                });
            }
        });
    }

    /**
     * 检测是否注册过
     * 
     * @param phone
     * @param listener
     */
    public void registerVerify(String phone, final ISDKListener listener)
    {
        // Checks with the server whether a phone number is registered. Only a code of 0 together
        // with "exist" equal to "true" reaches onSuccess; every other reply, including a clean
        // "not registered" answer, gives onFailed(1).
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone); // 手机号
        params.put("gameAppId", appID); // 游戏后台分配的appid
        // No timestamp is included, so the signed fields are phone and app id only.
        String sign = GUtils.md5Sign(params, appKey); // md5签名
        params.put("sign", sign);
        GUtils.runInThread(new Runnable() {
            @Override
            public void run()
            {
                HttpClient.getInstance().post(Constants.getURL(Constants.FUNC_VERIFY), params,
                        new IHttpClientListener() {
                            @Override
                            public void onFail()
                            {
                                listener.onFailed(1);
                            }

                            @Override
                            public void onSuccess(String jsonStr)
                            {
                                try
                                {
                                    Log.d("XSDK", "verify result json:" + jsonStr);
                                    JSONObject json = new JSONObject(jsonStr);
                                    // Example: code 0 with exist "false" fails the second test and
                                    // is reported as onFailed(1), the same as a server error; a
                                    // missing "exist" throws and becomes onFailed(2).
                                    if (json.getInt("code") == 0 && json.getString("exist").equals("true"))
                                    {
                                        listener.onSuccess();
                                    }
                                    else
                                    {
                                        listener.onFailed(1);
                                    }
                                }
                                catch (Exception e)
                                {
                                    Log.e("XSDK", "registerVerify:", e);
                                    listener.onFailed(2);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Asks the server to send an SMS code to the phone; the listener only learns whether the
     * request was accepted, with 1 for transport failure or refusal and 2 for a parse error.
     */
    public void sendSMS(String phone, final ISDKListener listener)
    {
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        String time = "" + System.currentTimeMillis();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("gameAppId", appID); // 游戏后台分配的appid
        params.put("phone", phone); // 手机号
        params.put("time", time); // 时间戳
        // The signature covers app id, phone and time.
        String sign = GUtils.md5Sign(params, appKey); // md5签名
        params.put("sign", sign);
        GUtils.runInThread(new Runnable() {
            @Override
            public void run()
            {
                HttpClient.getInstance().post(Constants.getURL(Constants.FUNC_SMS), params, new IHttpClientListener() {
                    @Override
                    public void onFail()
                    {
                        listener.onFailed(1);
                    }

                    @Override
                    public void onSuccess(String jsonStr)
                    {
                        try
                        {
                            Log.d("XSDK", "sendSMS result json:" + jsonStr);
                            JSONObject json = new JSONObject(jsonStr);
                            if (json.getInt("code") == 0)
                            {
                                listener.onSuccess();
                            }
                            else
                            {
                                // The server's reason is dropped on this path.
                                listener.onFailed(1);
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e("XSDK", "sendSMS:", e);
                            listener.onFailed(2);
                        }
                    }
                });
            }
        });
    }

    /**
     * 提交游戏数据
     * 
     * @param userData
     * @param listener
     */
    public void submitGameData(final Activity activity, GameUserData userData, final ISDKListener listener)
    {
        // If building the request throws, the outer catch reports 4.
        try{
        // Requires a logged-in user; without one the listener gets 2 on the calling thread and
        // nothing is sent.
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        if (user == null)
        {
            Log.e("XSDK", "user not login. submit game data failed");
            listener.onFailed(2);
            return;
        }
        String appID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("gameAppId", appID); // 游戏后台分配的appid
        params.put("uid", user.getId());
        params.put("accessToken", user.getToken()); // 登录token
        // Concatenation turns the operation type into text so it fits the string map before
        // signing.
        params.put("opType", userData.getOpType() + ""); // 操作类型
        params.put("serverID", userData.getServerID()); // 区服id
        params.put("serverName", userData.getServerName()); // 区服名称
        params.put("roleID", userData.getRoleID()); // 角色id
        params.put("roleName", userData.getRoleName()); // 角色名称
        params.put("roleLevel", userData.getRoleLevel()); // 角色等级
        params.put("vip", userData.getVip()); // vip等级
        // Unlike init, only the device id is sent here, not the MAC address, model or dpi.
        params.put("deviceID", GUtils.getUniDeviceID(activity)); // 设备唯一id
        params.put("location", "unknown"); // 位置
        // Signed before "sign" is added, covering every field listed above.
        String sign = GUtils.md5Sign(params, appKey); // md5签名
        params.put("sign", sign);
        GUtils.runInThread(new Runnable() {
            @Override
            public void run()
            {
                HttpClient.getInstance().post(Constants.getURL(Constants.FUNC_SUBMIT), params,
                        new IHttpClientListener() {
                            @Override
                            public void onFail()
                            {
                                // Code 4 is used for every failure after the request is built,
                                // whether transport, server refusal or parse error.
                                listener.onFailed(4);
                            }

                            @Override
                            public void onSuccess(String jsonStr)
                            {
                                try
                                {
                                    Log.d("XSDK", "submitGameData result:" + jsonStr);
                                    JSONObject json = new JSONObject(jsonStr);
                                    if (json.getInt("code") == 0)
                                    {
                                        listener.onSuccess();
                                    }
                                    else
                                    {
                                        // A non-zero server code also gives 4, and the reply's
                                        // reason is not read.
                                        listener.onFailed(4);
                                    }
                                }
                                catch (Exception e)
                                {
                                    Log.e("XSDK", "submitGameData:", e);
                                    listener.onFailed(4);
                                }
                            }
                        });
            }
        });
        }
        catch(Exception e)
        {
            // Logs the exception's message and stack trace before reporting 4, the same code the
            // HTTP failures use.
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
            listener.onFailed(4);
        }
    }

}

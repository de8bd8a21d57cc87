/*
 * Takes an order from a game activity to a pay screen. pay asks for storage permission and always
 * moves on to doPay, which sends an unverified in-app recharge through LoginActivity once and
 * keeps the order in fields so the real-name callbacks can resume it. payInternal then either
 * opens a pay activity inside the host app (when the config says isWxH5) or uses a separate plugin
 * app: it copies the plugin from assets into private storage, installs it through the system
 * installer, and starts it only if its signature matches the bundled copy. A package-added
 * broadcast detects the install, stores the version and fires a one-shot listener, and each
 * failure is reported as PAY_FAILED through SdkManager.
 */
package com.xxx.sdk.pay;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.utils.ApkHelper;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.IConfirmListener;
import com.xxx.sdk.listener.IPayPluginInstalledListener;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalRequestFactory;
import com.xxx.sdk.widgets.ConfirmDialog;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付插件，支付各功能点均使用此处方法进行统一封装
 */
public class PayPlugin {

    /**
     * One shared instance, so the pending order fields below survive the activity round trips
     * through LoginActivity, the settings screen and the installer.
     */
    private static PayPlugin instance;

    private PayPlugin(){}

    /**
     * Last order handed to doPay or payInternal; onRealNameSuccess/Failed resume from these, and
     * onActivityResult and getPayIntent read context.
     */
    private Activity context;
    private PayOrder payOrder;
    private int paySource;
    private PayPlatformType payType;

    /**
     * Preference flag meaning the asset apk has been written to the files dir;
     * isPluginAlreadyCopied resets it when the file has gone.
     */
    private static final String SKEY_PAY_PLUGIN_CP = "x_pp_copied";//是否已经拷贝插件
    /**
     * Plugin version code last seen installed; only the install receiver writes it, so cancelling
     * an install keeps the upgrade prompt for next time.
     */
    private static final String SKEY_PAY_PLUGIN_VC = "x_pp_version";//插件的版本号，用于升级更新

    /**
     * One-shot continuation run after the plugin is installed; set on each install confirmation
     * and cleared by payPluginInstalledCallback.
     */
    private IPayPluginInstalledListener payInstallListener;
    /**
     * Non-null only while an install is awaited; this lets a repeated confirmation reuse the
     * registered receiver instead of registering a second one.
     */
    private BroadcastReceiver installReceiver;
    /**
     * Once set, unverified recharges skip the real-name screen for the rest of this instance's
     * life.
     */
    private boolean alreadyShowRealName = false;
    /**
     * Path of the private plugin copy, set in payInternalWithPlugin and reused by onActivityResult
     * and the signature check in startPayActivity.
     */
    private String apkFile;

    /**
     * Created lazily on first call.
     */
    public static PayPlugin getInstance(){
        if (instance == null){
            instance = new PayPlugin();
        }
        return instance;
    }

    /**
     * 支付
     * @param context           上下文
     * @param data              订单信息
     * @param paySource         订单来源，1-xsdk支付订单，2-H5支付
     * @param payType           支付平台类型
     */
    public boolean pay(final Activity context, final PayOrder data, final int paySource, final PayPlatformType payType){
        // Request code 100004; pay returns true at once, and the real outcome arrives later
        // through doPay and SdkManager's fail callback.
        GlobalRequestFactory.getInstance().requestPermission(context, 100004, new GlobalRequestFactory.IRequestResultListener() {

            @Override
            public void onFailed() {
                //支付请求会申请外部存储权限，插件拷贝在应用私有目录，不需要它
                //如果用户拒绝了权限，提示后继续支付
                com.xxx.sdk.core.log.Log.d("XSDK", "read phone request failed");
                // A refusal only shows a tip; payment carries on because the plugin copy does not
                // need external storage.
                Toast.makeText(context, ResourceUtils.getString(context,"R.string.x_pm_store_tip"), Toast.LENGTH_SHORT).show();
                doPay(context, data, paySource, payType);
            }

            @Override
            public void onSuccess(int reqCode) {
                com.xxx.sdk.core.log.Log.d("XSDK", "read phone permission request success");
                doPay(context, data, paySource, payType);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return true;
    }

    /**
     * 支付处理，未实名认证的充值会先引导实名认证
     */
    public boolean doPay(Activity context, final PayOrder data, final int paySource, final PayPlatformType payType){
        //如果已经实名认证，直接支付
        if (SdkManager.getInstance().isRealnameAuth() ){
            // Only this branch passes payInternal's result back; the other branches ignore it and
            // return true.
            return payInternal(context, data, paySource, payType);
        }else if (paySource == Constants.PAY_SOURCE_APP){//如果用户没有实名认证，且是充值
            // On a second unverified recharge the order goes straight to payment without prompting
            // again.
            if (alreadyShowRealName){
                payInternal(context, data, paySource,payType);
            }else {
                alreadyShowRealName = true;
                //记下订单，实名认证结束后继续支付
                this.context = context;
                this.payOrder = data;
                this.paySource = paySource;
                this.payType = payType;
                Intent intent = new Intent(context, LoginActivity.class);
                // Marks the launch as coming from a payment.
                intent.putExtra("fromPay", true);
                context.startActivity(intent);
            }
        }else{
            // Unverified payments from any source other than PAY_SOURCE_APP (for example H5) are
            // not prompted.
            payInternal(context, data, paySource,payType);
        }

        return true;
    }

    public boolean payInternal(Activity context, final PayOrder data, final int paySource, final PayPlatformType payType){
        // Stored again because the real-name callbacks reach payInternal without passing through
        // doPay.
        this.context = context;
        this.payOrder = data;
        this.paySource = paySource;
        this.payType = payType;

        // Config switch: isWxH5 uses pay activities inside the host app and skips the plugin
        // entirely.
        if (SdkManager.getInstance().getSdkConfig().isWxH5()){
            return payInternalWithoutPlugin(context, data, paySource, payType);
        }else{
            return payInternalWithPlugin(context, data, paySource, payType);
        }
    }

    public boolean payInternalWithPlugin(final Activity context, final PayOrder data, final int paySource, final PayPlatformType payType) {
        //首先拷贝apk，再提示安装，最后启动
        try{
            this.apkFile = getPluginTempApk(context);
            String apkStore = getPluginTempPath(context);

            int currPayPluginVercode = SdkManager.getInstance().getSdkConfig().getPayPluginVersion();
            // Defaults to 0, so on first run any configured version above 0 counts as an upgrade.
            int lastPayPluginVercode= StoreUtils.getInt(context, SKEY_PAY_PLUGIN_VC, 0);

            // Copies when the flag or file is missing, or when a newer version is configured; for
            // example config 3 with stored 2 recopies even if a file exists.
            if (!isPluginAlreadyCopied(context, apkFile) || (currPayPluginVercode > lastPayPluginVercode)) {
                boolean copyOk = ApkHelper.copyApkFromAssets(context, Constants.PAY_PLUGIN_APKNAME, apkStore);
                if (!copyOk){
                    Log.e("XSDK", "copy pay plugin apk failed.");
                    SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
                    return false;
                }
                // Set only after a successful copy; a failed copy returns false before this line.
                StoreUtils.putBoolean(context, SKEY_PAY_PLUGIN_CP, true);
            }

            Log.d("XSDK", "curr pay plugin version code:" + currPayPluginVercode);
            Log.d("XSDK", "last pay plugin version code:" + lastPayPluginVercode);
            //如果有新版本，或者插件没有安装，提示安装
            if (currPayPluginVercode > lastPayPluginVercode
                    || !ApkHelper.isApkInstalled(context, Constants.PAY_PLUGIN_PNAME)) {//如果插件没有安装
                ConfirmDialog dialog = new ConfirmDialog(context, ResourceUtils.getString(context,"R.string.x_plugin_install"));
                dialog.setListener(new IConfirmListener() {
                    @Override
                    public void onConfirm() {
                        try{
                            // Replaced on every confirmation, so the order launched after install
                            // is the one from the latest prompt.
                            payInstallListener = new IPayPluginInstalledListener() {
                                @Override
                                public void onInstalled() {
                                    startPayActivity(context, data, paySource,payType);
                                }
                            };
                            //插件安装完成后继续支付，再次确认时沿用还在等待安装的接收器
                            if (installReceiver == null) {
                                // The application context keeps the receiver valid after this
                                // activity finishes.
                                final Context appContext = context.getApplicationContext();
                                IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                                // PACKAGE_ADDED carries a package: data URI, and the filter
                                // matches nothing without this scheme.
                                filter.addDataScheme("package");
                                installReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context c, Intent intent) {
                                        // Installs of other packages are ignored and the receiver
                                        // stays registered.
                                        if (("package:" + Constants.PAY_PLUGIN_PNAME).equals(intent.getDataString())) {
                                            appContext.unregisterReceiver(this);
                                            // Cleared so the next confirmation registers a fresh
                                            // receiver.
                                            installReceiver = null;
                                            //安装完成后才记下版本号，取消安装的下次仍会提示升级
                                            StoreUtils.putInt(appContext, SKEY_PAY_PLUGIN_VC, currPayPluginVercode);
                                            // Resumes the payment through the one-shot listener.
                                            payPluginInstalledCallback();
                                        }
                                    }
                                };
                                appContext.registerReceiver(installReceiver, filter);
                            }
                            Log.d("XSDK", "begin cehck install pay plugin");
                            // From Android O a side-loaded install needs the user's "install
                            // unknown apps" permission for the host package.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Log.d("XSDK", "begin cehck install pay plugin sdk int > 26");
                                if (context.getPackageManager().canRequestPackageInstalls()){
                                    installPlugin(context, apkFile);
                                }else{
                                    Log.d("XSDK", "begin cehck install pay plugin sdk int > 26, to request install permission");
                                    Toast.makeText(context, ResourceUtils.getString(context,"R.string.x_pm_install_tip"), Toast.LENGTH_SHORT).show();
                                    // Opens that permission page for the host app; the host
                                    // activity must forward its result here with code 100003, or
                                    // the flow stops.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
                                    context.startActivityForResult(intent, 100003);
                                }
                            } else {
                                installPlugin(context, apkFile);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // Any failure while setting up the install ends the payment as failed.
                            SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.d("XSDK", "pay plugin install canceled.");
                        // Declining the install prompt is reported as a failed payment.
                        SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
                    }
                });
                dialog.show();
            } else {
                // The current plugin version is already installed, so its activity starts
                // directly.
                startPayActivity(context, data, paySource, payType);
            }
            // True means the flow has started, not that payment succeeded.
            return true;
        }catch (Exception e) {
            // Reached for example when getFilesDir or StoreUtils throws before any prompt is
            // shown.
            SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
            e.printStackTrace();
        }
        return false;
    }

    public boolean payInternalWithoutPlugin(final Activity context, final PayOrder data, final int paySource, final PayPlatformType payType) {
        // The in-app path has no install step, so this always returns true; failures are reported
        // inside startPayActivityDirectly.
        startPayActivityDirectly(context, data, paySource, payType);
        return true;
    }

    /**
     * Activity回调处理，目前只处理安装权限的申请结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100003 matches the request made from the permission settings page.
        switch (requestCode){
            case 100003:
                // Installs from the context and apkFile fields saved when the prompt was shown;
                // any other result counts as a failed payment.
                if (resultCode == Activity.RESULT_OK)
                    installPlugin(context, apkFile);
                else
                    SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
                break;
            default:
                break;
        }
    }

    public void onRealNameSuccess(){
        // The saved order goes through payInternal, which does not check real-name state again.
        payInternal(context, payOrder, paySource, payType);
    }

    public void onRealNameFailed(){
        // A failed verification still continues with the same order, exactly as success does.
        payInternal(context, payOrder, paySource, payType);
    }

    private boolean isPluginAlreadyCopied(Context context, String apkFile){
        // The flag and the file must both exist for the copy to count.
        boolean alreadyCp = StoreUtils.getBoolean(context, SKEY_PAY_PLUGIN_CP, false);
        if (!alreadyCp){
            return false;
        }

        File f = new File(apkFile);
        if (f.exists()){
            return true;
        }else{
            // A missing file resets the flag, so the next check also reports it as not copied.
            StoreUtils.putBoolean(context, SKEY_PAY_PLUGIN_CP, false);
        }
        return false;
    }

    private Intent getPayIntent(PayOrder data, PayPlatformType type) throws JSONException {
        // Needs a logged-in user; a null user throws inside the callers' try blocks and ends as
        // PAY_FAILED.
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        //拼装订单数据
        JSONObject json = data.toJSON();
        // Adds the user's id, token and coin balance to the order's own JSON.
        json.put("uid", user.getId());
        json.put("token", user.getToken());
        json.put("leftCoin", DataManager.getInstance().getCoinNum());
        // Sends the enum ordinal, so the plugin depends on the order in which PayPlatformType is
        // declared.
        json.put("payType", type.ordinal());
        // Reads the context field, not a parameter, and turns the value into a string by
        // concatenation.
        String subChannelId = SdkManager.getInstance().getSubChannelID(context) + "";
        json.put("subChannelID", subChannelId);//如果没有不用管
        // The plugin receives two string extras: payData holds the order and sdkConfig holds the
        // endpoints and settings.
        bundle.putString("payData", json.toString());


        //拼装sdk信息数据
        JSONObject sdkConfig = SdkManager.getInstance().getSdkConfig().toPayJSON();
        sdkConfig.put("orderUrl", Constants.getURL(Constants.FUNC_GET_ORDER));
        sdkConfig.put("baseUrl", SdkManager.getInstance().getSdkConfig().getBaseUrl());
        // Always false here.
        sdkConfig.put("singleGame", false);
        bundle.putString("sdkConfig", sdkConfig.toString());

        intent.putExtras(bundle);

        return intent;
    }

    private void startPayActivity(Activity context, PayOrder data, int paySource, PayPlatformType type){
        try{
            //增加判断，如果是H5支付，跳转到另一个界面
            String activityName = paySource == Constants.PAY_SOURCE_WEB ? Constants.PAY_PLUGIN_WEBACTIVITY : Constants.PAY_PLUGIN_ACTIVITY;
            ComponentName componentName = new ComponentName(Constants.PAY_PLUGIN_PNAME, activityName);
            //只把订单交给与自带插件同一签名的已安装插件
            PackageManager pm = context.getPackageManager();
            // Signatures read from the private apk copy; null when the file is missing or cannot
            // be parsed.
            PackageInfo bundled = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_SIGNATURES);
            // Throws NameNotFoundException if the plugin is not installed, which the catch below
            // reports as PAY_FAILED.
            PackageInfo installed = pm.getPackageInfo(Constants.PAY_PLUGIN_PNAME, PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element and in order, so any
            // difference in the installed package blocks the launch.
            if (bundled == null || !Arrays.equals(bundled.signatures, installed.signatures)) {
                throw new SecurityException("pay plugin signature mismatch");
            }
            Intent intent  = getPayIntent(data, type);
            intent.setComponent(componentName);
            context.startActivity(intent);
        }catch (Exception e) {
            SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
            e.printStackTrace();
        }
    }

    private void startPayActivityDirectly(Activity context, PayOrder data, int paySource, PayPlatformType type){
        try{
            //增加判断，如果是H5支付，跳转到另一个界面
            String activityName = paySource == Constants.PAY_SOURCE_WEB ? Constants.PAY_PLUGIN_WEBACTIVITY : Constants.PAY_PLUGIN_ACTIVITY;
            Intent intent  = getPayIntent(data, type);
            // Here the activity name is loaded as a class from the host app itself; Class.forName
            // throws if that class is missing, and the payment fails.
            intent.setClass(context, Class.forName(activityName));
            context.startActivity(intent);
        }catch (Exception e) {
            SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
            e.printStackTrace();
        }
    }

    private void installPlugin(Context context, String apkLocation) {
        try{
            Log.d("XSDK", "begin to install pay plugin." + apkLocation);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File apkFile = new File(apkLocation);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.w("XSDK", "版本大于 N ，开始使用 fileProvider 进行安装");
                // The authority is the host package plus ".xsdk.fileprovider", so the host
                // manifest must declare a provider with that name that covers the files dir.
                String providerName = context.getPackageName() + ".xsdk.fileprovider";
                Log.d("XSDK", "curr provider name:" + providerName);
                // Lets the installer read the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(context, providerName, apkFile), "application/vnd.android.package-archive");
            } else {
                //插件在应用私有目录，低版本的安装器需要读权限
                apkFile.setReadable(true, false);
                // A plain file URI works only below Android N.
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            // The system installer opens; completion is seen only by the PACKAGE_ADDED receiver.
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
        }
    }

    /**
     * 本地部署位置，应用私有目录，其他应用无法替换其中的插件
     */
    private String getPluginTempPath(Context context) {
        // Internal files dir, for example /data/data/<pkg>/files.
        return context.getFilesDir().getAbsolutePath();
    }

    private String getPluginTempApk(Context context) {
        // The asset apk name is reused as the file name, so a new copy overwrites the old one at
        // the same path.
        return getPluginTempPath(context) + "/" + Constants.PAY_PLUGIN_APKNAME;
    }

    /**
     * 当安装插件结束后的回调，如果以及回调存在，那么处理完后，及时清空
     */
    public void payPluginInstalledCallback() {
        // Fires at most once per registration, because the listener is cleared right after the
        // call.
        if (payInstallListener != null) {
            payInstallListener.onInstalled();
        }
        payInstallListener = null;
    }

}

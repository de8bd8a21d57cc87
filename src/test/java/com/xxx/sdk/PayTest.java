package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.plugin.activities.PayForWebActivity;
import com.xxx.sdk.plugin.activities.SimplePayActivity;
import com.xxx.sdk.service.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {
    private static final String PLUGIN = "com.pbnet.lrrj.app";
    private static final String UNPAID = "支付失败,Code:1";

    /** The bundled plugin's signer. */
    private static final Signature KEY = new Signature("0a0b0c");

    /** The bundled plugin, copied where only this app can write. */
    private static File pluginApk() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "XSDKPayPlugin.apk");
    }

    /** A logged-in player in the sample game, with the server's config as the test set it. */
    private void loggedIn() {
        startGame();
        quickStart();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The game's pay button, with the storage permission asked for and answered. */
    private void pressPay() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(game, "R.id.button_pay");
        answerPermission(game, 100004, Manifest.permission.WRITE_EXTERNAL_STORAGE, GRANTED);
    }

    private static AlertDialog confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string("R.string.x_plugin_install"),
                ((TextView) ResourceUtils.getViewByWindow(dialog.getWindow(), "R.id.x_confirm_content")).getText().toString());
        return dialog;
    }

    /** The plugin package installed, signed by signer; the bundled copy is signed by KEY. */
    private static void installPlugin(Signature signer) {
        PackageInfo info = new PackageInfo();
        info.packageName = PLUGIN;
        info.versionCode = 1;
        info.signatures = new Signature[]{signer};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        PackageInfo bundled = new PackageInfo();
        bundled.packageName = PLUGIN;
        bundled.signatures = new Signature[]{KEY};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(pluginApk().getPath(), bundled);
    }

    @Test
    public void pluginIsCopiedConfirmedInstalledThenItsPayScreenAnswersUnpaid() throws Exception {
        server.config.put("realNameCheckEnabled", false);
        loggedIn();
        pressPay();
        assertTrue(pluginApk().isFile());
        ResourceUtils.getViewByWindow(confirmDialog().getWindow(), "R.id.x_confirm_ok").performClick();
        idle();
        assertTrue(toasted("R.string.x_pm_install_tip"));

        Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(game).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.xxx.sdk.xsdk.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());

        installPlugin(KEY);
        game.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PLUGIN)));
        idle();
        Intent pay = shadowOf(game).peekNextStartedActivity();
        assertEquals(PLUGIN, pay.getComponent().getPackageName());
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        JSONObject payData = new JSONObject(pay.getStringExtra("payData"));
        assertEquals(user.getId(), payData.getString("uid"));
        assertEquals(user.getToken(), payData.getString("token"));
        assertEquals(100, payData.getInt("price"));
        assertEquals(1, payData.getInt("payType"));
        assertEquals("0", payData.getString("subChannelID"));
        assertEquals(0, payData.getLong("leftCoin"));
        JSONObject sdkConfig = new JSONObject(pay.getStringExtra("sdkConfig"));
        assertEquals("http://127.0.0.1:18080/order/create", sdkConfig.getString("orderUrl"));
        assertEquals("http://127.0.0.1:18080", sdkConfig.getString("baseUrl"));
        assertEquals("YOUR_APP_ID", sdkConfig.getString("appID"));

        startNext(SimplePayActivity.class);
        idle();
        assertTrue(ShadowToast.showedToast(UNPAID));
    }

    @Test
    public void cancellingThePluginInstallFailsThePayWithCode1() {
        server.config.put("realNameCheckEnabled", false);
        loggedIn();
        pressPay();
        ResourceUtils.getViewByWindow(confirmDialog().getWindow(), "R.id.x_confirm_cancel").performClick();
        idle();
        assertTrue(ShadowToast.showedToast(UNPAID));
        for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }

        ShadowToast.reset();
        pressPay();
        ResourceUtils.getViewByWindow(confirmDialog().getWindow(), "R.id.x_confirm_ok").performClick();
        idle();
        Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast(UNPAID));
    }

    @Test
    public void aConfirmLeftOpenByARecreatedGameDoesNotBlockTheNext() throws Exception {
        server.config.put("realNameCheckEnabled", false);
        loggedIn();
        pressPay();
        AlertDialog first = confirmDialog();
        game = gameController.recreate().get();
        // As the system takes down a window that a destroyed activity leaked.
        first.getWindow().getWindowManager().removeViewImmediate(first.getWindow().getDecorView());
        Thread.sleep(1001); // a pay within a second of the last one is refused
        pressPay();
        assertNotSame(first, confirmDialog());
    }

    @Test
    public void aPluginSignedByAnotherKeyGetsNoOrder() {
        server.config.put("realNameCheckEnabled", false);
        loggedIn();
        installPlugin(new Signature("0d0e0f"));
        StoreUtils.putInt(game, "x_pp_version", 1);
        pressPay();
        assertTrue(ShadowToast.showedToast(UNPAID));
        for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
    }

    @Test
    public void anUpgradeCancelledOnceIsOfferedAgainAndOnceInstalledStartsAtOnce() throws Exception {
        server.config.put("realNameCheckEnabled", false);
        loggedIn();
        installPlugin(KEY);
        pressPay();
        ResourceUtils.getViewByWindow(confirmDialog().getWindow(), "R.id.x_confirm_cancel").performClick();
        pressPay();
        ResourceUtils.getViewByWindow(confirmDialog().getWindow(), "R.id.x_confirm_ok").performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        game.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PLUGIN)));
        idle();
        startNext(SimplePayActivity.class);
        idle();
        new FileOutputStream(pluginApk()).close();

        pressPay();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, pluginApk().length());
        startNext(SimplePayActivity.class);
        idle();

        StoreUtils.putInt(game, "x_pp_version", 0);
        pressPay();
        assertTrue(pluginApk().length() > 0);
        confirmDialog();
    }

    @Test
    public void weixinH5StartsThePayScreenInProcess() {
        server.config.put("realNameCheckEnabled", false);
        server.config.put("weixinH5", true);
        loggedIn();
        SimplePayActivity.answerPaid(true);
        pressPay();
        Intent pay = shadowOf(game).peekNextStartedActivity();
        assertEquals("com.xxx.sdk", pay.getComponent().getPackageName());
        startNext(SimplePayActivity.class);
        idle();
        assertTrue(ShadowToast.showedToast("支付成功"));
    }

    @Test
    public void realNameGateComesOnceThenThePayGoesOn() {
        server.config.put("weixinH5", true);
        loggedIn();
        pressPay();
        LoginActivity gate = startNext(LoginActivity.class);
        assertTrue(isShown(gate, "R.id.x_realname_auth"));
        click(gate, "R.id.x_realname_close");
        assertTrue(gate.isFinishing());
        startNext(SimplePayActivity.class);
        idle();
        assertTrue(ShadowToast.showedToast(UNPAID));

        pressPay();
        startNext(SimplePayActivity.class);
    }

    @Test
    public void realNameAtTheGateLetsThePayGoOn() {
        server.config.put("weixinH5", true);
        loggedIn();
        pressPay();
        LoginActivity gate = startNext(LoginActivity.class);
        type(gate, "R.id.x_realname_name", "李四");
        type(gate, "R.id.x_realname_identify", "110101199001011234");
        click(gate, "R.id.x_realname_go");
        waitFor(gate::isFinishing);
        assertTrue(toasted("R.string.x_realname_auth_suc"));
        startNext(SimplePayActivity.class);
    }

    @Test
    public void payWithoutALoginTipsAndOpensTheLogin() {
        startGame();
        click(game, "R.id.button_pay");
        assertTrue(toasted("R.string.x_pay_login_tip"));
        startNext(LoginActivity.class);
    }

    @Test
    public void eachEmptyOrderFieldFailsWithCode1() {
        loggedIn();
        List<Integer> codes = new ArrayList<>();
        ISDKPayListener listener = new ISDKPayListener() {
            @Override
            public void onSuccess(String orderID) {
                codes.add(0);
            }

            @Override
            public void onFailed(int code) {
                codes.add(code);
            }
        };
        for (int empty = 0; empty < 3; empty++) {
            PayOrder order = new PayOrder();
            order.setProductID(empty == 0 ? "" : "1");
            order.setProductName(empty == 1 ? "" : "元宝");
            order.setProductDesc(empty == 2 ? null : "100元宝");
            XPlatform.getInstance().pay(game, order, listener);
        }
        assertEquals("[1, 1, 1]", codes.toString());
    }

    @Test
    public void userCentrePayForCoinStartsTheWebPayScreen() throws Exception {
        server.config.put("weixinH5", true);
        loggedIn();
        FloatTest.tap(FloatTest.floatPart("R.id.x_btn"));
        FloatTest.floatPart("R.id.x_xmt_title1").performClick();
        UserCenterActivity page = startNext(UserCenterActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserCenterActivity.JsCallInterface js = (UserCenterActivity.JsCallInterface)
                shadowOf((WebView) view(page, "R.id.x_u_webaccount")).getJavascriptInterface("platform");
        js.payForCoin("1,coin60,6,60");
        answerPermission(page, 100004, Manifest.permission.WRITE_EXTERNAL_STORAGE, GRANTED);
        Intent pay = shadowOf(page).peekNextStartedActivity();
        JSONObject payData = new JSONObject(pay.getStringExtra("payData"));
        assertEquals(600, payData.getInt("price"));
        assertEquals(String.format(string("R.string.x_xcoin_product_name"), 60), payData.getString("productName"));
        startNext(PayForWebActivity.class);
        idle();
        assertTrue(toasted("R.string.x_pay_fail"));
    }
}

package com.xxx.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.plugin.activities.SimplePayActivity;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.FloatWindowService;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.stubs.SdkStubServer;
import com.xxx.sdk.utils.GlobalRequestFactory;
import com.xxx.sdk.utils.GlobalTimer;
import com.xxx.sdk.widgets.ConfirmDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the stand-in SDK server for each test and drives the sample game as a player would. The
 * SDK's singletons outlive a test under Robolectric, so they are cleared after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    protected static final int DENIED = PackageManager.PERMISSION_DENIED;

    protected SdkStubServer server;
    protected MainActivity game;
    protected ActivityController<MainActivity> gameController;

    @Before
    public void startServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        restartSdk();
        server = new SdkStubServer(SdkStubServer.DEFAULT_PORT).start();
    }

    @After
    public void stopServer() {
        server.stop();
        SimplePayActivity.answerPaid(false);
    }

    /**
     * A new app process in the same install: saved data stays, the SDK's singletons and static
     * state (kept by Robolectric from test to test) start anew.
     */
    protected static void restartSdk() throws Exception {
        XPlatform.getInstance().onApplicationTerminate();
        Class<?>[] holders = {XPlatform.class, SdkManager.class, LoginManager.class, DataManager.class,
                FloatWindowService.class, PayPlugin.class, GlobalTimer.class, GlobalRequestFactory.class,
                HttpClient.class, StoreUtils.class, ConfirmDialog.class, Log.class};
        for (Class<?> holder : holders) {
            for (Field field : holder.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        XPlatform.getInstance().onApplicationCreate(RuntimeEnvironment.getApplication());
    }

    /** The sample game from its launcher, READ_PHONE_STATE granted, until init is answered. */
    protected MainActivity startGame() {
        ShadowLog.clear();
        gameController = Robolectric.buildActivity(MainActivity.class).setup();
        game = gameController.get();
        answerPermission(game, 100002, Manifest.permission.READ_PHONE_STATE, GRANTED);
        waitFor(() -> hasLog("init sdk"));
        return game;
    }

    /** The login button, then LoginActivity with the storage permission answered. */
    protected LoginActivity openLogin() {
        click(game, "R.id.button_login");
        LoginActivity login = startNext(LoginActivity.class);
        answerPermission(login, 10001, Manifest.permission.WRITE_EXTERNAL_STORAGE, GRANTED);
        return login;
    }

    /** A logged-in player, made by the quick start, past the real-name panel if it comes. */
    protected void quickStart() {
        LoginActivity login = openLogin();
        click(login, "R.id.x_login_faststart");
        waitFor(() -> DataManager.getInstance().getCurrLoginedUser() != null);
        if (isShown(login, "R.id.x_realname_auth")) {
            click(login, "R.id.x_realname_close");
        }
    }

    /**
     * The player's answer to the activity's permission request, if it asked, as the system hands
     * it on; a granted permission stays granted.
     */
    protected static void answerPermission(Activity activity, int requestCode, String permission, int result) {
        if (shadowOf(activity).getLastRequestedPermission() == null) {
            return;
        }
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        if (result == GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{result});
        idle();
    }

    /** Builds the activity that the last startActivity asked for, with its intent. */
    protected <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but got " + intent,
                intent != null && intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static View view(Activity activity, String key) {
        return ResourceUtils.getView(activity, key);
    }

    protected static void click(Activity activity, String key) {
        view(activity, key).performClick();
        idle();
    }

    protected static void type(Activity activity, String key, String text) {
        ((TextView) view(activity, key)).setText(text);
    }

    protected static boolean isShown(Activity activity, String key) {
        return view(activity, key).getVisibility() == View.VISIBLE;
    }

    protected static String text(Activity activity, String key) {
        return ((TextView) view(activity, key)).getText().toString();
    }

    protected static String string(String key) {
        return ResourceUtils.getString(RuntimeEnvironment.getApplication(), key);
    }

    protected static boolean toasted(String key) {
        return ShadowToast.showedToast(string(key));
    }

    protected static boolean hasLog(String start) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.startsWith(start));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds, while the SDK's requests come back. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

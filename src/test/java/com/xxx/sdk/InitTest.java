/*
 * Checks SDK initialization through the sample game and XPlatform.init: a normal start, a denied
 * phone-state permission, a wrong key or a stopped server, null arguments, and the request
 * signature from GUtils.md5Sign. heard keeps init's answers in order for tests that pass listener.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.service.SdkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InitTest extends SdkTestBase {

    /** Init's answer as the test's own listener hears it. */
    private final List<String> heard = new ArrayList<>();
    private final ISDKListener listener = new ISDKListener() {
        @Override
        public void onSuccess() {
            heard.add("success");
        }

        @Override
        public void onFailed(int code) {
            heard.add("failed " + code);
        }
    };
    /**
     * A no-op logout listener, since init with a null one fails with code 4.
     */
    private final ILogoutListener logout = () -> { };

    @Test
    public void sampleGameStartsAndInitSucceeds() {
        startGame();
        assertTrue(isShown(game, "R.id.button_login"));
        assertTrue(isShown(game, "R.id.button_pay"));
        assertFalse(hasLog("init sdk fail"));
        assertFalse(SdkManager.getInstance().getSdkConfig().initFail());
        // The fetched find-password config is semicolon-separated; its second field is the help
        // phone number the find-password panel shows.
        assertEquals("400-000-0000", SdkManager.getInstance().getSdkConfig().getFindpwdCfg().split(";")[1]);
    }

    @Test
    public void initGoesOnWhenPhoneStateIsDenied() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Denying phone state only shows a tip; init still runs and succeeds.
        answerPermission(game, 100002, Manifest.permission.READ_PHONE_STATE, DENIED);
        assertTrue(toasted("R.string.x_pm_store_tip"));
        waitFor(() -> hasLog("init sdk"));
        assertFalse(hasLog("init sdk fail"));
        assertFalse(SdkManager.getInstance().getSdkConfig().initFail());
    }

    @Test
    public void initFailsWithCode4WhenTheServerRefusesOrIsGone() {
        startGame();
        XPlatform.getInstance().init(game, new XConfig("YOUR_APP_ID", "WRONG_KEY", 0), listener, logout);
        waitFor(() -> !heard.isEmpty());
        // remove empties the list so the next waitFor waits for a new answer.
        assertEquals("failed 4", heard.remove(0));

        // With the server stopped the request fails outright, which also reports code 4 and marks
        // the config as failed.
        server.stop();
        XPlatform.getInstance().init(game, new XConfig("YOUR_APP_ID", "YOUR_APP_KEY", 0), listener, logout);
        waitFor(() -> !heard.isEmpty());
        assertEquals("failed 4", heard.get(0));
        assertTrue(SdkManager.getInstance().getSdkConfig().initFail());
    }

    @Test
    public void nullArgumentsFailWithCode4AndNoListenerOnlyTips() {
        startGame();
        XPlatform.getInstance().init(game, null, listener, logout);
        XPlatform.getInstance().init(game, new XConfig("YOUR_APP_ID", "YOUR_APP_KEY", 0), listener, null);
        // Both null cases answer at once, with no wait, each with code 4.
        assertEquals("[failed 4, failed 4]", heard.toString());

        XPlatform.getInstance().init(game, new XConfig("YOUR_APP_ID", "YOUR_APP_KEY", 0), null, logout);
        // With no listener to tell, the failure can only show a toast.
        assertTrue(toasted("R.string.x_init_param_error"));
    }

    @Test
    public void signCoversTheSortedParamsAndTheAppKey() {
        Map<String, String> params = new TreeMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", null);
        // md5 of "a=1&b=2&c=KEY": sorted by key, a null value as empty, the app key last
        assertEquals("9cc8dacf6dd7471e968e0a28f1edba41", GUtils.md5Sign(params, "KEY"));
    }
}

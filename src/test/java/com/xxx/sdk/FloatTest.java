/*
 * Tests the floating button shown over the game after login and the web pages its menu opens.
 * floatView scans the root views known to WindowManagerGlobal for an attached one holding the
 * float's parent id, and floatPart looks up children inside it, so both depend on the float being
 * shown. touch and tap send synthesized MotionEvents straight to a view. Tests cover visibility
 * across pause and resume, the menu toggle, docking after a drag, the user and gift centre pages
 * with their JavaScript bridge, back handling and account switching.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.xxx.sdk.activities.GiftCenterActivity;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.core.utils.DimenUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.service.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class FloatTest extends SdkTestBase {

    /** The float view in the game's window, or null when it is not shown. */
    static View floatView() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Only attached roots count, so a root still listed but detached reads as hidden.
            if (root.isAttachedToWindow() && ResourceUtils.getViewByParent(root, "R.id.x_float_parent") != null) {
                return root;
            }
        }
        return null;
    }

    static View floatPart(String key) {
        return ResourceUtils.getViewByParent(floatView(), key);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Event and down time are the same instant; dispatchTouchEvent lets the view's own touch
        // handling treat it as a real touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(View view) {
        // Down and up at one point with no move, so the float handles it as a click, not a drag.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    /** A logged-in player's float menu item, and the page it opens. */
    private <T extends Activity> T openFromMenu(String item, Class<T> page) {
        startGame();
        quickStart();
        // Opens the menu as a user would before clicking the item.
        tap(floatPart("R.id.x_btn"));
        floatPart(item).performClick();
        return startNext(page);
    }

    @Test
    public void floatShowsOnlyAfterLoginAndItsButtonTogglesTheMenu() {
        startGame();
        // Pause and resume before any login must not bring up the float.
        gameController.pause().resume();
        assertNull(floatView());

        quickStart();
        assertNotNull(floatView());
        View menu = floatPart("R.id.x_xmt_msg");
        assertEquals(View.GONE, menu.getVisibility());
        tap(floatPart("R.id.x_btn"));
        assertEquals(View.VISIBLE, menu.getVisibility());
        tap(floatPart("R.id.x_btn"));
        assertEquals(View.GONE, menu.getVisibility());

        gameController.pause();
        assertNull(floatView());
        gameController.resume();
        // The float's return after resume is checked only once idle has run pending main-looper
        // work.
        idle();
        assertNotNull(floatView());
    }

    @Test
    public void draggedToTheLeftEdgeItDocksHalfHidden() {
        startGame();
        quickStart();
        View button = floatPart("R.id.x_btn");
        // Dragging from x 100 to 30 moves the float toward the left edge; on release its parent's
        // left margin snaps to 0 and the menu stays hidden.
        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        touch(button, MotionEvent.ACTION_MOVE, 40, 100);
        touch(button, MotionEvent.ACTION_MOVE, 30, 100);
        touch(button, MotionEvent.ACTION_UP, 30, 100);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatPart("R.id.x_float_parent").getLayoutParams();
        assertEquals(0, params.leftMargin);
        assertEquals(View.GONE, floatPart("R.id.x_xmt_msg").getVisibility());
        // After 1.5 s the float slides half off screen: its margin becomes minus 25 dp, e.g. -50
        // px at density 2.
        idleFor(1500);
        params = (RelativeLayout.LayoutParams) floatPart("R.id.x_float_parent").getLayoutParams();
        assertEquals(-DimenUtils.dp2px(game.getResources(), 25), params.leftMargin);
    }

    @Test
    public void userCentreLoadsItsPageAndAnswersThePagesCalls() {
        UserCenterActivity page = openFromMenu("R.id.x_xmt_title1", UserCenterActivity.class);
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        WebView web = (WebView) view(page, "R.id.x_u_webaccount");
        ShadowWebView shadow = shadowOf(web);
        assertEquals(string("R.string.x_usercenter"), text(page, "R.id.x_u_title"));
        // The user centre URL carries game id, user id, token and app key, plus fromPlatform=1.
        assertEquals("http://127.0.0.1:18080/m_usercenter.html?gameId=YOUR_APP_ID&uid=" + user.getId() + "&token="
                + user.getToken() + "&appKey=YOUR_APP_KEY&fromPlatform=1", shadow.getLastLoadedUrl());

        // reqUserData passes the same ids to the page through a javascript: URL, which the shadow
        // records as the last loaded URL.
        page.reqUserData();
        assertEquals("javascript:reqUserData('YOUR_APP_ID','" + user.getId() + "','" + user.getToken() + "')",
                shadow.getLastLoadedUrl());

        // The object registered under "platform" is called directly, as page script would call it.
        UserCenterActivity.JsCallInterface js = (UserCenterActivity.JsCallInterface) shadow.getJavascriptInterface("platform");
        js.copyToClipboard("GIFT-123");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toasted("R.string.x_copy_success"));
        js.sendSMS("13900000009");
        waitFor(() -> server.lastSmsCode("13900000009") != null);

        // A one-element array lets the lambda record which JsResult was confirmed.
        JsResult[] answered = new JsResult[1];
        JsResult alert = new JsResult(result -> answered[0] = result);
        shadow.getWebChromeClient().onJsAlert(web, web.getUrl(), "领取成功", alert);
        idle();
        assertTrue(ShadowToast.showedToast("领取成功"));
        // The alert text is toasted and the alert confirmed, so the page's script is not left
        // waiting.
        assertTrue(answered[0] == alert && alert.getResult());

        // A download from the page is handed to an ACTION_VIEW intent for the link.
        shadow.getDownloadListener().onDownloadStart("http://127.0.0.1:18080/app.apk", "", "", "", 1);
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://127.0.0.1:18080/app.apk", viewer.getDataString());

        js.logout();
        // Logout from the page ends the activity and clears the current user.
        assertTrue(page.isFinishing());
        assertNull(DataManager.getInstance().getCurrLoginedUser());
        assertTrue(hasLog("logout success"));
    }

    @Test
    public void backClosesThePageWhenTheWebViewCannotGoBack() {
        UserCenterActivity page = openFromMenu("R.id.x_xmt_title1", UserCenterActivity.class);
        click(page, "R.id.x_u_back");
        assertTrue(page.isFinishing());
        // Built with the same intent to check the gift page's back-to-game button on its own.
        GiftCenterActivity gifts = Robolectric.buildActivity(GiftCenterActivity.class, page.getIntent()).setup().get();
        click(gifts, "R.id.x_u_backgame");
        assertTrue(gifts.isFinishing());
    }

    @Test
    public void giftCentreLoadsItsPageWithTheQuery() {
        GiftCenterActivity page = openFromMenu("R.id.x_xmt_title2", GiftCenterActivity.class);
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        assertEquals(string("R.string.x_giftcenter"), text(page, "R.id.x_u_title"));
        // Same query as the user centre but without fromPlatform.
        assertEquals("http://127.0.0.1:18080/m_gift.html?gameId=YOUR_APP_ID&uid=" + user.getId() + "&token="
                + user.getToken() + "&appKey=YOUR_APP_KEY",
                shadowOf((WebView) view(page, "R.id.x_u_webaccount")).getLastLoadedUrl());
        GiftCenterActivity.JsCallInterface js = (GiftCenterActivity.JsCallInterface)
                shadowOf((WebView) view(page, "R.id.x_u_webaccount")).getJavascriptInterface("platform");
        js.copyToClipboard("CODE-9");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void switchAccountLogsOutAndHidesTheFloat() {
        startGame();
        quickStart();
        tap(floatPart("R.id.x_btn"));
        // The third menu item logs out, which also removes the float.
        floatPart("R.id.x_xmt_title3").performClick();
        assertNull(DataManager.getInstance().getCurrLoginedUser());
        assertNull(floatView());
        assertTrue(hasLog("logout success"));
    }
}

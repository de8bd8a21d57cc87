/*
 * Exercises the login activity against the test server: password login, quick start, registration
 * by name and by phone, phone binding with its countdown, password recovery, the saved-account
 * list, permission denial and game-data submission. Flows stop at the real-name panel unless
 * noRealNameCheck turns it off in the server config first, and a login counts as reported once a
 * "login suc:" log line appears. Helpers build shared starting points: loginAgainWithSavedAccount
 * logs in with the stored quick-start account after a logout, and phoneRegisterPanelWithCode fills
 * the phone-register form with the code the server issued.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.widgets.UserListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

    private static final String PHONE = "13800000001";

    private void noRealNameCheck() {
        // Each test calls this before startGame, so the flag is set before the game starts and
        // logs in.
        server.config.put("realNameCheckEnabled", false);
    }

    /** The quick-start account, logged out, then logged in again with its saved name and password. */
    private LoginActivity loginAgainWithSavedAccount() {
        startGame();
        quickStart();
        XPlatform.getInstance().logout();
        // Drops the first login's log lines so later hasLog checks see only the second login.
        ShadowLog.clear();
        LoginActivity login = openLogin();
        // The fields are left as the login screen filled them from the saved account.
        click(login, "R.id.x_login_go");
        return login;
    }

    /** The register-by-phone panel with an SMS code asked for and typed in. */
    private LoginActivity phoneRegisterPanelWithCode(String phone) {
        LoginActivity login = openLogin();
        click(login, "R.id.x_login_register");
        assertTrue(isShown(login, "R.id.x_register_phone_view"));
        type(login, "R.id.x_register_phone_number", phone);
        click(login, "R.id.x_register_phone_send");
        // The code is sent in the background, so the server's record is polled before typing it
        // in.
        waitFor(() -> server.lastSmsCode(phone) != null);
        type(login, "R.id.x_register_phone_code", server.lastSmsCode(phone));
        type(login, "R.id.x_register_phone_pwd", "phonepwd");
        return login;
    }

    @Test
    public void passwordLoginMeetsRealNameThenReportsAndSubmitsGameData() {
        LoginActivity login = loginAgainWithSavedAccount();
        // Password login stops at the real-name panel; nothing is reported until it is filled in
        // or closed.
        waitFor(() -> isShown(login, "R.id.x_realname_auth"));
        assertFalse(hasLog("login suc:"));

        type(login, "R.id.x_realname_name", "张三");
        type(login, "R.id.x_realname_identify", "110101199001011234");
        click(login, "R.id.x_realname_go");
        // Game data is submitted after the login report, so once this line appears both log lines
        // and the submitted role are present.
        waitFor(() -> hasLog("submit game data success"));
        String name = DataManager.getInstance().getCurrLoginedUser().getUsername();
        assertTrue(hasLog("login suc:id=" + DataManager.getInstance().getCurrLoginedUser().getId() + ";name=" + name));
        assertTrue(login.isFinishing());
        assertEquals("张三丰", server.roles.get(0).get("roleName"));
        // The logged-in account is also saved as the last one used.
        assertEquals(name, DataManager.getInstance().getLastLoginedUser(login).getUsername());
    }

    @Test
    public void realNamePanelCloseReportsTheLoginWithoutIt() {
        LoginActivity login = loginAgainWithSavedAccount();
        waitFor(() -> isShown(login, "R.id.x_realname_auth"));
        // Closing the panel still reports the login and finishes the activity.
        click(login, "R.id.x_realname_close");
        assertTrue(hasLog("login suc:"));
        assertTrue(toasted("R.string.x_login_suc"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsTipAndWrongPasswordFailsWithTheServersReason() {
        startGame();
        LoginActivity login = openLogin();
        // Empty fields are rejected locally with a tip and no request, so no login result is
        // logged.
        click(login, "R.id.x_login_go");
        assertTrue(toasted("R.string.x_register_invalid_name_tip"));
        assertFalse(hasLog("login result"));

        type(login, "R.id.x_login_username", "nobody");
        type(login, "R.id.x_login_userpwd", "wrong");
        click(login, "R.id.x_login_go");
        waitFor(() -> hasLog("login fail"));
        // The server's error code 3 and its message reach the log and a toast.
        assertTrue(hasLog("login fail.\terror code:\t3"));
        assertTrue(ShadowToast.showedToast("wrong name or password"));
    }

    @Test
    public void quickStartMakesShowsStoresAndReportsAnAccountThenReusesIt() {
        noRealNameCheck();
        startGame();
        quickStart();
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        // Quick start stores the new name and password under these keys and shows both in a toast.
        String name = StoreUtils.getString(game, "plocal_f_username");
        String pwd = StoreUtils.getString(game, "plocal_f_password");
        assertEquals(user.getUsername(), name);
        assertEquals(user.getPassword(), pwd);
        assertTrue(ShadowToast.showedToast(string("R.string.x_fastlogin_accout") + name + "\n"
                + string("R.string.x_fastlogin_pwd") + pwd));
        assertTrue(hasLog("login suc:id=" + user.getId()));
        // Exactly one non-empty picture file is expected in the app's external pictures directory.
        File[] shots = game.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);

        XPlatform.getInstance().logout();
        ShadowLog.clear();
        LoginActivity login = openLogin();
        // After logout, quick start reuses the stored account: same user id, with a token set.
        click(login, "R.id.x_login_faststart");
        waitFor(() -> hasLog("login suc:"));
        assertEquals(user.getId(), DataManager.getInstance().getCurrLoginedUser().getId());
        assertNotNull(DataManager.getInstance().getCurrLoginedUser().getToken());
    }

    @Test
    public void quickStartMeetsTheRealNamePanelBeforeItReports() {
        startGame();
        LoginActivity login = openLogin();
        click(login, "R.id.x_login_faststart");
        // Without noRealNameCheck, quick start halts at the real-name panel and the activity stays
        // open.
        waitFor(() -> isShown(login, "R.id.x_realname_auth"));
        assertFalse(hasLog("login suc:"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerByNameThenBindPhoneWithACountdownThenRealName() {
        startGame();
        LoginActivity login = openLogin();
        click(login, "R.id.x_login_register");
        // The jump link switches from the phone form to the name form.
        click(login, "R.id.x_registerphone_jump");
        assertTrue(isShown(login, "R.id.x_register_user_view"));
        type(login, "R.id.x_register_name", "alice");
        type(login, "R.id.x_register_pwd", "alicepwd");
        click(login, "R.id.x_register_user_go");
        waitFor(() -> isShown(login, "R.id.x_bindphone_view"));

        type(login, "R.id.x_bindphone_phonenum", PHONE);
        click(login, "R.id.x_bind_phone_send");
        View send = view(login, "R.id.x_bind_phone_send");
        // Send starts a 60-second countdown in the button text and disables it; one second later
        // it reads 59.
        assertEquals(String.format(string("R.string.x_left_secs"), 60), text(login, "R.id.x_bind_phone_send"));
        assertFalse(send.isEnabled());
        idleFor(1000);
        assertEquals(String.format(string("R.string.x_left_secs"), 59), text(login, "R.id.x_bind_phone_send"));
        // After the full minute the button is enabled again with its original label.
        idleFor(60000);
        assertTrue(send.isEnabled());
        assertEquals(string("R.string.x_register_phone_send"), text(login, "R.id.x_bind_phone_send"));

        waitFor(() -> server.lastSmsCode(PHONE) != null);
        type(login, "R.id.x_bind_phone_code", server.lastSmsCode(PHONE));
        click(login, "R.id.x_bindphone_go");
        waitFor(() -> isShown(login, "R.id.x_realname_auth"));
        assertTrue(toasted("R.string.x_bind_suc"));
        // After a successful bind the server no longer holds a code for this phone.
        assertNull(server.lastSmsCode(PHONE));
    }

    @Test
    public void registerByPhoneWithItsSmsCodeReportsTheLogin() {
        noRealNameCheck();
        startGame();
        LoginActivity login = phoneRegisterPanelWithCode(PHONE);
        click(login, "R.id.x_register_phone_go");
        waitFor(() -> hasLog("login suc:"));
        assertTrue(hasLog("login suc:id=" + DataManager.getInstance().getCurrLoginedUser().getId() + ";name=" + PHONE));
    }

    @Test
    public void findPasswordShowsHelpOrResetsItByPhone() {
        noRealNameCheck();
        startGame();
        // Registering by phone makes an account named by the number, which the reset later
        // targets.
        click(phoneRegisterPanelWithCode(PHONE), "R.id.x_register_phone_go");
        waitFor(() -> hasLog("login suc:"));
        XPlatform.getInstance().logout();
        ShadowLog.clear();

        LoginActivity login = openLogin();
        click(login, "R.id.x_login_findpwd");
        click(login, "R.id.x_findpwd_helpfind");
        assertTrue(isShown(login, "R.id.x_findpwd_help_view"));
        // The help panel shows contact details from the config the server returned at init.
        assertEquals(server.config.get("website"), text(login, "R.id.x_findpwd_help_website"));
        assertEquals("400-000-0000", text(login, "R.id.x_findpwd_help_phone"));
        assertEquals("10000", text(login, "R.id.x_findpwd_help_qq"));

        click(login, "R.id.findpwd_help_back");
        click(login, "R.id.x_findpwd_phonefind");
        type(login, "R.id.x_findpwd_phone_num", PHONE);
        click(login, "R.id.x_findpwd_phoneone_go");
        // The code step appears once the first step succeeds; the code itself arrives separately.
        waitFor(() -> isShown(login, "R.id.x_findpwd_phone_viewtwo"));
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        type(login, "R.id.x_findpwd_phone_code", server.lastSmsCode(PHONE));
        type(login, "R.id.x_findpwd_phone_pwd", "newpwd");
        click(login, "R.id.x_findpwd_phonetwo_go");
        // A successful reset returns to the login panel, where the new password then works.
        waitFor(() -> isShown(login, "R.id.x_login_view"));
        assertTrue(toasted("R.string.x_resetpwd_suc"));

        type(login, "R.id.x_login_username", PHONE);
        type(login, "R.id.x_login_userpwd", "newpwd");
        click(login, "R.id.x_login_go");
        waitFor(() -> hasLog("login suc:"));
    }

    @Test
    public void savedAccountsAreListedPickedAndRemoved() {
        // Two accounts end up saved: the quick-start one, then bob registered by name with the
        // bind panel closed.
        noRealNameCheck();
        startGame();
        quickStart();
        String first = DataManager.getInstance().getCurrLoginedUser().getUsername();
        XPlatform.getInstance().logout();
        LoginActivity login = openLogin();
        click(login, "R.id.x_login_register");
        click(login, "R.id.x_registerphone_jump");
        type(login, "R.id.x_register_name", "bob");
        type(login, "R.id.x_register_pwd", "bobpwd");
        click(login, "R.id.x_register_user_go");
        waitFor(() -> isShown(login, "R.id.x_bindphone_view"));
        click(login, "R.id.x_bindphone_close");
        XPlatform.getInstance().logout();

        LoginActivity again = openLogin();
        // The login screen is filled with the most recently saved account.
        assertEquals("bob", text(again, "R.id.x_login_username"));
        click(again, "R.id.x_login_accountlist_img");
        UserListDialog dialog = (UserListDialog) again.getFragmentManager().findFragmentByTag("UserListDialog");
        ListView list = (ListView) view(dialog, "R.id.x_userlist");
        assertEquals(2, list.getAdapter().getCount());
        // Row 0, the newest, carries the selected mark.
        assertEquals(View.VISIBLE, row(list, 0, "R.id.x_curr_user_check").getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1, "R.id.x_curr_user_check").getVisibility());
        // Picking row 1 fills in the first account's name and its stored password.
        shadowOf(list).performItemClick(1);
        idle();
        assertEquals(first, text(again, "R.id.x_login_username"));
        assertEquals(StoreUtils.getString(again, "plocal_f_password"), text(again, "R.id.x_login_userpwd"));

        click(again, "R.id.x_login_accountlist_img");
        dialog = (UserListDialog) again.getFragmentManager().findFragmentByTag("UserListDialog");
        list = (ListView) view(dialog, "R.id.x_userlist");
        // The remove button puts the list into delete mode, so row 1's delete button becomes
        // visible.
        view(dialog, "R.id.x_userlist_remove").performClick();
        View remove = row(list, 1, "R.id.x_del_button");
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        // Deleting the first account leaves one saved account and keeps bob in the name field.
        assertEquals("bob", text(again, "R.id.x_login_username"));
        assertEquals(1, DataManager.getInstance().getAllLoginedUsersWithoutSdk(again).size());
    }

    @Test
    public void theAccountListComesBackEmptyAfterARotation() {
        startGame();
        ActivityController<LoginActivity> rotated = Robolectric.buildActivity(LoginActivity.class).setup();
        click(rotated.get(), "R.id.x_login_accountlist_img");
        rotated.recreate();
        // The dialog is restored by the recreated activity under the same tag, and its list has no
        // rows.
        UserListDialog dialog = (UserListDialog) rotated.get().getFragmentManager().findFragmentByTag("UserListDialog");
        assertEquals(0, ((ListView) view(dialog, "R.id.x_userlist")).getAdapter().getCount());
    }

    private static View view(UserListDialog dialog, String key) {
        return ResourceUtils.getViewByParent(dialog.getView(), key);
    }

    private static View row(ListView list, int position, String key) {
        // Passing no recycled view makes the adapter build a fresh row for each call.
        return ResourceUtils.getViewByParent(list.getAdapter().getView(position, null, list), key);
    }

    @Test
    public void deniedStoragePermissionTipsAndStillShowsTheLoginPanel() {
        startGame();
        click(game, "R.id.button_login");
        LoginActivity login = startNext(LoginActivity.class);
        // The login panel stays hidden until the storage permission request is answered.
        assertFalse(isShown(login, "R.id.x_login_view"));
        answerPermission(login, 10001, Manifest.permission.WRITE_EXTERNAL_STORAGE, DENIED);
        assertTrue(toasted("R.string.x_pm_store_tip"));
        assertTrue(isShown(login, "R.id.x_login_view"));
    }

    @Test
    public void savedAccountsKeepNewestFirstWithOneSelected() {
        DataManager data = DataManager.getInstance();
        Context context = RuntimeEnvironment.getApplication();
        // Re-adding a with a new password moves it to the front and replaces it rather than adding
        // a duplicate, giving a (selected) then b.
        data.addLoginedUser(context, "1", "1", "a", "pa", "ta", true);
        data.addLoginedUser(context, "2", "1", "b", "pb", "tb", true);
        data.addLoginedUser(context, "1", "1", "a", "pa2", "ta2", true);
        List<String> order = new ArrayList<>();
        for (SimpleUser u : data.getAllLoginedUsersWithoutSdk(context)) {
            order.add(u.getUsername() + (u.isCurrSelected() ? "*" : ""));
        }
        assertEquals("[a*, b]", order.toString());
        assertEquals("pa2", data.getLastLoginedUser(context).getPassword());

        // Removing the newest makes the next one last; removing the only one left gives null.
        data.removeLoginedUser(context, data.getLastLoginedUser(context));
        assertEquals("b", data.getLastLoginedUser(context).getUsername());
        data.removeLoginedUser(context, data.getLastLoginedUser(context));
        assertNull(data.getLastLoginedUser(context));
    }

    @Test
    public void submitGameDataWithoutALoginFailsWithCode2() {
        startGame();
        List<Integer> codes = new ArrayList<>();
        // Without a logged-in user the submit fails at once with code 2 and nothing reaches the
        // server.
        XPlatform.getInstance().submitGameData(game, new GameUserData(), new ISDKListener() {
            @Override
            public void onSuccess() {
                codes.add(0);
            }

            @Override
            public void onFailed(int code) {
                codes.add(code);
            }
        });
        assertEquals("[2]", codes.toString());
        assertTrue(server.roles.isEmpty());
    }
}

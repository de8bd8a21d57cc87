/*
 * Tests the auto-login dialog that appears when a saved account exists and the game's login button
 * is pressed after an SDK restart. Each test makes an account by quick start, restarts, and checks
 * one outcome: the token login reported two seconds after its answer, the change-account link
 * opening LoginActivity with no login reported, a refused token giving a failure tip, or logout
 * clearing the user so no dialog appears.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.stubs.SdkStubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AutoLoginTest extends SdkTestBase {

    /** A quick-start account saved, then the game started anew and its login button pressed. */
    private DialogFragment autoLoginDialogAfterRestart() throws Exception {
        startGame();
        quickStart();
        restartSdk();
        startGame();
        click(game, "R.id.button_login");
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("AutoLoginDialog");
        assertTrue(dialog.isAdded());
        return dialog;
    }

    /** Until the token login's answer has reached the dialog, which then closes two seconds later. */
    private static void waitForTheAnswer() {
        // The answer counts as arrived once its log line is present and the main looper holds a
        // task scheduled over a second ahead, the delayed close; the log line alone could appear
        // before that task is posted.
        waitFor(() -> hasLog("login result received")
                && shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 1000);
    }

    private static TextView dialogText(DialogFragment dialog, String key) {
        return (TextView) dialog.getView().findViewById(ResourceUtils.getResourceID(dialog.getActivity(), key));
    }

    @Test
    public void savedAccountLogsInWithItsTokenAfterTwoSeconds() throws Exception {
        DialogFragment dialog = autoLoginDialogAfterRestart();
        String saved = DataManager.getInstance().getLastLoginedUser(game).getUsername();
        assertEquals(saved, dialogText(dialog, "R.id.x_autologin_username").getText().toString());
        waitForTheAnswer();
        // Not yet reported before the delay, so the later success proves the two-second wait.
        assertFalse(hasLog("login suc:"));
        idleFor(2000);
        assertTrue(hasLog("login suc:"));
        assertTrue(toasted("R.string.x_login_suc"));
        assertEquals(saved, DataManager.getInstance().getCurrLoginedUser().getUsername());
    }

    @Test
    public void changeAccountOpensTheLoginScreenInstead() throws Exception {
        DialogFragment dialog = autoLoginDialogAfterRestart();
        dialogText(dialog, "R.id.x_autologin_changeuser").performClick();
        startNext(LoginActivity.class);
        waitForTheAnswer();
        idleFor(2000);
        assertFalse(hasLog("login suc:"));
    }

    @Test
    public void refusedTokenTipsAndOpensTheLoginScreen() throws Exception {
        startGame();
        quickStart();
        // A new server on the default port replaces the one the quick-start account was made on,
        // so the saved token is sent to a server that refuses it.
        server.stop();
        server = new SdkStubServer(SdkStubServer.DEFAULT_PORT).start();
        restartSdk();
        startGame();
        click(game, "R.id.button_login");
        waitForTheAnswer();
        idleFor(2000);
        assertTrue(toasted("R.string.x_auto_login_failed"));
        startNext(LoginActivity.class);
        assertFalse(hasLog("login suc:"));
    }

    @Test
    public void logoutClearsTheUserAndTheNextLoginSkipsTheDialog() {
        startGame();
        quickStart();
        XPlatform.getInstance().logout();
        assertTrue(hasLog("logout success"));
        assertNull(DataManager.getInstance().getCurrLoginedUser());
        assertNull(FloatTest.floatView());
        // Clears earlier recorded starts so startNext sees the activity started by this click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(game, "R.id.button_login");
        startNext(LoginActivity.class);
        // No fragment under this tag means the auto-login dialog was skipped.
        assertNull(game.getFragmentManager().findFragmentByTag("AutoLoginDialog"));
    }
}

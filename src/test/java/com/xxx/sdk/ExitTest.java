/*
 * Drives the SDK exit dialog and records which listener callbacks fire. exitDialog opens it
 * through XPlatform and takes the latest AlertDialog, and press clicks a view found by resource
 * key in its window. Tests cover a plain activity, the float view hidden on ok, an exit image
 * fetched from the test server that opens a web page, and the back key on the game.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.ISDKExitListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExitTest extends SdkTestBase {

    /**
     * Callback names in arrival order, so one toString comparison checks both which callbacks
     * fired and their order.
     */
    private final List<String> heard = new ArrayList<>();
    private final ISDKExitListener listener = new ISDKExitListener() {
        @Override
        public void onExit() {
            heard.add("exit");
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }
    };

    private AlertDialog exitDialog(Activity activity) {
        XPlatform.getInstance().exit(activity, listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(AlertDialog dialog, String key) {
        ResourceUtils.getViewByWindow(dialog.getWindow(), key).performClick();
    }

    @Test
    public void withoutConfigBothButtonsWorkAndShowNoImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = exitDialog(activity);
        // On a bare Activity the image view carries no tag, meaning no image URL was set.
        assertNull(ResourceUtils.getViewByWindow(dialog.getWindow(), "R.id.x_exit_image").getTag());
        press(dialog, "R.id.x_exit_cancel");
        assertFalse(dialog.isShowing());
        // A second dialog is opened because cancel dismissed the first, so heard ends as cancel
        // then exit.
        press(exitDialog(activity), "R.id.x_exit_ok");
        assertEquals("[cancel, exit]", heard.toString());
    }

    @Test
    public void okHidesTheFloatThenExits() {
        startGame();
        quickStart();
        assertNotNull(FloatTest.floatView());
        press(exitDialog(game), "R.id.x_exit_ok");
        assertNull(FloatTest.floatView());
        assertEquals("[exit]", heard.toString());
    }

    @Test
    public void imageComesFromTheServerAndOpensTheExitPage() {
        startGame();
        AlertDialog dialog = exitDialog(game);
        ImageView image = (ImageView) ResourceUtils.getViewByWindow(dialog.getWindow(), "R.id.x_exit_image");
        assertEquals("http://127.0.0.1:18080/exit.png", image.getTag());
        // The image loads in the background, so this polls until the background is a 64-pixel-wide
        // bitmap; the height check then confirms the full image arrived.
        waitFor(() -> image.getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getBackground()).getBitmap().getWidth() == 64);
        assertEquals(32, ((BitmapDrawable) image.getBackground()).getBitmap().getHeight());

        image.performClick();
        // Tapping the image starts an ACTION_VIEW intent for the exit page.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:18080/exit.html", page.getDataString());
        press(dialog, "R.id.x_exit_cancel");
        assertEquals("[cancel]", heard.toString());
    }

    @Test
    public void backOnTheGameAsksToExit() {
        startGame();
        game.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

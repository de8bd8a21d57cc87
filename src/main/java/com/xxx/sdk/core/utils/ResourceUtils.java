/*
 * Resolves R.type.name keys to ids through getIdentifier and uses them to fetch strings, raw
 * properties and views. showTip and showTipStr post their toast to the main thread, so they can be
 * called from any thread.
 */
package com.xxx.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Looks resources up by keys of the form "R.type.name" in the app's own package.
 */
public class ResourceUtils {

    public static int getResourceID(Context context, String key) {
        // The key needs at least three dot-separated parts: "R.id.x_login_view" gives type "id"
        // and name "x_login_view"; fewer parts throw ArrayIndexOutOfBoundsException.
        String[] parts = key.split("\\.");
        // getIdentifier returns 0 when nothing matches; getString then throws
        // Resources.NotFoundException and findViewById returns null.
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static String getString(Context context, String key) {
        return context.getString(getResourceID(context, key));
    }

    public static Properties getProperties(Context context, String key) throws IOException {
        Properties properties = new Properties();
        // The key must name a raw resource; the stream is closed in finally even when load throws.
        InputStream in = context.getResources().openRawResource(getResourceID(context, key));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties;
    }

    public static View getView(Activity activity, String key) {
        return activity.findViewById(getResourceID(activity, key));
    }

    public static View getViewByParent(View parent, String key) {
        return parent.findViewById(getResourceID(parent.getContext(), key));
    }

    public static View getViewByWindow(Window window, String key) {
        return window.findViewById(getResourceID(window.getContext(), key));
    }

    /**
     * Shows the string resource named by the key; text that names no resource, such as a server's
     * message, is shown as it is.
     */
    public static void showTip(Context context, String key) {
        // Only text starting with "R." is looked up: "R.string.x_tip" shows that string, while
        // "Network error", null, or an R. key with no match is shown as given.
        int id = key != null && key.startsWith("R.") ? getResourceID(context, key) : 0;
        showTipStr(context, id != 0 ? context.getString(id) : key);
    }

    public static void showTipStr(final Context context, final String msg) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void runOnUIThread(Runnable runnable) {
        // Each call makes a new Handler on the main looper, so the runnable runs later even when
        // the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

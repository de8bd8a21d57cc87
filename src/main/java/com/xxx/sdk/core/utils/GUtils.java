/*
 * Static device and app helpers: manifest meta-data lookup, network state, device identifiers with
 * a stored fallback, request signing, a thread launcher, clipboard copy and JavaScript URL
 * building. The only state they share is the random id kept through StoreUtils under one key,
 * which getUniDeviceID falls back to.
 */
package com.xxx.sdk.core.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class GUtils {
    /**
     * Storage key of the per-install random id; changing it makes every install create and store a
     * new id.
     */
    private static final String SKEY_TEMP_UID = "plocal_temp_uid";

    public static String getMetaData(Context context, String name) {
        try {
            // Reads the app's own manifest meta-data; a NameNotFoundException is printed and null
            // is returned.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(name) != null) {
                // Numeric meta-data is stored as a number, so String.valueOf turns it into text,
                // e.g. 123 into "123".
                return String.valueOf(info.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's ANDROID_ID, or this install's temp id where the device gives none.
     */
    public static String getUniDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to the stored temp id.
        return TextUtils.isEmpty(id) ? getTempUID(context) : id;
    }

    /**
     * A random id made on first use and kept for this install.
     */
    public static String getTempUID(Context context) {
        String uid = StoreUtils.getString(context, SKEY_TEMP_UID);
        // Made only when nothing is stored yet; later calls return the stored value.
        if (TextUtils.isEmpty(uid)) {
            // A random UUID with its dashes removed, 32 hex characters long.
            uid = UUID.randomUUID().toString().replace("-", "");
            StoreUtils.putString(context, SKEY_TEMP_UID, uid);
        }
        return uid;
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null MAC, or any exception such as a missing WifiManager, gives an empty string
            // rather than null.
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getScreenDpi(Context context) {
        // The densityDpi integer returned as text, e.g. "480".
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * MD5 (lower-case hex) of the params sorted by key as k1=v1&k2=v2..., followed by the app key.
     * A null value counts as empty.
     */
    public static String md5Sign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in natural String order, so the caller's map order does not
        // matter; e.g. {b=2, a=1} with key K signs "a=1&b=2K". Keys and values are not URL-encoded
        // here.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        // The key follows the last value directly, with no separator.
        sb.append(appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0-255 so %02x always prints two digits, giving
                // 32 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // A checked failure to find MD5 or the UTF-8 charset surfaces as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static void runInThread(Runnable runnable) {
        // Starts a new thread on every call, so the runnable must not touch views directly.
        new Thread(runnable).start();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text also serves as the clip's label.
        cm.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /**
     * A javascript: URL that calls the page's method with the args as string literals.
     */
    public static String generateJsMethodUrl(String method, String... args) {
        StringBuilder sb = new StringBuilder("javascript:").append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            // Args are inserted as they are, without escaping, so each must be free of single
            // quotes and backslashes to stay one string literal; e.g. ("f", "a", "b") gives
            // javascript:f('a','b').
            sb.append(i > 0 ? ",'" : "'").append(args[i]).append('\'');
        }
        return sb.append(')').toString();
    }
}

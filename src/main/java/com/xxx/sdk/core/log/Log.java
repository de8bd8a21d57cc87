/*
 * Static switch in front of android.util.Log: destroy turns output off and init turns it back on.
 * The flag starts true, so messages are printed even before init.
 */
package com.xxx.sdk.core.log;

import android.app.Application;

/**
 * SDK的本地日志，init之后输出到系统日志，destroy之后不再输出
 */
public class Log {
    private static boolean enabled = true;

    public static void init(Application application) {
        enabled = true;
    }

    public static void destroy() {
        enabled = false;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            // String.valueOf makes a null message print as the text null instead of passing null
            // on.
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (enabled) {
            android.util.Log.e(tag, String.valueOf(msg), e);
        }
    }

    public static void e(Throwable e) {
        // Logs under the tag XSDK with the throwable's message, which may read null; the throwable
        // itself must not be null.
        e("XSDK", String.valueOf(e.getMessage()), e);
    }
}

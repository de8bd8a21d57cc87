/*
 * Runtime-permission helper in two halves: the builder (with, addRequestCode, permissions,
 * request) starts a request, and the static onRequestPermissionsResult, which the activity must
 * call from its own callback, finishes it. Both ends answer through invoke, which scans the
 * activity for methods carrying the PermissionSuccess or PermissionFail annotation whose request
 * code matches and calls each with no arguments. findDeniedPermissions and isAllGranted are also
 * used on their own by GlobalRequestFactory.
 */
package com.xxx.sdk.core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.xxx.sdk.core.log.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and answers through the activity's methods annotated with
 * PermissionSuccess or PermissionFail for the same request code.
 */
public class PermissionGen {
    /**
     * Builder state read by request; addRequestCode and permissions must be called first,
     * otherwise the code is 0 and the array null.
     */
    private Activity activity;
    private int requestCode;
    private String[] permissions;

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Already granted permissions answer at once; the others are asked of the user.
     */
    public void request() {
        // Below Android M the denied list is always empty, so success fires at once without asking
        // the user.
        List<String> denied = findDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            invoke(activity, PermissionSuccess.class, requestCode);
        } else {
            // Only the missing permissions are asked for; the answer arrives later in the
            // activity's onRequestPermissionsResult, which must forward to the static method
            // below.
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public static List<String> findDeniedPermissions(Activity activity, String... permissions) {
        List<String> denied = new ArrayList<String>();
        // Before M permissions are granted at install, so nothing is checked and the list stays
        // empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied;
    }

    /**
     * True when the user granted every permission of the answer.
     */
    public static boolean isAllGranted(int[] grantResults) {
        // Any single refusal fails the whole request.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // An empty array counts as not granted; e.g. {} gives false, and {GRANTED, DENIED} returns
        // false at the second item.
        return grantResults.length > 0;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // The permissions array is not consulted; the verdict comes only from grantResults.
        invoke(activity, isAllGranted(grantResults) ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        // getDeclaredMethods lists only the activity's own class, not its superclasses, so
        // annotated methods inherited from a base activity are never found; private ones are
        // reached through setAccessible.
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation == null) {
                continue;
            }
            // A method found for the requested annotation type yields that type, so when it is not
            // PermissionSuccess the cast to PermissionFail holds.
            int code = annotation instanceof PermissionSuccess ? ((PermissionSuccess) annotation).requestCode()
                    : ((PermissionFail) annotation).requestCode();
            // Every method with a matching code runs, in no fixed order; with no match the call
            // does nothing.
            if (code == requestCode) {
                try {
                    method.setAccessible(true);
                    // Called with no arguments, so an annotated method that takes parameters
                    // throws here and the error is only logged.
                    method.invoke(target);
                } catch (Exception e) {
                    Log.e("XSDK", "permission callback failed", e);
                }
            }
        }
    }
}

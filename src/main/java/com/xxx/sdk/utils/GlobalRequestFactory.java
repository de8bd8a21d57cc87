/*
 * Holds one listener per request code between asking for permissions and getting the answer; the
 * host activity must forward its onRequestPermissionsResult here, or a listener stays in the map
 * and never fires.
 */
package com.xxx.sdk.utils;

import android.app.Activity;

import com.xxx.sdk.core.permission.PermissionGen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests of the SDK, answered by request code through the host activity's
 * onRequestPermissionsResult.
 */
public class GlobalRequestFactory {
    private static GlobalRequestFactory instance;

    /**
     * A second request with the same code before the answer replaces the first listener, which
     * then never hears back.
     */
    private Map<Integer, IRequestResultListener> listeners = new HashMap<Integer, IRequestResultListener>();

    public static GlobalRequestFactory getInstance() {
        if (instance == null) {
            instance = new GlobalRequestFactory();
        }
        return instance;
    }

    /**
     * Answers at once when every permission is already granted; otherwise asks the user and
     * answers from onRequestPermissionsResult.
     */
    public void requestPermission(Activity activity, int requestCode, IRequestResultListener listener,
                                  String... permissions) {
        List<String> denied = PermissionGen.findDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            // Already-granted permissions, which includes every request below Android M, answer
            // synchronously before this method returns and store nothing.
            listener.onSuccess(requestCode);
            return;
        }
        listeners.put(requestCode, listener);
        activity.requestPermissions(denied.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        // remove makes each listener fire at most once; an unknown or already answered code is
        // ignored.
        IRequestResultListener listener = listeners.remove(requestCode);
        if (listener == null) {
            return;
        }
        // An empty result array counts as failure.
        if (PermissionGen.isAllGranted(grantResults)) {
            listener.onSuccess(requestCode);
        } else {
            listener.onFailed();
        }
    }

    public interface IRequestResultListener {
        void onSuccess(int requestCode);

        void onFailed();
    }
}

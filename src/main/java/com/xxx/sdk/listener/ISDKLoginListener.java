/*
 * Login outcome: the user's id, name and token, or an error code with a message.
 */
package com.xxx.sdk.listener;

public interface ISDKLoginListener {
    void onSuccess(String id, String name, String token);

    void onFailed(int code, String msg);
}

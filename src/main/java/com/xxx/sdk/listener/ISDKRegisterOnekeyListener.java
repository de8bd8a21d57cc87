/*
 * Quick-registration outcome: id, name and token plus the login name and password, or an error
 * code.
 */
package com.xxx.sdk.listener;

public interface ISDKRegisterOnekeyListener {
    void onSuccess(String id, String name, String token, String loginName, String password);

    void onFailed(int code);
}

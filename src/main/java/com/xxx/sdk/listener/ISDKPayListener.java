/*
 * Payment outcome: the order id on success, an error code otherwise.
 */
package com.xxx.sdk.listener;

public interface ISDKPayListener {
    void onSuccess(String orderID);

    void onFailed(int code);
}

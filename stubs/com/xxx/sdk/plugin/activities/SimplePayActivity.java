/*
 * STAND-IN for the pay plugin app's pay screen (a billing app, not rebuilt). It reads the extras
 * payData and sdkConfig that PayPlugin sends and answers unpaid through SdkManager.payFailCallback;
 * only a test's own call to answerPaid makes it report a payment.
 */
package com.xxx.sdk.plugin.activities;

import android.app.Activity;
import android.os.Bundle;

import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.service.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SimplePayActivity extends Activity {
    private static boolean paid;

    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject payData = new JSONObject(getIntent().getStringExtra("payData"));
            new JSONObject(getIntent().getStringExtra("sdkConfig"));
            if (paid) {
                SdkManager.getInstance().paySucCallback(payData.getString("uid") + "-" + payData.getString("productID"));
            } else {
                SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
            }
        } catch (JSONException | NullPointerException e) {
            SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
        }
        finish();
    }
}

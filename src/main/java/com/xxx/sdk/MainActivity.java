/*
 * A demo game screen that drives the SDK through XPlatform. onCreate reads the screen orientation,
 * starts SDK init with a config and init and logout listeners, then wires one button to login and
 * one to pay. Only a successful login goes on to submit a fixed set of role data. Back press,
 * activity results, permission results, pause, resume and destroy are all passed on to XPlatform,
 * so the SDK's exit flow, pending requests and float window follow this activity.
 */
package com.xxx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKPayListener;

public class MainActivity extends Activity {



    /**
     * 点击登录
     */
    private void clickLogin() {
        // The login result comes back through this listener. A failure only logs the code and
        // toasts the message, while success goes on to submit role data.
        XPlatform.getInstance().login(new ISDKLoginListener() {
            @Override
            public void onFailed(int errCode, String msg) {
                Log.e("XSDK", "login fail.\terror code:\t" + errCode);
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String id, String name, String token) {
                Log.d("XSDK", "login suc:" + "id=" + id + ";name=" + name);
                Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

                // 提交游戏角色数据
                GameUserData data = new GameUserData();
                data.setOpType(2);
                // Role, server, level and VIP values are all passed as strings, including the
                // numeric ones.
                data.setRoleID("test123");
                data.setRoleName("张三丰");
                data.setServerID("12");
                data.setServerName("决战武当");
                data.setRoleLevel("99");
                data.setVip("15");
                // MainActivity.this is passed because inside the anonymous listener a plain this
                // would be the listener. The submit result is only logged.
                XPlatform.getInstance().submitGameData(MainActivity.this, data, new ISDKListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("XSDK", "submit game data success");
                    }

                    @Override
                    public void onFailed(int errCode) {
                        Log.d("XSDK", "submit game data fail:" + errCode);
                    }
                });
            }
        });
    }

    /**
     * 点击支付
     */
    private void clickPay() {
        PayOrder order = new PayOrder();
        // Price is an integer. UserCenterActivity stores a float price of 6.5 as 650 in this
        // field, so 100 here is in those same hundredths.
        order.setPrice(100);
        order.setPayNotifyUrl("http://www.baidu.com");
        order.setProductID("1");
        order.setProductName("元宝");
        order.setProductDesc("购买100元宝赠送50元宝");
        order.setExtra("3245345345435345");
        // Both callbacks post their Toast through runOnUiThread, so they still work if the result
        // is reported off the main thread.
        XPlatform.getInstance().pay(this, order, new ISDKPayListener() {
            @Override
            public void onFailed(final int code) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "支付失败,Code:" + code, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(String orderID) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the SDK's exit flow decides. onExit finishes the
        // activity and then ends the process with System.exit(0), and onCancel leaves everything
        // running.
        XPlatform.getInstance().exit(this, new ISDKExitListener() {
            @Override
            public void onExit() {
                MainActivity.this.finish();
                System.exit(0);
            }

            @Override
            public void onCancel() {
                Log.d("cancel", "cancel exit");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and views are resolved by resource name through ResourceUtils, so these names
        // must exist in the packaged resources.
        setContentView(ResourceUtils.getResourceID(this, "R.layout.activity_main"));

        Log.d("XSDK", "xsdk init begin...");
        // XConfig orientation flag: it stays 0 for portrait or any other value and becomes 1 only
        // when the current configuration is landscape.
        int orientation = 0;
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            orientation = 1;
        }
        // 初始化SDK
        XConfig config = new XConfig("YOUR_APP_ID", "YOUR_APP_KEY", orientation);
        // Init is started before the button handlers are attached. The logout listener given here
        // is told when the SDK logs the user out.
        XPlatform.getInstance().init(this, config, new ISDKListener() {
            @Override
            public void onSuccess() {
                Log.d("XSDK", "init sdk suc");
            }

            @Override
            public void onFailed(int errCode) {
                Log.e("XSDK", "init sdk fail.\terror code:\t" + errCode);
            }
        }, new ILogoutListener() {
            @Override
            public void onLogout() {
                Log.d("XSDK", "logout success");
            }
        });

        findViewById(
                ResourceUtils.getResourceID(this, "R.id.button_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });

        findViewById(
                ResourceUtils.getResourceID(this, "R.id.button_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPay();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handed to the SDK without calling super, so the SDK can process results of activities it
        // launched.
        XPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XPlatform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The float window is hidden while paused and shown again in onResume, following what
        // XPlatform's comments ask for in these two callbacks.
        XPlatform.getInstance().hideFloatWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        XPlatform.getInstance().showFloatWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SDK teardown runs after the activity's own onDestroy.
        XPlatform.getInstance().destroy();
    }
}

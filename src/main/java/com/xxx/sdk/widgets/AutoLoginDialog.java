/*
 * Shows a borderless dialog at the top of the screen that logs a saved account back in with its
 * stored token, with a text the user can tap to switch accounts instead. setUser supplies the
 * account before the view is built, and onCreateView shows its username and at once starts the
 * token login through LoginManager. Every outcome, including a missing user, ends in
 * dismissDialog. It waits two seconds, shows a tip, closes the dialog and then runs a follow-up:
 * the SDK success callback, or the change-account listener or login screen on failure. Tapping the
 * switch text sets canceled, which stops that pending dismissal.
 */
package com.xxx.sdk.widgets;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;

public class AutoLoginDialog extends DialogFragment {

    /**
     * Must be set through setUser before the view is created, or reqLogin goes straight to the
     * failure tip; its type name and password are also read when a success is reported.
     */
    private SimpleUser user;

    /**
     * Set only by the change-account tap and never reset; read by every delayed dismissal
     * runnable.
     */
    private boolean canceled;

    /**
     * Optional; when null, a failed login opens LoginActivity and tapping change-account just
     * closes the dialog.
     */
    private ChangeAccountListener changeAccountListener;

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return this.dispatchTouchEvent(motionEvent);
    }

    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Back and outside taps cannot close it, so it stays until one of the dismiss paths below
        // runs.
        this.setCancelable(false);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Must run before the dialog's content view is installed, which happens after onCreateView
        // returns, so it comes first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 透明背景
        getDialog().getWindow().setGravity(Gravity.TOP);
        // Padding is in raw pixels, 20 on each side, not dp.
        getDialog().getWindow().getDecorView().setPadding(20, 20, 20, 20);
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(attributes);
        View ret  = inflater.inflate(ResourceUtils.getResourceID(getActivity(),"R.layout.x_autologin_view"),container);

        TextView uname = (TextView) ret.findViewById(ResourceUtils.getResourceID(getActivity(),"R.id.x_autologin_username"));
        if(user!=null){
            uname.setText(user.getUsername());
        }

        final TextView txtChange = (TextView) ret.findViewById(ResourceUtils.getResourceID(getActivity(),"R.id.x_autologin_changeuser"));
        txtChange.setEnabled(true);
        txtChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The pending dismissal does nothing after this, with or without a listener.
                canceled = true;
                if(changeAccountListener!=null){
                    changeAccountListener.onChangeAccount();
                }
            }
        });
        // Runs each time the view is created, so a re-created view sends another login request.
        reqLogin();
        getDialog().getWindow().setWindowAnimations(
                ResourceUtils.getResourceID(getActivity(),"R.style.x_autologin_dialog_anim"));
        return ret ;
    }

    private void reqLogin(){
        // With no account there is nothing to send: only the failure tip appears after the usual
        // delay, with no follow-up.
        if(user==null){
            dismissDialog("R.string.x_auto_login_failed", null);
            return ;
        }
        LoginManager.getInstance().loginWithToken(user.getId(),user.getToken(), new ISDKLoginListener() {
            @Override
            public void onFailed(int code, String errorMsg) {
                // Moves to the UI thread before calling dismissDialog, whose new Handler binds to
                // the looper of the thread that creates it.
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog("R.string.x_auto_login_failed",new DismissCallback() {
                            @Override
                            public void onDismiss() {
                                // A failed token sends the user to choose another account, through
                                // the listener or, without one, by opening LoginActivity from the
                                // host activity.
                                if(changeAccountListener!=null){
                                    changeAccountListener.onChangeAccount();
                                }else{
                                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                                }
                            }
                        });
                    }
                });
            }
            @Override
            public void onSuccess(final String id, final String name, final String accessToken) {
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog("R.string.x_login_suc",new DismissCallback() {
                            @Override
                            public void onDismiss() {
                                // Combines the server's id, name and token with the saved user's
                                // type name and password.
                                SdkManager.getInstance().loginSucCallBack(id,
                                        user.getTypeName(), name,
                                        user.getPassword(), accessToken);
                            }
                        });
                    }
                });
            }
        });
    }

    private void dismissDialog(final String tipID, final DismissCallback callback){
        // new Handler() takes the current thread's looper, so this must be called on a thread that
        // has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delay ends, not when it is scheduled, so a tap at any point in
                // the 2000 ms window counts.
                if(canceled) return;
                ResourceUtils.showTip(getActivity(),tipID);
                // Allows state loss because the delay can end after the host activity has saved
                // its state.
                dismissAllowingStateLoss();
                if(callback!=null) callback.onDismiss();
            }
        },2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // In landscape the width becomes 60% of the screen, e.g. 1920 px gives 1152 px; portrait
        // keeps the full width set in onCreateView.
        if (SdkManager.getInstance().isLandscape()) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.6f),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }

    }

    public void setChangeAccountListener(ChangeAccountListener changeAccountListener) {
        this.changeAccountListener = changeAccountListener;
    }

    public interface ChangeAccountListener{
        void onChangeAccount();
    }

    public interface DismissCallback{
        void onDismiss();
    }

    public void setUser(SimpleUser user) {
        this.user = user;
    }
}

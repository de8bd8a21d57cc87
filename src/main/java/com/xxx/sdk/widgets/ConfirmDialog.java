/*
 * Wraps an AlertDialog in a confirmation prompt with a message, a cancel button and an OK button,
 * and reports the choice to an IConfirmListener. The constructor only creates the window; show()
 * inflates the custom layout and wires the buttons. A shared static slot stops a second prompt
 * from opening over one that is still attached. Each button closes the prompt before calling the
 * listener.
 */
package com.xxx.sdk.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.AsyncImageLoader;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.IConfirmListener;

public class ConfirmDialog {
    private String content;
    private Activity context;
    private IConfirmListener listener;
    private AlertDialog ad;

    private TextView confirmText;

    private AsyncImageLoader imageLoader;

    /**
     * Static, so it is shared by every instance. Only one ConfirmDialog shows at a time, and
     * further show() calls are ignored until dismiss() clears it or its window is gone with its
     * activity.
     */
    private static ConfirmDialog showing;

    public ConfirmDialog(Activity context,String content) {
        this.content  = content;
        this.context = context;
        // Created in the constructor so show() and dismiss() can always use ad.
        this.ad = new AlertDialog.Builder(this.context).create();
        this.ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    public void dismiss(){
        Log.d("XSDK","dismiss dialog");
        // Cleared before closing the window, so a later show() is accepted even if closing throws.
        showing = null;
        try{
            if(imageLoader!=null){
                imageLoader.releaseBitmapCache();
                imageLoader = null;
            }
            ad.dismiss();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public void show(){
        // A non-null window token means the earlier prompt's window is still attached; an entry
        // whose window is gone is replaced.
        if(showing != null && showing.ad.getWindow().getDecorView().getWindowToken() != null){
            return;
        }
        showing = this;
        // Shown before the content is set, so the custom layout replaces what AlertDialog installs
        // on its first show.
        ad.show();
        ad.setCanceledOnTouchOutside(false);
        // With both flags off, Back and outside taps do nothing and the user has to choose a
        // button.
        ad.setCancelable(false);
        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(View
                .inflate(context,
                        ResourceUtils.getResourceID(context,
                                "R.layout.x_confirm_dialog"), null));
        confirmText = (TextView) ResourceUtils.getViewByWindow(window,"R.id.x_confirm_content");
        confirmText.setText(content);

        Button cancel =(Button) ResourceUtils.getViewByWindow(window,"R.id.x_confirm_cancel");
        Button ok = (Button)ResourceUtils.getViewByWindow(window,"R.id.x_confirm_ok");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener!=null) listener.onCancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener!=null) listener.onConfirm();
            }
        });
        Log.d("XSDK","show dialog");
    }
}

/*
 * Builds the exit confirmation prompt. Creating an ExitDialog at once shows an AlertDialog with
 * the exit layout, a cancel button, an exit button and an optional image taken from the SDK
 * config. The buttons read exitListener only when tapped, so setExitListener can be called after
 * construction. Exit hides the SDK float view and then calls onExit, while cancel only closes and
 * reports onCancel. showImage loads the picture asynchronously and makes it open a configured
 * link.
 */
package com.xxx.sdk.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.AsyncImageLoader;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.service.SdkManager;

public class ExitDialog extends Dialog {

    private ISDKExitListener exitListener;

    private AsyncImageLoader imageLoader;

    private Activity context;

    private ImageView imgView;

    private AlertDialog ad;

    /**
     * theme goes only to the superclass; the AlertDialog built here uses the builder's default
     * theme and is shown before the constructor returns.
     */
    public ExitDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.getWindow().setType(
                WindowManager.LayoutParams.TYPE_APPLICATION);
        ad.show();
        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set after show(), so this layout replaces the content AlertDialog installs when it is
        // first shown.
        window.setContentView(ResourceUtils.getResourceID(context,"R.layout.x_exit_layout"));

        imgView = (ImageView)ResourceUtils.getViewByWindow(window,"R.id.x_exit_image");

        Button cancel =(Button) ResourceUtils.getViewByWindow(window,"R.id.x_exit_cancel");
        Button ok = (Button)ResourceUtils.getViewByWindow(window,"R.id.x_exit_ok");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(exitListener!=null) exitListener.onCancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Hidden before onExit, so the float view is gone by the time the listener handles
                // the exit.
                SdkManager.getInstance().hideFloatView();
                if (exitListener != null)
                    exitListener.onExit();
            }
        });
        showImage();
    }

    @Override
    public void dismiss(){
        if(imageLoader!=null){
            imageLoader.releaseBitmapCache();
            imageLoader = null;
        }
        ad.dismiss();
    }

    public void setExitListener(ISDKExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public void showImage(){
        try{
            // Without SDK config there is no image URL or link, so the image view stays as the
            // layout defines it.
            if(SdkManager.getInstance().getSdkConfig()==null) {
                Log.d("XSDK","show image failed. sdkConfig is null.");
                return;
            }
            if(imageLoader == null){
                // Created on first use and reused; dismiss() releases and clears it, so a later
                // call builds a new one.
                imageLoader = new AsyncImageLoader(getContext(),new Handler());
            }

            String url = SdkManager.getInstance().getSdkConfig().getExitImgUrl();
            final String goUrl = SdkManager.getInstance().getSdkConfig().getExitUrl();
            if(!TextUtils.isEmpty(url)){
                // The URL is stored as the view's tag before loadBitmap, which is given only the
                // view.
                imgView.setTag(url);
                imageLoader.loadBitmap(imgView);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap opens the configured exit URL through ACTION_VIEW; with an empty
                        // link the tap does nothing.
                        if(!TextUtils.isEmpty(goUrl)){
                            Uri uri = Uri.parse(goUrl);
                            Intent it = new Intent(Intent.ACTION_VIEW,uri);
                            context.startActivity(it);
                        }
                    }
                });
            }
        }catch(Exception e){
            // Errors here are printed and ignored, so the prompt still works without its image.
            e.printStackTrace();
        }
    }
}

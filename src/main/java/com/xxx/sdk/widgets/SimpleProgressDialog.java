/*
 * Shows a bare ProgressBar in a titled-less dialog; both constructors run init, and since it is
 * not cancelable only the caller's dismiss closes it.
 */
package com.xxx.sdk.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner that blocks the screen while a request runs.
 */
public class SimpleProgressDialog extends Dialog {

    public SimpleProgressDialog(Context context) {
        super(context);
        init(context);
    }

    public SimpleProgressDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        // Requested before setContentView, as window features cannot be added after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}

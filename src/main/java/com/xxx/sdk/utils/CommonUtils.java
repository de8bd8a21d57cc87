package com.xxx.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.xxx.sdk.core.log.Log;

import java.io.File;
import java.io.FileOutputStream;

public class CommonUtils {

    /**
     * Saves a PNG of the activity's screen in its pictures folder, so that the player keeps the
     * quick-start account shown on it. Returns the file, or null when it could not be made.
     */
    public static File shotScreen(Activity activity) {
        try {
            View view = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file = new File(dir, "x_account_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file;
        } catch (Exception e) {
            Log.e("XSDK", "shot screen failed", e);
            return null;
        }
    }
}

/*
 * Static helpers around the package manager, the activity manager and asset files: copying an
 * asset to disk, finding whether a package is installed and at which version code, telling whether
 * this app is on top or in the background, and setting image alpha where the platform supports it.
 * The methods share no state. isApkSameVersionInstalled builds on isApkInstalled and
 * getVersionCode, and isSelfTop builds on getTopActivityPackName. copyApkFromAssets closes its
 * streams through AsyncImageLoader.closeStream.
 */
package com.xxx.sdk.core.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class ApkHelper {


	/**
	 * Writes the asset into targetPath under the asset's own name and creates missing directories
	 * first. FileOutputStream truncates an existing file, so an older copy is replaced. Any
	 * exception, such as a missing asset, is printed and the method returns false.
	 */
	public static boolean copyApkFromAssets(Context context, String assetName, String targetPath) {
		InputStream in = null;
		FileOutputStream fout = null;
		try {
			File dir = new File(targetPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(targetPath, assetName);
			if (!file.exists()) {
				file.createNewFile();
			}

			in = context.getAssets().open(assetName);

			fout = new FileOutputStream(file);
			byte[] bytes = new byte[1024];
			int i = 0;
			// Copies in 1024-byte chunks until read reports the end of the stream with -1.
			while ((i = in.read(bytes)) > 0) {
				fout.write(bytes, 0, i);
			}
			fout.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			AsyncImageLoader.closeStream(in, fout);
		}
	}

	/**
	 * Asks for only the single most recent task, and returns null when that list is null or empty.
	 */
	static public  String getTopActivityPackName(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if(taskInfo != null && !taskInfo.isEmpty()){
				return taskInfo.get(0).topActivity.getPackageName();
		}else return null;
	}

    /**
     * 0 stands both for an empty name and for a package the package manager does not know.
     */
    public static int getVersionCode(Context context, String packageName) {
        if(TextUtils.isEmpty(packageName)) {
            return 0;
        }
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            if(pi != null) {
                return pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        if(TextUtils.isEmpty(packageName))
            return false;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
            if(info != null)
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * True only when the package is installed and its version code is at least the given one. With
     * versionCode 5, an installed 7 gives true and an installed 4 gives false. A versionCode of 0
     * or below always gives false.
     */
    public static boolean isApkSameVersionInstalled(Context context, String packageName, int versionCode) {
        if(isApkInstalled(context, packageName) && versionCode > 0) {
            return versionCode <= getVersionCode(context, packageName);
        }
        return false;
    }


    @Deprecated
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if(appProcesses == null)
            return false;
        // Only the process whose name equals this app's package name is checked, and the first
        // such match decides. If there is no match, the result is false.
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if(appProcess.processName.equals(context.getPackageName())) {
                if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("ApkHelper","backgroud:" + appProcess.processName);
                    return true;
                } else {
                    Log.i("ApkHelper","foreground:" + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    public static boolean isSelfTop(Context context) {
        String topPackName = getTopActivityPackName(context);
        if(TextUtils.isEmpty(topPackName))
            return false;
        return topPackName.equals(context.getPackageName());
    }


    /**
     * Below Jelly Bean nothing is set, yet the result is still true; false comes only from a null
     * button.
     */
    @SuppressLint("NewApi")
    public static boolean setImageAlpha(ImageButton imageBtn, int alpha) {
        if(imageBtn == null)
            return false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	imageBtn.setImageAlpha(alpha);
        }
        return true;
    }
}

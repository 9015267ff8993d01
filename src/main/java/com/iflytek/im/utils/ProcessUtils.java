/*
 * Reports whether the app is in the foreground by scanning running processes for one with
 * importance 100 whose process name equals the package name. A null process list gives false, and
 * a process whose name has a suffix such as ":remote" never matches.
 */
package com.iflytek.im.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
	
	public static boolean isAppOnForeground(Context context) {
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getPackageName();
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null)
	        return false;
	    final int FOREGROUND = 100;
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.importance == FOREGROUND) {
	        	if(appProcess.processName.equals(packageName)){
	        	
	            return true;
	        	}
	        }
	    }
	    return false;
	}
}

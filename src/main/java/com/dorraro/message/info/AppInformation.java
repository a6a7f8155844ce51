/*
 * Walks the running app processes and reports whether a process with the given name is at
 * foreground importance.
 */
package com.dorraro.message.info;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

/**
 * Tells whether a package's process is the one the user sees (importance foreground).
 */
public class AppInformation {
	private Context context;

	public AppInformation(Context context) {
		this.context = context;
	}

	public boolean isAppRunningOnForeground(String packageName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list is treated as not running in the foreground.
		if (appProcesses == null) {
			return false;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// Matches the process name, which equals the package name only for an app's main
			// process; a process named "pkg:remote" never matches.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}

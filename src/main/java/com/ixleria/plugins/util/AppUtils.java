package com.ixleria.plugins.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppUtils {

	// Whether the package is installed on this device.
	public static boolean checkApkExist(Context context, String packageName){
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// Starts the package's launch activity, if it has one.
	public static void startAPP(Context context, String packageName){
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
			context.startActivity(intent);
	}
}

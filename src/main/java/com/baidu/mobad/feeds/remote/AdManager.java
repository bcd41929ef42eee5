/*
 * Holds the app id and secret that every ad request sends, and answers the device checks a request
 * relies on: whether a network is connected, whether both network permissions are granted, whether
 * external storage is mounted for downloads and whether a package is installed. The fields are
 * static, so the values set last apply to every later fetch in the process.
 */
package com.baidu.mobad.feeds.remote;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * The app's credentials and what the device allows.
 */
final class AdManager {

	/**
	 * Empty until set; AdRequest.fetch sends whatever these hold at the moment it is called.
	 */
	static String appId = "";
	static String appSec = "";

	static void setAppId(String id) {
		appId = id;
	}

	static void setAppSec(String sec) {
		appSec = sec;
	}

	static boolean networkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no active network, which counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * @throws SecurityException when INTERNET or ACCESS_NETWORK_STATE is not granted
	 */
	static void checkPermissions(Context ctx) {
		for (String p : new String[] { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE }) {
			if (ctx.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				throw new SecurityException("Permission not granted: " + p);
			}
		}
	}

	/**
	 * A download can be saved only on mounted external storage.
	 */
	static boolean supportDL(Context ctx) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	static boolean isInstalled(Context ctx, String pkg) {
		try {
			// Flags 0 asks for no extra details; only whether the lookup succeeds matters.
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

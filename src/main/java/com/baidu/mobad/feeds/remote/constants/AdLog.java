package com.baidu.mobad.feeds.remote.constants;

import android.util.Log;

/**
 * The SDK's log under one tag: a debug, b warning, c error, d info.
 */
public final class AdLog {
	private final static String TAG = "FeedsRemote";

	public static void a(String msg) {
		Log.d(TAG, msg);
	}

	public static void a(Throwable t) {
		Log.d(TAG, "", t);
	}

	public static void a(String msg, Throwable t) {
		Log.d(TAG, msg, t);
	}

	public static void b(String msg) {
		Log.w(TAG, msg);
	}

	public static void b(Throwable t) {
		Log.w(TAG, t);
	}

	public static void c(String msg) {
		Log.e(TAG, msg);
	}

	public static void d(String msg) {
		Log.i(TAG, msg);
	}
}

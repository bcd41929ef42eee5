/*
 * Sends SDK log output through android.util.Log under the fixed tag FeedsRemote, at debug, info,
 * warning and error levels, with or without a Throwable.
 */
package com.baidu.mobad.feeds.remote.constants;

import android.util.Log;

/**
 * The SDK's log under one tag.
 */
public final class AdLog {
	private final static String TAG = "FeedsRemote";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(Throwable t) {
		// The empty message leaves the Throwable's stack trace to carry the entry.
		Log.d(TAG, "", t);
	}

	public static void d(String msg, Throwable t) {
		Log.d(TAG, msg, t);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void w(Throwable t) {
		Log.w(TAG, t);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}

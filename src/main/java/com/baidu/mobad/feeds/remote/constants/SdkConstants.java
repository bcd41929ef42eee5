/*
 * Holds shared request values; the non-final static fields can be changed at run time by any code.
 */
package com.baidu.mobad.feeds.remote.constants;

import java.util.HashMap;
import java.util.Map;

public final class SdkConstants {
	public final static Object VERSION = "3.90";
	public final static Object PLATFORM = "android";
	public final static Object LUNPAN_CHANNEL = "androidlunpan";
	public final static Object INTER_CHANNEL = "androidinter";
	public final static Object INTIN_CHANNEL = "androidintin";
	public final static Object LITE_CHANNEL = "androidlite";
	/**
	 * The ad count loadNativeAd uses when no count from 1 to 30 is given.
	 */
	public static int DEFAULT_AD_COUNT = 5;
	public static int PRODUCT_ID = 3468;
	/**
	 * Where ads are requested; by default the stand-in of stubs/ on this machine.
	 */
	public static String AD_SERVER = "http://localhost:8360/ad";
	public final static Map<Integer, String> CACHE = new HashMap<Integer, String>();
	public static int COUNTER = 0;
}

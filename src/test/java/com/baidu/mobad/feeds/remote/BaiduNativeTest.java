/*
 * Drives the request path end to end under Robolectric against a local HttpServer that answers /ad
 * with adBody and adStatus, /imp and /lp with 200, and /apk paths with the APK text, failing the
 * first apkFailures of them with 500. Every requested URI is recorded in seen, and both callbacks
 * append to messages, so tests check queries, message order and each message's method and data.
 * Most tests use load, which runs the request synchronously; the rest poll with await while idling
 * the main looper.
 */
package com.baidu.mobad.feeds.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.baidu.mobad.feeds.remote.constants.SdkConstants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaiduNativeTest {

	/**
	 * Body of every response except /ad; its length ends the download waits and assertSaved
	 * compares the saved file with it.
	 */
	static final String APK = "apk bytes";

	HttpServer server;
	String base;
	/**
	 * volatile because the server's handler thread reads these while the test thread changes them.
	 */
	volatile String adBody;
	volatile int adStatus = 200;
	/**
	 * Decremented by the handler on each /apk request; while it was above zero the request gets
	 * 500. Example: 1 makes the first APK request fail and the second succeed.
	 */
	volatile int apkFailures;
	/**
	 * CopyOnWriteArrayList because the server thread appends while the test thread reads.
	 */
	final List<String> seen = new CopyOnWriteArrayList<>();
	final List<Message> messages = new ArrayList<>();
	/**
	 * Returning add's result, always true here, marks every message as handled.
	 */
	final Handler.Callback callback = messages::add;
	Activity activity;
	View view;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			seen.add(ex.getRequestURI().toString());
			// /ad gets adStatus; an /apk path gets 500 while apkFailures was positive before its
			// decrement; every other path gets 200.
			int status = path.equals("/ad") ? adStatus : path.startsWith("/apk") && apkFailures-- > 0 ? 500 : 200;
			byte[] body = (path.equals("/ad") ? adBody : APK).getBytes();
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		// AD_SERVER is static, so each setUp points it at the new server's port.
		SdkConstants.AD_SERVER = base + "/ad";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new View(activity);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		// Mounted storage lets DL ads through; requestCarriesCountKeywordsAndChannels unmounts it
		// to see DL leave the channels.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BaiduNative.setAppSid(activity, "sid");
		// One LP ad then one DL ad for com.dl, so loaded(0).get(1) is the download ad.
		adBody = ads(ad("LP", null), ad("DL", "com.dl"));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * A null pk is written as the JSON string "null" rather than left out; DL urls point at
	 * /apk/<pk>, all others at /lp, and imp always at /imp.
	 */
	String ad(String type, String pk) {
		return "{\"type\":\"" + type + "\",\"title\":\"t\",\"pk\":\"" + pk + "\",\"imp\":\"" + base + "/imp\",\"url\":\""
				+ base + (type.equals("DL") ? "/apk/" + pk : "/lp") + "\"}";
	}

	static String ads(String... ads) {
		// With no arguments this gives an empty "ad" array.
		return "{\"ad\":[" + String.join(",", ads) + "]}";
	}

	/**
	 * Polls up to 100 times 50 ms apart, idling the main looper each round so posted messages get
	 * delivered; after about five seconds it returns quietly and the next assertion reports what
	 * is missing.
	 */
	void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Runs makeRequest's runnable on this thread, so the result is delivered before it returns.
	 */
	BaiduNative load(String kw) {
		BaiduNative baiduNative = new BaiduNative(activity, "p", callback);
		baiduNative.setNativeEventListener(callback);
		new MakeRequestRunnable(baiduNative, kw).run();
		return baiduNative;
	}

	String method(int i) {
		// Each message's data Bundle names its callback under "method", such as onNativeLoad,
		// onNativeFail, onImpressionSended or onClicked.
		return messages.get(i).getData().getString("method");
	}

	@SuppressWarnings("unchecked")
	List<NativeResponse> loaded(int i) {
		// The load message carries the ad list in obj.
		return (List<NativeResponse>) messages.get(i).obj;
	}

	void assertLoadFailed() {
		assertEquals(1, messages.size());
		assertEquals("onNativeFail", method(0));
		// Removing the checked message empties the list, so a loop can assert each failure at
		// index 0.
		assertEquals(NativeErrorCode.LOAD_AD_FAILED.ordinal(), messages.remove(0).getData().getInt("p_reason"));
	}

	@Test
	public void loadsAds() throws Exception {
		// makeRequest is asynchronous, so the test waits for the first message.
		new BaiduNative(activity, "p", callback).makeRequest("shoes");
		await(() -> !messages.isEmpty());
		assertEquals("onNativeLoad", method(0));
		assertEquals(2, loaded(0).size());
		// p_jsonInfo holds the server's whole answer as text; index 1 is setUp's DL ad.
		JSONObject json = new JSONObject(messages.get(0).getData().getString("p_jsonInfo"));
		assertEquals("com.dl", json.getJSONArray("ad").getJSONObject(1).getString("pk"));
	}

	@Test
	public void requestCarriesCountKeywordsAndChannels() {
		load("a b&c");
		String query = seen.get(0);
		// Expects adCount=5 from the default count, "a b&c" encoded as a+b%26c and appId from
		// setAppSid; the trailing & shows each is followed by more pairs.
		assertTrue(query, query.contains("adCount=5&") && query.contains("keywords=a+b%26c&"));
		assertTrue(query, query.contains("channels=DL%2CLP&") && query.contains("appId=sid&"));
		// With storage unmounted the second request asks for LP only.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		load("x");
		assertTrue(seen.get(1), seen.get(1).contains("channels=LP&"));
	}

	@Test
	public void filtersInstalledAndPackagelessDownloads() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.installed";
		shadowOf(activity.getPackageManager()).installPackage(installed);
		// Of four ads, the installed package's DL ad and the one with pk "null" are expected gone,
		// leaving com.new then LP in server order.
		adBody = ads(ad("DL", "com.installed"), ad("DL", null), ad("DL", "com.new"), ad("LP", null));
		load("k");
		List<NativeResponse> ads = loaded(0);
		assertEquals(2, ads.size());
		assertEquals("com.new", ads.get(0).toJson().optString("pk"));
		assertEquals("LP", ads.get(1).toJson().optString("type"));
	}

	@Test
	public void failsWhenNoUsableAdComes() {
		// A DL ad without package, an LP lacking url and imp, an empty list and a non-JSON body
		// each yield one LOAD_AD_FAILED; a 500 answer follows.
		for (String body : new String[] { ads(ad("DL", null)), ads("{\"type\":\"LP\"}"), ads(), "no json" }) {
			adBody = body;
			load("k");
			assertLoadFailed();
		}
		adStatus = 500;
		load("k");
		assertLoadFailed();
	}

	@Test
	public void missingPermissionSendsNothingAndNoNetworkFails() {
		// Without ACCESS_NETWORK_STATE a request is expected to send nothing and deliver no
		// message, not even a failure.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		load("k");
		assertTrue(messages.isEmpty() && seen.isEmpty());
		// Clearing the active network then yields exactly one LOAD_AD_FAILED message.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		load("k");
		assertLoadFailed();
	}

	@Test
	public void destroyStopsDelivery() throws Exception {
		BaiduNative baiduNative = load("k");
		NativeResponse ad = loaded(0).get(0);
		// After destroy, a new run, an impression and a click are expected to add no message,
		// though the impression URL is still requested.
		baiduNative.destroy();
		new MakeRequestRunnable(baiduNative, "k").run();
		ad.recordImpression(view);
		ad.handleClick(view);
		await(() -> seen.contains("/imp"));
		// The extra sleep and idle give any late callback time to arrive before the count.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, messages.size());
	}

	@Test
	public void eventsReachTheEventCallback() throws Exception {
		BaiduNative baiduNative = new BaiduNative(activity, "p", callback);
		baiduNative.setNativeEventListener(callback);
		baiduNative.makeRequest("k");
		await(() -> !messages.isEmpty());
		// Index 0 is the LP ad, so the click starts an activity rather than a download.
		NativeResponse lp = loaded(0).get(0);
		lp.recordImpression(view);
		await(() -> messages.size() > 1);
		assertTrue(seen.contains("/imp"));
		assertEquals("onImpressionSended", method(1));
		lp.handleClick(view);
		// The shadow records startActivity, so the Intent can be checked without anything opening.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(base + "/lp", intent.getDataString());
		assertEquals("onClicked", method(2));
	}

	@Test
	public void confirmedDownloadWaitsForOk() throws Exception {
		// format is called directly to get confirmDownloading true, which RequestParameters never
		// returns, with the loaded instance's listener.
		NativeResponse dl = NativeResponseImpl.format(activity, ad("DL", "com.confirm"), true,
				load("k").eventListener);
		dl.handleClick(view);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// onClicked has already arrived while the dialog is open, and no /apk request has been
		// made yet.
		assertEquals("onClicked", method(1));
		assertTrue(seen.toString(), seen.stream().noneMatch(u -> u.startsWith("/apk")));
		// Pressing OK enqueues and starts the download.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertSaved("com.confirm");
	}

	@Test
	public void failedDownloadIsFetchedByTheNextBaiduNative() throws Exception {
		// The first /apk request answers 500, which leaves the URL queued.
		apkFailures = 1;
		load("k");
		loaded(0).get(1).handleClick(view);
		await(() -> {
			// Each poll constructs a new instance with the activity; the test expects that to
			// restart queued downloads, so the retry saves the file.
			new BaiduNative(activity, callback);
			return apk("com.dl").length() == APK.length();
		});
		assertSaved("com.dl");
		// Exactly two APK requests: the failed one and the retry.
		assertEquals(2, seen.stream().filter(u -> u.startsWith("/apk")).count());
	}

	File apk(String pk) {
		// Same path rule as DownloaderManager.download: the external Downloads folder, package
		// name plus .apk.
		return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), pk + ".apk");
	}

	void assertSaved(String pk) throws Exception {
		// The file is written on another thread, so the full length is awaited before the contents
		// are compared.
		await(() -> apk(pk).length() == APK.length());
		assertEquals(APK, new String(Files.readAllBytes(apk(pk).toPath())));
	}
}

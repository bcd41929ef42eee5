/*
 * Wraps one parsed ad and acts on it: recordImpression requests the impression URL on a new thread
 * and then tells the listener, and handleClick either starts a VIEW activity for a landing page or
 * queues the APK with DownloaderManager and starts it, optionally behind an OK/Cancel dialog. The
 * JSON object is parsed once in the constructor and toJson hands back that same object.
 */
package com.baidu.mobad.feeds.remote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.mobad.feeds.remote.BaiduNative.BaiduNativeEventListener;
import com.baidu.mobad.feeds.remote.constants.AdLog;
import com.baidu.mobad.feeds.remote.download.DownloaderManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of the server's "ad" array: its "type", DL (an app to download, package "pk") or LP (a
 * landing page), its "url", its impression URL "imp" and its "title".
 */
class NativeResponseImpl implements NativeResponse {

	private final JSONObject ad;
	private final String type;
	private final String url;
	private final String impressionUrl;
	private final boolean confirmDownloading;
	private final BaiduNativeEventListener listener;

	/**
	 * getString throws JSONException when a key is missing, so an ad lacking type, url or imp
	 * never becomes an instance; title and pk stay optional.
	 */
	private NativeResponseImpl(String adJson, boolean confirmDownloading, BaiduNativeEventListener listener)
			throws JSONException {
		this.ad = new JSONObject(adJson);
		this.type = ad.getString("type");
		this.url = ad.getString("url");
		this.impressionUrl = ad.getString("imp");
		this.confirmDownloading = confirmDownloading;
		this.listener = listener;
	}

	/**
	 * @throws JSONException
	 *             when the ad is no JSON object or lacks its type, url or impression URL
	 */
	static NativeResponseImpl format(Context ctx, String adJson, boolean confirmDownloading,
			BaiduNativeEventListener listener) throws JSONException {
		return new NativeResponseImpl(adJson, confirmDownloading, listener);
	}

	String getAppPackage() {
		// The null fallback means this returns null only when pk is absent.
		return ad.optString("pk", null);
	}

	boolean isDownloadApp() {
		// Only the exact text DL counts; every other type, LP or not, is handled as a landing
		// page.
		return "DL".equals(type);
	}

	@Override
	public JSONObject toJson() {
		return ad;
	}

	/**
	 * Sends the impression URL off the UI thread, then tells the listener.
	 */
	@Override
	public void recordImpression(View view) {
		new Thread(() -> {
			try {
				// The response body is ignored; the listener hears only of an impression that got
				// a 200.
				AdRequest.get(impressionUrl);
				listener.onImpressionSended();
			} catch (Exception e) {
				// Failures are only logged, so the listener never learns of a failed impression.
				AdLog.w(e);
			}
		}).start();
	}

	/**
	 * Opens a landing page, or downloads the app, after an OK when confirmDownloading is set.
	 */
	@Override
	public void handleClick(View view) {
		Context ctx = view.getContext();
		if (!isDownloadApp()) {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else if (confirmDownloading) {
			// The download starts only from the OK button's listener; Cancel just closes the
			// dialog.
			new AlertDialog.Builder(ctx).setTitle(ad.optString("title"))
					.setPositiveButton(android.R.string.ok, (dialog, which) -> download(ctx))
					.setNegativeButton(android.R.string.cancel, null).show();
		} else {
			download(ctx);
		}
		// onClicked fires at once in every branch, even while the dialog still waits for OK.
		listener.onClicked();
	}

	private void download(Context ctx) {
		// Enqueue must come first, because startDownload only starts URLs already queued; it also
		// retries any earlier failed ones.
		DownloaderManager.enqueue(url, getAppPackage());
		DownloaderManager.startDownload(ctx);
	}
}

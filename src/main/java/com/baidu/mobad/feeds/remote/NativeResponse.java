package com.baidu.mobad.feeds.remote;

import android.view.View;

import org.json.JSONObject;

/**
 * One ad handed to onNativeLoad.
 */
public interface NativeResponse {

	/**
	 * @return the ad as the server sent it
	 */
	public abstract JSONObject toJson();

	/**
	 * Sends the impression once the ad is shown.
	 */
	public abstract void recordImpression(View view);

	/**
	 * Opens the landing page, or downloads the app of a download ad.
	 */
	public abstract void handleClick(View view);
}

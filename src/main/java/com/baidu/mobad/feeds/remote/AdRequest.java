/*
 * Collects one ad request's query parameters in insertion order, URL-encoding every value except
 * the keywords, then builds a GET URL on SdkConstants.AD_SERVER and returns the answer as UTF-8
 * text. fetch adds appId and appSec from AdManager last, and get is the shared blocking HTTP
 * helper that impressions and APK downloads also use.
 */
package com.baidu.mobad.feeds.remote;

import android.content.Context;

import com.baidu.mobad.feeds.remote.constants.SdkConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One ad request: each field that is set goes to the ad server as a query parameter.
 */
public class AdRequest {

	/**
	 * LinkedHashMap keeps the order of first insertion; setting a name again replaces its value in
	 * place, so a second fetch keeps appId and appSec where they first went.
	 */
	private final Map<String, String> query = new LinkedHashMap<String, String>();

	private void set(String name, Object value) {
		// Form encoding: "DL,LP" becomes DL%2CLP and a space becomes +; String.valueOf turns a
		// null value into the text null, which is then sent.
		query.put(name, URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
	}

	void setExtra(String extra) {
		set("extra", extra);
	}

	void setPageIndex(int pageIndex) {
		set("pageIndex", pageIndex);
	}

	void setPlacementId(String placementId) {
		set("placementId", placementId);
	}

	void setSource(int source) {
		set("source", source);
	}

	void setFormat(int format) {
		set("format", format);
	}

	void setAdCount(int adCount) {
		set("adCount", adCount);
	}

	void setScene(String scene) {
		set("scene", scene);
	}

	void setWidth(int width) {
		set("width", width);
	}

	void setHeight(int height) {
		set("height", height);
	}

	void setAssets(int assets) {
		set("assets", assets);
	}

	/**
	 * Extras share the same names as the fixed parameters, so an extra named appId or appSec is
	 * replaced when fetch sets those.
	 */
	void setExtras(Map<String, String> extras) {
		for (Map.Entry<String, String> e : extras.entrySet()) {
			set(e.getKey(), e.getValue());
		}
	}

	void setChannels(String channels) {
		set("channels", channels);
	}

	/**
	 * @param keywords
	 *            already URL-encoded
	 */
	void setKeywords(String keywords) {
		// Stored as given; encoding it again would turn each % into %25.
		query.put("keywords", keywords);
	}

	/**
	 * Blocking GET of the ads for this request, with the app id and secret.
	 */
	String fetch(Context ctx) throws IOException {
		set("appId", AdManager.appId);
		set("appSec", AdManager.appSec);
		// Example: with adCount 5 then keywords k set, the URL reads
		// AD_SERVER?adCount=5&keywords=k&…&appId=…&appSec=…, the first pair taking ? and every
		// later one &.
		StringBuilder url = new StringBuilder(SdkConstants.AD_SERVER);
		char sep = '?';
		for (Map.Entry<String, String> e : query.entrySet()) {
			url.append(sep).append(e.getKey()).append('=').append(e.getValue());
			sep = '&';
		}
		return new String(get(url.toString()), StandardCharsets.UTF_8);
	}

	/**
	 * Blocking GET.
	 * 
	 * @throws IOException on an answer other than 200
	 */
	public static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200, other 2xx codes included, becomes an IOException, so
			// callers treat it like a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			return conn.getInputStream().readAllBytes();
		} finally {
			// Runs on success and failure alike, after the body has been read.
			conn.disconnect();
		}
	}
}

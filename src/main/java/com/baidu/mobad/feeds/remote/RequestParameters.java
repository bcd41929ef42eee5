/*
 * Carries the keywords of one makeRequest and fixed defaults for everything else: the default ad
 * count, no download confirmation, every asset bit, no picture size, both ad kinds and no extras.
 */
package com.baidu.mobad.feeds.remote;

import com.baidu.mobad.feeds.remote.constants.SdkConstants;

import java.util.Collections;
import java.util.Map;

/**
 * What makeRequest asks for: its keywords, and the defaults for everything else.
 */
class RequestParameters {

	private final String keywords;

	RequestParameters(String keywords) {
		this.keywords = keywords;
	}

	String getKeywords() {
		return keywords;
	}

	int getAdCount() {
		return SdkConstants.DEFAULT_AD_COUNT;
	}

	boolean isConfirmDownloading() {
		return false;
	}

	/**
	 * All NativeAdAsset bits.
	 */
	int getDesiredAssets() {
		// 15 is 1|2|4|8, the ICON, TITLE, DESCRIPTION and MAIN_IMAGE values together.
		return 15;
	}

	int getPicWidth() {
		return 0;
	}

	int getPicHeight() {
		return 0;
	}

	/**
	 * 1 landing pages only, 2 downloads only, anything else both.
	 */
	int getAdsType() {
		return 3;
	}

	Map<String, String> getExtras() {
		return Collections.emptyMap();
	}

	enum NativeAdAsset {
		/**
		 * Each value is its own power of two, so any set of assets ORs into one int.
		 */
		ICON(1), TITLE(2), DESCRIPTION(4), MAIN_IMAGE(8);

		private final int value;

		NativeAdAsset(int value) {
			this.value = value;
		}

		int getValue() {
			return value;
		}
	}
}

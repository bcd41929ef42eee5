/*
 * Background body of makeRequest: it checks the Activity, network and permissions, then calls
 * loadNativeAd with parameters built from the keywords.
 */
package com.baidu.mobad.feeds.remote;

import android.content.Context;

import com.baidu.mobad.feeds.remote.constants.AdLog;

class MakeRequestRunnable implements Runnable {

	final BaiduNative owner;
	final String keywords;
	
	MakeRequestRunnable(BaiduNative owner, String keywords) {
		this.owner = owner;
		this.keywords = keywords;
	}
	
	@Override
	public void run() {
		try {			
			// A missing Activity reports CONFIG_ERROR, but onNativeFail then returns early for the
			// same reason, so no callback fires.
			Context context = this.owner.getContext();
			if (null == context) {
				AdLog.e("Context cannot be null");
				this.owner.networkListener.onNativeFail(NativeErrorCode.CONFIG_ERROR);
				return;
			}
			if (!AdManager.networkAvailable(context)) {
				this.owner.networkListener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
				return;
			}
			
			/* 权限校验 */
			AdManager.checkPermissions(context);

			this.owner.loadNativeAd(new RequestParameters(keywords));
			
		} catch (Exception e) {
			AdLog.w(e);
		}
	}

}

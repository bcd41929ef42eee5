/*
 * Receives results from loadNativeAd and MakeRequestRunnable on a background thread and re-posts
 * them to the owner's Activity UI thread as NativeFailRunnable or NativeLoadRunnable. With no
 * Activity, the result is logged and lost.
 */
package com.baidu.mobad.feeds.remote;

import com.baidu.mobad.feeds.remote.constants.AdLog;

import java.util.List;

class NativeNetworkListenerImpl implements BaiduNative.BaiduNativeNetworkListener {
	
	final BaiduNative owner;
	
	NativeNetworkListenerImpl(BaiduNative owner) {
		this.owner = owner;
	}

	@Override
	public void onNativeFail(NativeErrorCode errCode) {
		if (this.owner.activity == null) {
			AdLog.e("NETWORK_LISTENER.onNativeFail: Activity is null!");
			return;
		}
		
		this.owner.activity.runOnUiThread(new NativeFailRunnable(this, errCode));
	}

	@Override
	public void onNativeLoad(List<NativeResponse> nativeResponseList) {
		if (this.owner.activity == null) {
			AdLog.e("NETWORK_LISTENER.onNativeLoad: Activity is null!");
			return;
		}
		
		this.owner.activity.runOnUiThread(new NativeLoadRunnable(this, nativeResponseList));
	}

}

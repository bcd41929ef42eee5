/*
 * Passed to every parsed ad as its event listener. Each event is posted to the owner's Activity UI
 * thread as a ClickRunnable or ImpressionRunnable, and is logged and dropped when the Activity is
 * null.
 */
package com.baidu.mobad.feeds.remote;

import com.baidu.mobad.feeds.remote.constants.AdLog;

class NativeEventListenerImpl implements BaiduNative.BaiduNativeEventListener {

	final BaiduNative owner;
	
	NativeEventListenerImpl(BaiduNative owner) {
		this.owner = owner;
	}
	@Override
	public void onClicked() {
		if (this.owner.activity == null) {
			AdLog.e("EVENT_LISTENER.onClicked: Activity is null!");
			return;
		}
		
		this.owner.activity.runOnUiThread(new ClickRunnable(this));
		
	}

	@Override
	public void onImpressionSended() {
		if (this.owner.activity == null) {
			AdLog.e("EVENT_LISTENER.onImpressionSended: Activity is null!");
			return;
		}
		
		this.owner.activity.runOnUiThread(new ImpressionRunnable(this));
	}

}

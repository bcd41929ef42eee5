/*
 * Runs on the UI thread to report an impression to eventCallback as a Message with method
 * onImpressionSended, skipping delivery when destroy has left the callback null.
 */
package com.baidu.mobad.feeds.remote;

import android.os.Bundle;
import android.os.Message;

class ImpressionRunnable implements Runnable {

	final NativeEventListenerImpl listener;
	
	ImpressionRunnable(NativeEventListenerImpl listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		if (this.listener.owner.eventCallback == null) {
			return;
		}
		Message m = new Message();
		Bundle d = new Bundle();
		d.putString("method", "onImpressionSended");
		m.setData(d);
		this.listener.owner.eventCallback.handleMessage(m);
	}

}

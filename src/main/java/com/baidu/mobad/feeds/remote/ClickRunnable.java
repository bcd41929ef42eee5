/*
 * Runs on the UI thread to tell eventCallback of a click through a Message whose data holds method
 * onClicked, doing nothing once destroy has cleared the callback.
 */
package com.baidu.mobad.feeds.remote;

import android.os.Bundle;
import android.os.Message;

class ClickRunnable implements Runnable {

	final NativeEventListenerImpl listener;
	
	ClickRunnable(NativeEventListenerImpl listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		if (this.listener.owner.eventCallback == null) {
			return;
		}
		Message m = new Message();
		Bundle d = new Bundle();
		d.putString("method", "onClicked");
		m.setData(d);
		this.listener.owner.eventCallback.handleMessage(m);
	}

}

/*
 * Delivers a failure to networkCallback on the UI thread as a Message with method onNativeFail.
 */
package com.baidu.mobad.feeds.remote;

import android.os.Bundle;
import android.os.Message;

class NativeFailRunnable implements Runnable {
	
	final NativeNetworkListenerImpl listener;
	final NativeErrorCode code;
	
	NativeFailRunnable(NativeNetworkListenerImpl listener, NativeErrorCode code) {
		this.listener = listener;
		this.code = code;
	}

	@Override
	public void run() {
		if (this.listener.owner.networkCallback == null) {
			return;
		}
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("method", "onNativeFail");
		// The reason is the enum ordinal, so reordering NativeErrorCode changes the number
		// receivers see.
		b.putInt("p_reason", this.code.ordinal());
		m.setData(b);
		this.listener.owner.networkCallback.handleMessage(m);
	}

}

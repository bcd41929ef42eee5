/*
 * Delivers loaded ads to networkCallback on the UI thread; the Message carries the list itself in
 * obj and a JSON copy under p_jsonInfo.
 */
package com.baidu.mobad.feeds.remote;

import android.os.Bundle;
import android.os.Message;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.mobad.feeds.remote.constants.AdLog;

class NativeLoadRunnable implements Runnable {

	final List<NativeResponse> list;
	final NativeNetworkListenerImpl listener;
	
	NativeLoadRunnable(NativeNetworkListenerImpl listener, List<NativeResponse> list) {
		this.listener = listener;
		this.list = list;
	}
	
	@Override
	public void run() {
		if (this.listener.owner.networkCallback == null) {
			return;
		}
		
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("method", "onNativeLoad");
		m.obj = this.list;
		// A null or empty list sends {}; otherwise each ad's toJson goes into an "ad" array.
		if (this.list == null || this.list.size() == 0) {
			b.putString("p_jsonInfo", "{}");	
		} else {
			try {
				JSONObject json = new JSONObject();
				JSONArray ads = new JSONArray();
				for (int i = 0; i < this.list.size(); ++i) {
					ads.put(this.list.get(i).toJson());
				}
				json.put("ad", ads);
				b.putString("p_jsonInfo", json.toString());					
			} catch (Exception e) {
				AdLog.d(e);
			}
		}
		m.setData(b);
		this.listener.owner.networkCallback.handleMessage(m);
	}
	
	
}

/*
 * Keeps a process-wide queue of APK URLs with their package names and downloads each one on its
 * own thread through AdRequest.get. enqueue must come before startDownload, which only starts URLs
 * present in the queue at that moment. RUNNING keeps a second thread off a URL already in flight,
 * and a URL leaves the queue only after its file is written.
 */
package com.baidu.mobad.feeds.remote.download;

import android.content.Context;
import android.os.Environment;

import com.baidu.mobad.feeds.remote.AdRequest;
import com.baidu.mobad.feeds.remote.constants.AdLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads the queued APKs into the app's external Downloads folder as <package>.apk. A failed
 * download stays queued and is tried again at the next startDownload.
 */
public final class DownloaderManager {

	/**
	 * APK URL to package name.
	 */
	private final static Map<String, String> QUEUE = new ConcurrentHashMap<String, String>();
	/**
	 * add returns false for a URL already running, which is how startDownload skips it.
	 */
	private final static Set<String> RUNNING = ConcurrentHashMap.newKeySet();

	public static void enqueue(String url, String pkg) {
		QUEUE.put(url, pkg);
	}

	/**
	 * Starts a background download of each queued APK that is not downloading already.
	 */
	public static void startDownload(Context ctx) {
		for (String url : QUEUE.keySet()) {
			if (RUNNING.add(url)) {
				new Thread(() -> download(ctx, url)).start();
			}
		}
	}

	private static void download(Context ctx, String url) {
		try {
			// The package name is read at download time, so a later enqueue of the same URL with
			// another package changes the file name.
			File apk = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), QUEUE.get(url) + ".apk");
			byte[] data = AdRequest.get(url);
			try (OutputStream out = new FileOutputStream(apk)) {
				out.write(data);
			}
			// Removed only after the whole file is written; on any exception the entry stays for
			// the next startDownload.
			QUEUE.remove(url);
			AdLog.i("Downloaded " + apk);
		} catch (Exception e) {
			AdLog.d("Download failed, kept for the next start: " + url, e);
		} finally {
			// Cleared in finally so a failed URL can be started again.
			RUNNING.remove(url);
		}
	}
}

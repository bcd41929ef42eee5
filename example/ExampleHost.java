/*
 * The example host: an app's part, run under Robolectric against the ad server stand-in of stubs/.
 * mvn -q test -Pexample [-Dkw=keywords] [-Dsid=appSid]
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.baidu.mobad.feeds.remote.BaiduNative;
import com.baidu.mobad.feeds.remote.NativeResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric supplies the Android classes and their shadows on the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	/**
	 * Every callback message in arrival order; run reads index 0 as the load result and waits on
	 * the count for later events.
	 */
	final List<Message> messages = new ArrayList<>();

	@Test
	public void run() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both permissions are granted up front; the tests show a request without
		// ACCESS_NETWORK_STATE sends nothing and delivers no message.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		// With storage unmounted the request asks for LP ads only and no APK could be saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The -Dsid value ends up as the appId query parameter of each request.
		BaiduNative.setAppSid(activity, System.getProperty("sid", "example-sid"));
		// One callback serves the load result and the ad events alike, so messages keeps them in
		// one order.
		Handler.Callback print = m -> {
			System.out.println("Message " + m.getData());
			return messages.add(m);
		};
		BaiduNative baiduNative = new BaiduNative(activity, "example", print);
		baiduNative.setNativeEventListener(print);
		baiduNative.makeRequest(System.getProperty("kw", "running shoes"));
		await(() -> messages.size() > 0);
		// A failed load carries no ad list in obj, so the run ends there.
		if (!(messages.get(0).obj instanceof List)) {
			return;
		}
		@SuppressWarnings("unchecked")
		List<NativeResponse> ads = (List<NativeResponse>) messages.get(0).obj;
		View view = new View(activity);
		// The impression goes out on a background thread; the next await waits for its
		// onImpressionSended message.
		ads.get(0).recordImpression(view);
		await(() -> messages.size() > 1);
		String pk = null;
		boolean lpClicked = false;
		// Clicks at most one DL ad, keeping its package for the file name, and one LP ad.
		for (NativeResponse ad : ads) {
			System.out.println("Ad " + ad.toJson());
			String type = ad.toJson().optString("type");
			if (type.equals("DL") && pk == null) {
				pk = ad.toJson().optString("pk");
				ad.handleClick(view);
			} else if (type.equals("LP") && !lpClicked) {
				lpClicked = true;
				ad.handleClick(view);
			}
		}
		// The LP click started an ACTION_VIEW Intent for the ad's url; the shadow returns it
		// instead of opening anything.
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("Started " + started.getAction() + " " + started.getDataString());
		File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), pk + ".apk");
		// The APK is written on a background thread, so its size is polled.
		await(() -> apk.length() > 0);
		System.out.println("Saved " + apk + " (" + apk.length() + " bytes)");
	}

	/**
	 * Polls up to 100 times 50 ms apart, about five seconds, idling the main looper each round so
	 * posted messages get delivered; on timeout it returns without error.
	 */
	void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

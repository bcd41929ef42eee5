/*
 * Requests native feed ads for one Activity and hands the results back through
 * android.os.Handler.Callback objects. makeRequest starts a background thread that runs
 * MakeRequestRunnable, which calls loadNativeAd. loadNativeAd builds an AdRequest from defaults
 * and RequestParameters, fetches and parses the JSON reply, filters the ads, and reports through
 * networkListener. The listener implementations post to the Activity's UI thread and deliver a
 * Message to networkCallback. Click and impression events from each NativeResponseImpl go to
 * eventCallback in the same way. destroy clears both callbacks, after which the runnables drop any
 * pending result.
 */
package com.baidu.mobad.feeds.remote;

import android.app.Activity;
import android.content.Context;
import android.os.Handler.Callback;

import com.baidu.mobad.feeds.remote.constants.AdLog;
import com.baidu.mobad.feeds.remote.constants.SdkConstants;
import com.baidu.mobad.feeds.remote.download.DownloaderManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category 百度原生广告类, 针对Remote模式
 */
public class BaiduNative {

	/**
	 * Set from RequestParameters on each load and passed to every parsed ad, so a later request
	 * overwrites the value of an earlier one.
	 */
	private boolean confirmDownloading = false;
	/**
	 * Bit mask of wanted ad assets, where 15 sets the low four bits; each load with parameters
	 * replaces it.
	 */
	private int desiredAssets = 15;
	
	Callback networkCallback;
	Callback eventCallback;

	private String placement;
	
	BaiduNativeNetworkListener networkListener = new NativeNetworkListenerImpl(this);
	
	Activity activity;

	/**
	 * @param ctx
	 *            原生广告请求需要Activity的上下文环境, 不能为空
	 * @param networkCallback
	 *            接收广告请求结果的回调，不能为空
	 */
	public BaiduNative(Activity ctx, Callback networkCallback) {
		this(ctx, "", networkCallback);
	}

	/**
	 * @param actv
	 *            原生广告请求需要Activity的上下文环境
	 * @param placement
	 *            应用内的广告位ID
	 * @param networkCallback
	 *            接收广告请求结果的回调，不能为空
	 */
	public BaiduNative(Activity actv, String placement, Callback networkCallback) {
		try {
			this.activity = actv;
			// A null placement becomes the empty string, the same value the two-argument
			// constructor passes.
			this.placement = placement == null ? "" : placement;
			this.networkCallback = networkCallback;
			// Returning early skips DownloaderManager.startDownload, so the download manager
			// starts only when both activity and callback are given; an exception inside the try
			// still falls through to it.
			if (null == actv) {
				AdLog.e("Context cannot be null!");
				return;
			}

			if (null == networkCallback) {
				AdLog.e("BaiduNativeNetworkListener cannot be null!!");
				return;
			}

		} catch (Exception e) {
			AdLog.d(e);
		}
		
		DownloaderManager.startDownload(actv);
	}
	
	public void makeRequest(String kw) {
		// Network work stays off the caller's thread, and the result arrives later through
		// networkCallback, not from this method.
		new Thread(new MakeRequestRunnable(this, kw)).start();
	}

	/**
	 * 按请求参数拉取广告，并通过networkListener回调结果
	 */
	void loadNativeAd(RequestParameters parameters) {
		try {
			Context ctx = getContext();
			if (ctx == null) {
				return;
			}
			AdLog.d("BaiduNative.loadNativeAd");
			AdRequest request = new AdRequest();
			request.setExtra("");
			request.setPageIndex(0);
			request.setPlacementId(placement);
			
			request.setSource(0);
			request.setFormat(2);
			// Defaults used when no parameters override them: SdkConstants.DEFAULT_AD_COUNT ads,
			// 600x300 images and the feed scene.
			request.setAdCount(SdkConstants.DEFAULT_AD_COUNT);
			request.setScene("feed");
			request.setWidth(600);
			request.setHeight(300);
			
			boolean isDownloadType = true;
			boolean isLandingPageType = true;
			
			if (null != parameters) {

				// Only counts from 1 to 30 are accepted; for example, 0 or 31 logs a warning and
				// keeps SdkConstants.DEFAULT_AD_COUNT.
				if (parameters.getAdCount() < 1
						|| (parameters.getAdCount() > 30)) {
					AdLog.w("\u8bbe\u7f6eAdCount\u8d85\u9650\uff0c\u5f53\u524d\u8bf7\u6c425\u6761\u5e7f\u544a");
				} else {
					request.setAdCount(parameters.getAdCount());
				}

				this.confirmDownloading = parameters.isConfirmDownloading();
				this.desiredAssets = parameters.getDesiredAssets();
				int picW = parameters.getPicWidth();
				int picH = parameters.getPicHeight();
				
				// Both dimensions must be positive, otherwise the 600x300 default stays.
				if (picW > 0 && picH > 0) {
					request.setWidth(picW);
					request.setHeight(picH);
				}
				
				// Ads type 1 asks only for landing-page ads, 2 only for download ads, and any
				// other value asks for both.
				switch (parameters.getAdsType()) {
				case 1:
					isDownloadType = false;
					isLandingPageType = true;
					break;
				case 2:
					isDownloadType = true;
					isLandingPageType = false;
					break;
				default:
					isDownloadType = true;
					isLandingPageType = true;
					break;
				}

				request.setAssets(this.desiredAssets);
				// When the MAIN_IMAGE bit is clear in the asset mask, the format changes from 2 to
				// 0x22.
				if ((this.desiredAssets & RequestParameters.NativeAdAsset.MAIN_IMAGE.getValue()) == 0) {
					request.setFormat(0x22);
				}

				request.setExtras(parameters.getExtras());
			}

			// Download ads are requested only if AdManager.supportDL allows them; for example, ads
			// type 2 on a device where supportDL is false sets no channel at all.
			boolean mobileSupportDown = isDownloadType;
			if (isDownloadType) {
				mobileSupportDown = AdManager.supportDL(ctx);
			}
			if (isLandingPageType && mobileSupportDown) {
				request.setChannels("DL,LP");
			} else if (isLandingPageType) {
				request.setChannels("LP");
			} else if (mobileSupportDown) {
				request.setChannels("DL");
			}
			// An encoding failure is logged and only drops the keywords; the request is still
			// sent.
			try {
				request.setKeywords(URLEncoder.encode(parameters.getKeywords(), "utf-8"));
			} catch (Exception e) {
				AdLog.d("setGroup", e);
			}

			String responseJson = request.fetch(ctx);
			JSONObject jObj = new JSONObject(responseJson);
			// A reply that is not JSON or has no "ad" array throws, and the outer catch turns that
			// into onNativeFail.
			JSONArray ads = jObj.getJSONArray("ad");

			List<NativeResponse> nativeList = new ArrayList<NativeResponse>();
			if (ads.length() > 0) {
				for (int i = 0; i < ads.length(); i++) {
					try {

						// A single malformed ad is logged and skipped by the inner catch, leaving
						// the other ads in the list.
						NativeResponseImpl nativeNetworkAd = NativeResponseImpl.format(ctx, ads.getJSONObject(i).toString(),
								this.confirmDownloading, this.eventListener);
						String pkName = nativeNetworkAd.getAppPackage();
						boolean isDownloadApp = nativeNetworkAd.isDownloadApp();
						boolean adPkIsAvailable = true;
						// Non-download ads are always kept; a download ad whose package is empty
						// or the text "null" is dropped without checking installation.
						if (isDownloadApp) {
							adPkIsAvailable = false;
							if (pkName != null && !pkName.equals("") && !pkName.equals("null")) {
								adPkIsAvailable = !AdManager.isInstalled(getContext(), pkName);
							}
						}
						// 过滤已安装或包名无效的下载类广告
						if (adPkIsAvailable) {
							nativeList.add(nativeNetworkAd);
						} else {
							AdLog.i("ads-pk(" + pkName + ") is filtered");
						}
					} catch (Exception e) {
						AdLog.d("BaiduNative.loadNativeAd exception", e);
					}
				}
				if (nativeList.size() > 0) {
					networkListener.onNativeLoad(nativeList);
				} else {
					// 广告全部被过滤或解析失败时，上报onNativeFail
					networkListener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
				}
			} else {
				networkListener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
			}
		} catch (Exception e) {
			// Any failure, including a bad reply, is reported as LOAD_AD_FAILED.
			networkListener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
			AdLog.d(e);
		}
	}

	/**
	 * Returns the Activity passed to the constructor; when it is null it calls destroy before
	 * returning null, so callers must check the result.
	 */
	Context getContext() {
		Context ctx = activity;
		if (ctx == null) {
			destroy();
			String msg = "Weak reference to Activity Context in " + BaiduNative.class.getSimpleName() + " became null. "
					+ "This instance of " + BaiduNative.class.getSimpleName()
					+ " is destroyed and No more requests will be processed.";
			AdLog.d(msg);

		}
		return ctx;
	}

	/**
	 * @category API接口：资源释放
	 */
	public void destroy() {
		AdLog.d("Remote.BaiduNative.destroy");
		// Clearing the callbacks makes every pending result runnable return without delivering,
		// while the Activity reference itself is kept.
		this.eventCallback = null;
		this.networkCallback = null;
	}
	
	/**
	 * Receives the onClicked and onImpressionSended messages; with no callback set, those events
	 * are dropped.
	 */
	public void setNativeEventListener(Callback cb) {
		this.eventCallback = cb;
	}
	
	BaiduNativeEventListener eventListener = new NativeEventListenerImpl(this);

    /**
	 * 广告请求结果监听器
	 */
	public interface BaiduNativeNetworkListener {

		/**
		 * @category API接口：请求广告成功的方法回调
		 * @param nativeResponse
		 *            原生广告的实体对象列表
		 */
		public abstract void onNativeLoad(List<NativeResponse> nativeResponse);

		/**
		 * @category API接口：请求广告失败的方法回调
		 * @param errCode
		 *            错误码
		 */
		public abstract void onNativeFail(NativeErrorCode errCode);
	}
	
	public static void setAppSid(Context ctx, String appSid) {
		AdManager.setAppId(appSid);
		AdManager.setAppSec(appSid);
	}
    /**
     * Implemented by NativeEventListenerImpl, which forwards each event to eventCallback on the UI
     * thread.
     */
    public interface BaiduNativeEventListener {
    	
    	public abstract void onClicked();
    	
    	public abstract void onImpressionSended();
    }
}

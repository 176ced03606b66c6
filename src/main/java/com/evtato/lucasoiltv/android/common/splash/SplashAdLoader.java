/*
 * Fetches splash advertisement HTML through Channel.getSplashAds and holds it in a preconfigured
 * WebView, tracking progress with STATE. Callers start the fetch with preloadAdsHtml and ask for
 * the result with getSplashAdsView. While loading, the monitor is queued and called when the
 * response arrives; otherwise it is called at once. The view handed over is null unless the state
 * is LOADED. Before preloadAdsHtml runs, the state is NOT_ENABLED and monitors are answered
 * immediately with a null view.
 */
package com.evtato.lucasoiltv.android.common.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.App;

import java.util.HashSet;
import java.util.Set;

public class SplashAdLoader {
	private final static String TAG = SplashAdLoader.class.getSimpleName();

	public enum STATE {
		NOT_ENABLED,
		LOADING,
		NOT_AVAILABLE,
		LOADED
	}

	public interface SplashAdLoaderMonitor {
		/**
		 * Callback to notify loaded state
		 */
		void preloadingDone(STATE state, WebView adView);
	}

	private STATE state = STATE.NOT_ENABLED;
	private WebView splashAdsView;
	/**
	 * Monitors waiting during LOADING; being a set, a monitor registered twice is notified once.
	 * Entries are never removed, so a later completed load notifies them all again.
	 */
	private Set<SplashAdLoaderMonitor> monitors = new HashSet<SplashAdLoaderMonitor>();

	public void preloadAdsHtml(final Activity ctx) {
		final Display display = ctx.getWindowManager()
				.getDefaultDisplay();
		// Set before the request so that any getSplashAdsView call made before the response queues
		// its monitor instead of getting an early answer.
		state = STATE.LOADING;
		Channel.getSplashAds(ctx, display, new LoadResponseMonitor(ctx));
	}

	private class LoadResponseMonitor implements Channel.OnRemoteResultListener {
		private final Context ctx;

		private LoadResponseMonitor(final Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public void onResult(OmsObj vo, Exception fatal) {
			if (OmsObj.isApiSuccess(vo)) {
				final String html = vo.getString("data");
				// A successful response whose "data" is missing or empty counts as NOT_AVAILABLE,
				// the same as a failed call.
				if (html != null && !html.isEmpty()) {
					state = STATE.LOADED;
					splashAdsView = new WebView(ctx);
					splashAdsView.setBackgroundColor(Color.BLACK);
					splashAdsView.getSettings()
							.setJavaScriptEnabled(true);
					splashAdsView.getSettings()
							.setLoadWithOverviewMode(true);
					splashAdsView.getSettings()
							.setUseWideViewPort(true);
					splashAdsView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// Everything after the first "adurl=" becomes the target, e.g.
							// "...?adurl=target" opens "target". Clearing component and selector
							// lets the system resolve the intent only by action, category and
							// data. Returning true in every case keeps the WebView from navigating
							// itself, so links without adurl do nothing.
							int pos = url.indexOf("adurl=");
							if (pos != -1) {
								String s = url.substring(pos + 6);
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								intent.setComponent(null);
								intent.setSelector(null);
								App.getsCurrentActivity()
										.startActivity(intent);
							}
							return true;
						}
					});
					// A null encoding leaves the WebView's default handling for the data string.
					splashAdsView.loadData(html, "text/html", null);
				} else {
					state = STATE.NOT_AVAILABLE;
					Log.d(TAG, "Splash ads html not present in response");

					splashAdsView = null;
				}
			} else {
				state = STATE.NOT_AVAILABLE;
				splashAdsView = null;
			}

			Log.d(TAG, "Loading is done state = " + state);
			for (SplashAdLoaderMonitor monitor : monitors) {
				monitor.preloadingDone(state, splashAdsView);
			}
		}
	}

	public void getSplashAdsView(SplashAdLoaderMonitor monitor) {
		if (state == STATE.LOADING) {
			monitors.add(monitor);
		} else {
			monitor.preloadingDone(state, splashAdsView);
		}
	}

	public STATE getState() {
		return state;
	}
}

/*
 * Stand-in for IMA's ads loader, the AdsLoader that ImaSdkFactory.createAdsLoader(Context, ImaSdkSettings,
 * AdDisplayContainer) gives (IMA SDK 3.22.0). The real loader runs each ad request in IMA's JavaScript loader,
 * which it fetches from Google's ad servers into a WebView: neither can be had here, so the real one never answers.
 * The app runs on Robolectric, which instruments IMA's api package (robolectric.properties: instrumentedPackages)
 * and binds ImaSdkFactory.createAdsLoader to the shadow below (robolectric.properties: shadows); the rest of the
 * real IMA jar stays.
 *
 * The stand-in serves no ad (no AdsManager, no ad events): like IMA when an ad request can't be served, it answers
 * every request, after it is made and on the main thread, with an AdErrorEvent of type LOAD to the error listeners
 * added at that time.
 */
package com.google.ads.interactivemedia.v3.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

public final class ImaAdsLoader implements AdsLoader {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

    private ImaAdsLoader() {
    }

    @Implements(value = ImaSdkFactory.class, isInAndroidSdk = false)
    public static class ShadowImaSdkFactory {
        @Implementation
        protected AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
            return new ImaAdsLoader();
        }
    }

    @Override
    public void requestAds(final AdsRequest request) {
        final AdError error = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.FAILED_TO_REQUEST_ADS,
                "No ad could be requested for " + request.getAdTagUrl());
        mainHandler.post(() -> {
            AdErrorEvent event = new AdErrorEvent() {
                @Override
                public AdError getError() {
                    return error;
                }

                @Override
                public Object getUserRequestContext() {
                    return request.getUserRequestContext();
                }
            };
            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                listener.onAdError(event);
            }
        });
    }

    @Override
    public void contentComplete() {
        // no ad is served, so there is no post-roll to play
    }

    @Override
    public void addAdsLoadedListener(AdsLoadedListener listener) {
        // no ad is loaded, so no listener hears of one
    }

    @Override
    public void removeAdsLoadedListener(AdsLoadedListener listener) {
    }

    @Override
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    // not called by the app
    @Override
    public ImaSdkSettings getSettings() {
        // The real loader returns the settings it was created with; this stub throws instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public String requestStream(StreamRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void release() {
        // The real loader releases its resources here; this stub throws instead.
        throw new UnsupportedOperationException();
    }
}

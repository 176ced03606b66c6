/*
 * Answers ExoPlayer's two DRM network requests for one clip. Device provisioning goes over
 * HttpURLConnection to the default URL the request carries. The licence comes from the clip
 * itself, which takes the key request bytes and returns the response. A failure in either is
 * rethrown as MediaDrmCallbackException, which ExoPlayer reports as a DRM error.
 */
package com.cisco.infinitevideo.commonlib.drm.widevine;

import android.net.Uri;
import android.util.Log;

import com.cisco.infinitevideo.api.MovieClip;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.UUID;

/**
 * Widevine modular licence requests of ExoPlayer: the key request goes to the backend for the clip,
 * the device provisioning request to the provisioning server the request names
 */
public class WidevineExoplayerDrmCallback implements MediaDrmCallback {
    private static final String TAG = WidevineExoplayerDrmCallback.class.getName();
    private final MovieClip clip;

    public WidevineExoplayerDrmCallback(MovieClip clip) {
        this.clip = clip;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        // The provisioning data travels in the query string as UTF-8 text, so the POST below has
        // an empty body.
        String url = request.getDefaultUrl() + "&signedRequest=" + Util.fromUtf8Bytes(request.getData());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Opening and closing the output stream sends the empty POST body before the response
            // is read.
            connection.getOutputStream().close();
            InputStream in = connection.getInputStream();
            try {
                return Util.toByteArray(in);
            } finally {
                // The stream is closed and the connection dropped even when reading the response
                // throws.
                in.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e(TAG, "executeProvisionRequest() failed", e);
            // The exception describes the provisioning URL; 0 is the count of bytes loaded.
            throw new MediaDrmCallbackException(new DataSpec(Uri.parse(url)), Uri.parse(url), Collections.emptyMap(), 0, e);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        // The clip turns the key request bytes into the licence response; null means it has no
        // key, which is turned into an exception below.
        byte[] key = clip.getWidevineDrmKeySynchronous(request.getData());
        if (key == null) {
            // The licence server URL only labels the failure; no request is sent to it here.
            Uri uri = Uri.parse(request.getLicenseServerUrl());
            throw new MediaDrmCallbackException(new DataSpec(uri), uri, Collections.emptyMap(), 0, new IOException("No Widevine key for " + clip));
        }
        return key;
    }
}

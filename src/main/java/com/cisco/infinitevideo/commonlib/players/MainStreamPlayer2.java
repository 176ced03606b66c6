package com.cisco.infinitevideo.commonlib.players;

import android.content.Context;
import android.util.Log;

import com.cisco.infinitevideo.api.MovieClip;

/**
 * The content stream of a MovieClip: creates the player for it, checks the stream detail and keeps the resume point
 */
class MainStreamPlayer2 {
    private final static String TAG = MainStreamPlayer2.class.getName();

    /** position to start (resume) the content at, in ms */
    public int lastWatchedMs = 0;

    private final MovieClip theVideo;
    private final IPlayerFactory.IPlayer playerImpl;
    private final IPlayerFactory.PlayerCallback callback;
    private final MovieClip.URL_PREFERENCE url_preference;

    MainStreamPlayer2(Context ctx, MovieClip bestUrl, IPlayerFactory.ePlayerType playerType, IPlayerFactory.PlayerCallback callback,
                      boolean useControls, MovieClip.URL_PREFERENCE url_preference, boolean isNewTvLayout) {
        theVideo = bestUrl;
        this.callback = callback;
        this.url_preference = url_preference;
        playerImpl = IPlayerFactory.createPlayer(playerType, ctx, bestUrl, useControls, url_preference, isNewTvLayout);
    }

    public IPlayerFactory.IPlayer getPlayerImpl() {
        return playerImpl;
    }

    /**
     * Checks the stream detail loaded for the clip; reports an error to the callback and returns false when it can't be played
     */
    public boolean setVideoDetail(long playOffset, MovieClip.MovieDetail detail) {
        // A detail is playable only when isValid() returns 0. A missing detail is refused too, and
        // is logged as -1.
        if (detail == null || detail.isValid() != 0) {
            String error = detail != null ? detail.getError() : null;
            Log.d(TAG, "setVideoDetail(): stream refused " + (detail != null ? detail.isValid() : -1) + " " + error);
            callback.onError(MediaPlayerManager.ERROR_INTERNAL_WHAT, MediaPlayerManager.ERROR_INTERNAL_EXTRA_ACCESS, error);
            return false;
        }

        // a DRM protected clip gets its url from the DRM session later
        String url = theVideo.getUrl(url_preference, playerImpl.getSupportedStreamTypes());
        // A clip with no DRM metadata needs a non-empty url now, or it cannot start at all.
        if (theVideo.getDRMMetadata() == null && (url == null || url.isEmpty())) {
            Log.d(TAG, "setVideoDetail(): no stream url for " + theVideo);
            callback.onError(MediaPlayerManager.ERROR_INTERNAL_WHAT, MediaPlayerManager.ERROR_INTERNAL_EXTRA_MISSING, theVideo.getPlaybackError());
            return false;
        }

        // Set only once both checks have passed, so a refused detail leaves the player untouched.
        playerImpl.setPlayreadyLAUrl(detail.getPlayreadyLAUrl());
        // The resume point stays 0 unless a detail is accepted.
        lastWatchedMs = (int) playOffset;
        return true;
    }

    /**
     * Saves the position (ms) reached in the clip, locally and on the server
     */
    public void postLastPosition(int positionMs) {
        // Live clips and position 0 are never saved. Milliseconds are cut to whole seconds, e.g.
        // 90500 becomes 90.
        if (!theVideo.isLive() && positionMs > 0) {
            theVideo.setLastPosition(positionMs / 1000);
            theVideo.postLastPosition(positionMs / 1000);
        }
    }
}

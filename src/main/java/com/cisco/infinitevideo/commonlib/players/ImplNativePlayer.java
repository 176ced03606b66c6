/*
 * Plays a clip in a VideoView that it creates inside the playerHolder layout of the root view. It
 * reports events to one callback and to a set of listeners, callback first. init() must come
 * before setVideoPath(), since that is where the holder is found. stopPlayback() removes the view
 * and drops the callback and listeners, and the next setVideoPath() builds a fresh view. mPrepared
 * and mPaused track state that VideoView does not expose, guarding position, duration and seek
 * values before the media is ready.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * IPlayer implementation backed by the platform's VideoView (MediaPlayer).
 */
public class ImplNativePlayer implements IPlayerFactory.IPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    private static final String TAG = ImplNativePlayer.class.getName();
    private Context mCtx;
    private VideoView mVideoView;
    private LinearLayout mPlayerHolder;
    private IPlayerFactory.PlayerCallback mCallback;
    /**
     * A set, so a callback added twice is notified once.
     */
    private Set<IPlayerFactory.PlayerCallback> mListeners = new HashSet<IPlayerFactory.PlayerCallback>();
    private MediaControllerTV mTVController = null;
    /**
     * Fixed at init(); keeps the media controller hidden for live clips.
     */
    private boolean mIsLive;
    private boolean mPrepared;
    private boolean mPaused;
    /**
     * Duration from the last onPrepared(), returned by getDuration() while no prepared view
     * exists.
     */
    private int lastDuration = 0;

    public ImplNativePlayer(Context ctx) {
        mCtx = ctx;
    }

    @Override
    public void addListener(IPlayerFactory.PlayerCallback callback) {
        mListeners.add(callback);
    }

    @Override
    public void removeListener(IPlayerFactory.PlayerCallback callback) {
        mListeners.remove(callback);
    }

    @Override
    public void init(View root, MovieClip clip, IPlayerFactory.PlayerCallback playerCallback) {
        mCallback = playerCallback;
        // A null clip counts as not live.
        mIsLive = clip != null && clip.isLive();
        // playerHolder in the given root must be a LinearLayout, or the cast throws.
        mPlayerHolder = (LinearLayout) root.findViewById(R.id.playerHolder);
        createVideoView();
    }

    private void createVideoView() {
        mVideoView = new VideoView(mCtx);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnInfoListener(this);
        mPlayerHolder.addView(mVideoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public List<MovieClip.eStreamType> getSupportedStreamTypes() {
        List<MovieClip.eStreamType> supported = new ArrayList<MovieClip.eStreamType>();
        supported.add(MovieClip.eStreamType.hls);
        supported.add(MovieClip.eStreamType.hls_4k);
        supported.add(MovieClip.eStreamType.mp4);
        supported.add(MovieClip.eStreamType.mp4_4k);
        return supported;
    }

    @Override
    public void setVideoPath(String url, int startPosition, MovieClip clip) {
        // Until onPrepared(), position reads 0 and seeks are not clamped to the duration.
        mPrepared = false;
        mPaused = false;
        // stopPlayback() released the last view (an ad's, say): the next video plays in a new one
        if (mVideoView == null)
            createVideoView();
        mVideoView.setVideoURI(Uri.parse(url));
        // VideoView keeps a seek or start requested before preparation and applies it once the
        // media is prepared.
        if (startPosition > 0)
            mVideoView.seekTo(startPosition);
        mVideoView.start();
        // the manager seeks to the resume point on load
        if (mCallback != null)
            mCallback.onLoad();
        for (IPlayerFactory.PlayerCallback listener : mListeners)
            listener.onLoad();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mPrepared = true;
        lastDuration = mediaPlayer.getDuration();
        if (mCallback != null)
            mCallback.onPlay();
        for (IPlayerFactory.PlayerCallback listener : mListeners)
            listener.onPlay();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mCallback != null)
            mCallback.onCompleted();
        for (IPlayerFactory.PlayerCallback listener : mListeners)
            listener.onCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "onError() : " + what + ", " + extra);
        // An I/O failure, whatever its what code, becomes the manager's internal network error;
        // other errors pass through unchanged.
        if (extra == MediaPlayer.MEDIA_ERROR_IO) {
            what = MediaPlayerManager.ERROR_INTERNAL_WHAT;
            extra = MediaPlayerManager.ERROR_INTERNAL_EXTRA_NETWORK;
        }
        if (mCallback != null)
            mCallback.onError(what, extra, null);
        for (IPlayerFactory.PlayerCallback listener : mListeners)
            listener.onError(what, extra, null);
        // true marks the error handled, so MediaPlayer does not also call onCompletion().
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (mCallback != null)
                mCallback.onBufferingStart();
            for (IPlayerFactory.PlayerCallback listener : mListeners)
                listener.onBufferingStart();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (mCallback != null)
                mCallback.onBufferingEnd();
            for (IPlayerFactory.PlayerCallback listener : mListeners)
                listener.onBufferingEnd();
        }
        // false leaves info events unconsumed; only buffering start and end are forwarded.
        return false;
    }

    @Override
    public void setCookie(String cookies) {
    }

    @Override
    public void setPlayreadyLAUrl(String laUrl) {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Without a TV controller no key is handled; MEDIA_STOP stops playback and every other key
        // goes to the controller.
        return mTVController != null && (keyCode == KeyEvent.KEYCODE_MEDIA_STOP ? stopPlayer() : mTVController.handleKeyEvent(event));
    }

    private boolean stopPlayer() {
        stopPlayback();
        return true;
    }

    @Override
    public void destroy() {
        // Stops playback but, unlike stopPlayback(), keeps the view, callback and listeners and
        // sends no onStop.
        if (mVideoView != null)
            mVideoView.stopPlayback();
    }

    @Override
    public IPlayerFactory.PlayerCallback setCallback(IPlayerFactory.PlayerCallback playerCallback) {
        // The previous callback is returned so the caller can restore it.
        IPlayerFactory.PlayerCallback prev = mCallback;
        mCallback = playerCallback;
        return prev;
    }

    @Override
    public int getCurrentPosition() {
        return mVideoView != null && mPrepared ? mVideoView.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mVideoView != null && mPrepared ? mVideoView.getDuration() : lastDuration;
    }

    @Override
    public void pause() {
        if (mVideoView != null) {
            mVideoView.pause();
            mPaused = true;
            if (mCallback != null)
                mCallback.onPause();
            for (IPlayerFactory.PlayerCallback listener : mListeners)
                listener.onPause();
        }
    }

    @Override
    public void stopPlayback() {
        if (mVideoView != null) {
            // The position is read before the view stops, e.g. stopping at 95000 ms reports
            // onStop(95000).
            int position = getCurrentPosition();
            if (mCallback != null)
                mCallback.onStop(position);
            for (IPlayerFactory.PlayerCallback listener : mListeners) {
                // Listeners also get onAdStop() before onStop(); the callback does not.
                listener.onAdStop();
                listener.onStop(position);
            }
            mVideoView.stopPlayback();
            // With the view gone and callback and listeners dropped, later events reach nobody
            // until they are registered again, and isPlaying() and isPaused() both report false.
            mPlayerHolder.removeView(mVideoView);
            mVideoView = null;
            mCallback = null;
            mListeners.clear();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (mVideoView == null)
            return;
        // Once prepared, the target is clamped to [0, duration], e.g. with duration 60000 a seek
        // to 75000 goes to 60000 and -500 to 0; before that only negatives are raised to 0.
        int seekPosition = mPrepared ? Math.min(Math.max(0, msec), getDuration()) : Math.max(0, msec);
        if (mCallback != null)
            mCallback.onSeek(getCurrentPosition(), seekPosition);
        for (IPlayerFactory.PlayerCallback listener : mListeners)
            listener.onSeek(getCurrentPosition(), seekPosition);
        mVideoView.seekTo(seekPosition);
    }

    @Override
    public void play() {
        if (mVideoView != null) {
            mVideoView.start();
            mPaused = false;
            if (mCallback != null)
                mCallback.onPlay();
            for (IPlayerFactory.PlayerCallback listener : mListeners)
                listener.onPlay();
        }
    }

    @Override
    public void setMediaController2(MediaControllerTV mediaController2) {
        mTVController = mediaController2;
    }

    @Override
    public void enableMediaController(boolean enable) {
        if (mTVController != null) {
            // Live clips never show the controller, though it is still enabled or disabled.
            mTVController.showMediaController(enable && !mIsLive);
            mTVController.enableMediaController(enable);
        }
    }

    @Override
    public boolean isPlaying() {
        // Tracks only pause() against play() and setVideoPath(), so it is also true while
        // buffering or before preparation.
        return mVideoView != null && !mPaused;
    }

    @Override
    public boolean isPaused() {
        return mVideoView != null && mPaused;
    }

    @Override
    public boolean isLive() {
        return mIsLive;
    }

    @Override
    public Object getPlayer() {
        return mVideoView;
    }

    // the platform player's tracks are not exposed through VideoView
    @Override
    public void setClosedCaptionTrack(LanguageTrack track) {
    }

    @Override
    public List<LanguageTrack> getClosedCaptionTracks() {
        // A new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public List<LanguageTrack> getAudioTracks() {
        return new ArrayList<>();
    }

    @Override
    public void setAudioTrack(LanguageTrack audioTrack) {
    }
}

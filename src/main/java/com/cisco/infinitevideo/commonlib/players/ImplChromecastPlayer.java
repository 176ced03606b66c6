/*
 * Plays a clip on a Cast receiver through the session's RemoteMediaClient and presents it as an
 * IPlayer. init attaches to the session and registers this object for status updates and
 * one-second progress updates. setVideoPath then either loads the clip or, if the receiver already
 * plays it, takes over the running stream. onStatusUpdated compares the remote player state with
 * the flags last reported and turns each change into a single play, pause, resume, buffering, stop
 * or completion callback. The progress listener keeps the position that getCurrentPosition
 * returns.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.content.Context;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.utils.ChromeCastSessionManagerHelper;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/*
* Chromecast specific interface
* Uses RemoteMediaClient to play video
* */
public class ImplChromecastPlayer implements IPlayerFactory.IPlayer,
        RemoteMediaClient.Listener,
        RemoteMediaClient.ProgressListener {
    /**
     * Shared by all instances: the players this process has registered on a remote client, so that
     * a takeover in setVideoPath can unhook the earlier ones and a finished player can drop
     * itself.
     */
    private static Set<ImplChromecastPlayer> previousSessions = new HashSet<ImplChromecastPlayer>();
    private String TAG = ImplChromecastPlayer.class.getSimpleName();
    private View mRoot;
    private Context mCtx;
    private IPlayerFactory.PlayerCallback mCallback;
    private MovieClip mClip;
    private MediaMetadata mediaMetadata;

    private RemoteMediaClient mRemoteMediaClient;
    /**
     * isBuffering, isPlaying and isPaused hold the state last reported to mCallback;
     * onStatusUpdated fires a callback only when the remote state differs from them.
     */
    private boolean isBuffering = false;
    private boolean isPlaying = false;
    private boolean isPaused = false;
    /**
     * Filled by the one-second progress listener, or read from the stream on takeover; stays 0
     * until one of these happens.
     */
    private long lastKnownPositionMs = 0;

    private Set<IPlayerFactory.PlayerCallback> mListeners = new HashSet<>();

    @Override
    public void addListener(IPlayerFactory.PlayerCallback callback) {
        this.mListeners.add(callback);
    }

    @Override
    public void removeListener(IPlayerFactory.PlayerCallback callback) {
        this.mListeners.remove(callback);
    }

    public ImplChromecastPlayer(Context ctx, MovieClip clip) {
        mCtx = ctx;
        mClip = clip;
    }

    @Override
    public void init(View root, MovieClip clip, IPlayerFactory.PlayerCallback playerCallback) {
        mRoot = root;
        mCallback = playerCallback;
        // Metadata comes from the clip given to the constructor, not from the clip argument.
        mediaMetadata = ChromeCastSessionManagerHelper.addMetaData(mClip);
        // Must run before setVideoPath: it sets mRoot and mRemoteMediaClient, and setVideoPath
        // does nothing while the client is null.
        mRemoteMediaClient = ChromeCastSessionManagerHelper.getSession(mRoot.getContext()).getRemoteMediaClient();
        mRemoteMediaClient.addListener(this);
        mRemoteMediaClient.addProgressListener(this, 1000);
    }


    private MediaInfo getMediaInfo(String url, MovieClip clip) {
        List<String> CCLangs = clip.getMovieDetail().getCaptionLanguages();
        Hashtable<String, String> cc = clip.getMovieDetail().getClosedCaption();
        List<MediaTrack> tracks = new ArrayList<MediaTrack>();
        for (String lang : cc.keySet()) {
            String ccUrl = cc.get(lang);
            // Each track id is the language's index in the caption language list, or -1 if the
            // language is missing from it. setClosedCaptionTrack selects tracks by that same
            // index.
            MediaTrack track = new MediaTrack.Builder(CCLangs.indexOf(lang), 1)
                    .setName(lang)
                    .setSubtype(MediaTrack.SUBTYPE_CAPTIONS)
                    .setContentId(ccUrl)
                    .setLanguage("en-US")
                    .build();
            tracks.add(track);
        }
        // The clip duration is multiplied by 1000, so the duration is taken to be in seconds and
        // passed to Cast in milliseconds.
        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(getClipContentType())
                .setMediaTracks(tracks)
                .setMetadata(mediaMetadata)
                .setCustomData(ChromeCastSessionManagerHelper.createCustomData(mClip))
                .setStreamDuration(mClip.getDuration() * 1000)
                .build();
    }

    private String getClipContentType() {
        String contentType;
        // The stream type is picked with a 1080p preference from hls and mp4 only. Any type
        // without its own case maps to video/mp4.
        MovieClip.eStreamType mp4_supported_type = mClip.getStreamType(MovieClip.URL_PREFERENCE.RES_1080p, getSupportedStreamTypes());
        switch (mp4_supported_type) {
            case dash:
            case dash_4k:
                contentType = "application/dash+xml";
                break;
            case hls:
            case hls_4k:
                contentType = "application/x-mpegurl";
                break;
            case playReadySmooth:
                contentType = "application/vnd.ms-sstr+xml";
                break;
            case mp4:
            case mp4_4k:
            default:
                contentType = "video/mp4";
                break;
        }
        return contentType;
    }

    @Override
    public List<MovieClip.eStreamType> getSupportedStreamTypes() {
        List<MovieClip.eStreamType> supported = new ArrayList<>();
        supported.add(MovieClip.eStreamType.hls);
        supported.add(MovieClip.eStreamType.mp4);
        return supported;
    }

    @Override
    public void setVideoPath(String url, final int position, MovieClip clip) {
        Log.d(TAG, "setVideoPath: " + url);
        if (mRemoteMediaClient != null) {
            // The receiver already plays this clip, so no load is sent. The running position is
            // adopted, earlier players are detached from this client so only this one gets
            // updates, and a status update is posted to replay the current state into the
            // callbacks.
            if (ChromeCastSessionManagerHelper.getCurrentPlayingId(mRoot.getContext()) == mClip.getId()) {
                lastKnownPositionMs = mRemoteMediaClient.getApproximateStreamPosition();
                for (ImplChromecastPlayer cImpl : previousSessions) {
                    mRemoteMediaClient.removeListener(cImpl);
                    mRemoteMediaClient.removeProgressListener(cImpl);
                }
                previousSessions.clear();
                previousSessions.add(this);
                // A Handler made with no argument uses the calling thread's Looper, so
                // onStatusUpdated runs later on that thread rather than inside setVideoPath.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        onStatusUpdated();
                    }
                });
            } else {
                previousSessions.add(this);
                try {
                    // The clip is loaded with autoplay on, starting at position, which Cast takes
                    // in milliseconds.
                    mRemoteMediaClient.load(getMediaInfo(url, clip), true, position)
                            .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                @Override
                                public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                                    // Status 0 is only logged and status 2100 is reported through
                                    // onError. Other codes produce no callback.
                                    if (mediaChannelResult.getStatus().getStatusCode() == 0) {
                                        Log.d(TAG, "loaded video successfully");
                                    } else if (mediaChannelResult.getStatus().getStatusCode() == 2100) {
                                        mCallback.onError(1, 1, mediaChannelResult.getStatus().getStatusMessage());
                                    }
                                }
                            });
                    // onLoad fires as soon as the request is sent, before the load result arrives.
                    // If building or sending the request throws, the exception is only logged and
                    // onLoad is skipped.
                    mCallback.onLoad();
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString(), ex);
                }
            }
        }
    }

    @Override
    public void stopPlayback() {
        final int lastPosition = getCurrentPosition();
        Log.d(TAG, "stopPlayback()");
        // onStop fires at once. If a queue item exists while the session is connected, it fires a
        // second time with the same position after the item is removed.
        mCallback.onStop(lastPosition);
        //remove the current item from the cast queue
        if (ChromeCastSessionManagerHelper.isCastConnected(mRoot.getContext()) && (mRemoteMediaClient.getCurrentItem() != null)) {
            int id = mRemoteMediaClient.getCurrentItem().getItemId();
            PendingResult<RemoteMediaClient.MediaChannelResult> result = mRemoteMediaClient.queueRemoveItem(id, null);
            result.setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                @Override
                public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                    mCallback.onStop(lastPosition);
                }
            });
        }
    }

    @Override
    public void pause() {
        mRemoteMediaClient.pause();
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public void setCookie(String cookies) {

    }

    @Override
    public void enableMediaController(boolean b) {

    }

    @Override
    public void setMediaController2(MediaControllerTV mediaController2) {

    }

    @Override
    public boolean isPlaying() {
        // Buffering counts as playing here. onStatusUpdated relies on that, so a buffering stall
        // is not mistaken for the end of playback.
        return (mRemoteMediaClient != null) && (mRemoteMediaClient.getMediaStatus() != null)
                && ((mRemoteMediaClient.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING)
                || (mRemoteMediaClient.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING));
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public void seekTo(int i) {
        mRemoteMediaClient.seek(i, RemoteMediaClient.RESUME_STATE_PLAY);
        mCallback.onSeek(getCurrentPosition(), (i / 1000));
    }

    @Override
    public void play() {
        // Only a remote player in the paused state is resumed; in any other state, or with no
        // media status, nothing is sent.
        if ((mRemoteMediaClient.getMediaStatus() != null) && (mRemoteMediaClient.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED)) {
            mRemoteMediaClient.play();
        }
    }

    @Override
    public int getDuration() {
        return (int) mRemoteMediaClient.getStreamDuration();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void destroy() {
        mRemoteMediaClient.removeListener(this);
    }

    @Override
    public void setPlayreadyLAUrl(String laUrl) {

    }

    @Override
    public IPlayerFactory.PlayerCallback setCallback(IPlayerFactory.PlayerCallback playerCallback) {
        this.mCallback = playerCallback;
        return mCallback;
    }

    @Override
    public int getCurrentPosition() {
        // The value is milliseconds, narrowed to int, and only as fresh as the last progress
        // update, which comes about once a second.
        return (int) lastKnownPositionMs;
    }

    @Override
    public void onProgressUpdated(long progressMs, long durationMs) {
        lastKnownPositionMs = progressMs;
    }

    @Override
    public void onMetadataUpdated() {

    }

    @Override
    public void onQueueStatusUpdated() {

    }

    @Override
    public void onPreloadStatusUpdated() {

    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }

    @Override
    public void onAdBreakStatusUpdated() {

    }

    /**
     * Only the first matching branch runs per update, so at most one transition is reported each
     * time. Buffering changes are checked first, so pause and play states are judged only once
     * buffering is stable.
     */
    @Override
    public void onStatusUpdated() {
        if (mRemoteMediaClient != null) {
            Log.d(TAG, "onStatusUpdated()[" + this.hashCode() + "] getPlayerState()" + mRemoteMediaClient.getPlayerState());

            if (!isBuffering && mRemoteMediaClient.isBuffering()) {
                isBuffering = true;
                Log.d(TAG, "onStatusUpdated()[" + this.hashCode() + "] : onBufferingStart()");
                mCallback.onBufferingStart();
            } else if (isBuffering && !mRemoteMediaClient.isBuffering()) {
                isBuffering = mRemoteMediaClient.isBuffering();
                Log.d(TAG, "onStatusUpdated()[" + this.hashCode() + "] : onBufferingEnd()");
                mCallback.onBufferingEnd();
            } else if (!isPaused && mRemoteMediaClient.isPaused()) {
                Log.d(TAG, "onStatusUpdated()[" + this.hashCode() + "] : onPause()");
                isPaused = true;
                // A pause seen before any play reports onPlay first, so the callback always
                // receives a play before a pause.
                if (!isPlaying) {
                    isPlaying = true;
                    mCallback.onPlay();
                }
                mCallback.onPause();
            } else if (isPaused && !mRemoteMediaClient.isPaused() && isPlaying()) {
                Log.d(TAG, "onStatusUpdated()[" + this.hashCode() + "] : onResume()");
                isPaused = false;
                mCallback.onResume();
            } else if (!isPlaying && isPlaying()) {
                isPlaying = true;
                Log.d(TAG, "onStatusUpdated()[" + this.hashCode() + "] : onPlay()");
                mCallback.onPlay();
            } else if (isPlaying && !isPlaying() && !isBuffering) {
                isPlaying = false;
                isPaused = false;
                // Ending within 5000 ms of the clip end counts as completion. For a 600 s clip the
                // limit is 595000 ms: a position of 596000 gives onCompleted, while 590000 gives
                // onStop(590000).
                if (lastKnownPositionMs >= mClip.getDuration() * 1000 - 5000) {
                    Log.d(TAG, "onStatusUpdated()[" + this.hashCode() + "] : onCompleted()");
                    mCallback.onCompleted();
                } else {
                    Log.d(TAG, "onStatusUpdated()[" + this.hashCode() + "] : onStop()");
                    mCallback.onStop((int) lastKnownPositionMs);
                }
                // After an end, this player unhooks itself from the client and the shared set, so
                // it reports nothing further for this session.
                mRemoteMediaClient.removeListener(this);
                mRemoteMediaClient.removeProgressListener(this);
                previousSessions.remove(this);
            }
        }
    }

    @Override
    public List<LanguageTrack> getClosedCaptionTracks() {
        List<String> langs = mClip.getMovieDetail().getCaptionLanguages();
        List<LanguageTrack> tracks = new ArrayList<>();
        for (String lang : langs) {
            // The caption language string is used for both constructor arguments; the list order
            // matches the indexes used as track ids in getMediaInfo.
            tracks.add(new LanguageTrack(lang, lang));
        }

        return tracks;
    }

    @Override
    public void setClosedCaptionTrack(LanguageTrack closedCaptionTrack) {
        if (mRemoteMediaClient != null) {
            List<String> langs = mClip.getMovieDetail().getCaptionLanguages();
            int index = langs.indexOf(closedCaptionTrack.getLanguage());
            if (index != -1) {
                mRemoteMediaClient.setActiveMediaTracks(new long[]{index});
            } else {
                // An empty id array turns off every active track on the receiver; this happens
                // when the chosen language is not in the caption list.
                mRemoteMediaClient.setActiveMediaTracks(new long[0]);
            }
        }
    }

    @Override
    public List<LanguageTrack> getAudioTracks() {
        // A new empty list is returned on each call, so no audio tracks are offered for selection.
        return new ArrayList<LanguageTrack>();
    }

    @Override
    public void setAudioTrack(LanguageTrack audioTrack) {

    }

    @Override
    public Object getPlayer() {
        // The underlying player object is this instance itself.
        return this;
    }
}

/*
 * Wraps an ExoPlayer instance behind the IPlayerFactory.IPlayer contract: init picks and wires a
 * video output view (spherical texture, surface, texture or a reusable PlayerView), setVideoPath
 * builds a fresh player, track selector, optional Widevine DRM session manager and media source
 * for each URL, and then starts playback. ExoPlayer state changes, load events, cues and errors
 * come back through the listener interfaces this class implements. They are translated into
 * PlayerCallback calls, made first on the single mCallback and then on every registered listener.
 * Chosen caption and audio tracks are remembered and re-applied whenever the track mapping
 * changes. stopPlayback and restart tear the player down; restart rebuilds it from the saved URL
 * and clip.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.drm.widevine.WidevineExoplayerDrmCallback;
import com.cisco.infinitevideo.commonlib.players.vr.SphericalVideoTextureView;
import com.cisco.infinitevideo.internal.AppConsts;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * IPlayer implementation backed by ExoPlayer.
 */
public class ImplExoPlayer
    implements IPlayerFactory.IPlayer, Player.EventListener, VideoListener, MediaSourceEventListener, TextOutput {
    private static final String TAG = ImplExoPlayer.class.getName();
    /**
     * One cookie manager for the whole process. The constructor installs it as the JVM default, so
     * every HTTP data source created by any instance shares the same cookie store. The static
     * block sets it to accept cookies only from the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    /**
     * Static, so it is shared by all instances. It feeds both the HTTP data source factories and
     * the player builder, so bandwidth estimates carry over from one player instance to the next.
     */
    private static final DefaultBandwidthMeter defaultBandwidthMeter;
    String mLAUrl = null;
    private LinearLayout mPlayerHolder;
    private Context mCtx;
    private MediaController mediaController;
    /**
     * Rebuilt by every setVideoPath and set to null by stopPlayback and restart. Methods that
     * guard against null return neutral values when no player exists.
     */
    private SimpleExoPlayer mPlayer;
    /**
     * Created together with mPlayer and queried for the mapped track info behind the caption and
     * audio methods. It stays null until the first setVideoPath.
     */
    private DefaultTrackSelector mTrackSelector;
    /**
     * Bitrate of the most recently completed video chunk load; it is rebroadcast to listeners on
     * each such load.
     */
    private int mBitrate;
    /**
     * Primary callback, notified before the listeners in mListeners. setCallback swaps it, and
     * stopPlayback clears it.
     */
    private IPlayerFactory.PlayerCallback mCallback;
    private String mUrl;
    private MovieClip mClip;
    private final boolean useControls;
    /**
     * Copied from the clip in init. For live streams it stops the touch toggle from showing the
     * controller, keeps the TV controller hidden, and makes play() seek to 0 when resuming from a
     * pause.
     */
    private boolean mIsLive;
    /**
     * True from setVideoPath until the first STATE_READY. While it is true, buffering is reported
     * as onLoad and READY as onPlay; afterwards they become onBufferingStart and onBufferingEnd.
     * ENDED is ignored while it is true.
     */
    private boolean mPreparing = true;
    /**
     * Set semantics, so adding the same callback twice registers it only once. stopPlayback
     * empties it.
     */
    private Set<IPlayerFactory.PlayerCallback> mListeners = new HashSet<IPlayerFactory.PlayerCallback>();
    /**
     * Created in the constructor, so it is bound to the constructing thread's looper. withListener
     * posts media source events to that thread.
     */
    private Handler mHandler;
    private String userAgent;
    /**
     * Used for media segments and manifests, except the DASH manifest, which gets its own factory
     * built from the user agent. Loads made through it report transfers to the shared bandwidth
     * meter.
     */
    private DataSource.Factory dataSourceFactory;
    private PlayerView simpleExoPlayerView;
    private SphericalVideoTextureView sphericalVideoTextureView;
    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;
    private TextureView textureView;
    /**
     * External decode surface set through setSurface. In setVideoPath it takes priority over
     * surfaceView, and destroy clears it.
     */
    private Surface surface;
    private boolean useTextureView;
    /**
     * True for DRM stream types and for every device that is not eAmzFireTV, as computed in init.
     */
    private boolean useSurfaceView;
    private boolean isSpherical;
    /**
     * Last caption selection requested, kept even when it could not be applied yet, so
     * onTracksChanged and text loads can apply it once the tracks exist.
     */
    private LanguageTrack closedCaptionTrack;
    /**
     * Last audio selection requested; it is re-applied the same way as closedCaptionTrack.
     */
    private LanguageTrack audioTrack;
    /**
     * Inflated layout holding the chosen video output view; it stays null when init takes the
     * plain PlayerView route.
     */
    private ViewGroup mPlayerRootView;
    /**
     * Reset at the start of each setVideoPath and built only for DRM stream types. getMediaSource
     * hands it to the DASH factory, so it must be set before getMediaSource runs.
     */
    private DefaultDrmSessionManager drmSessionManager;

    public ImplExoPlayer(Context ctx, boolean controls, boolean useTextureView) {
        mCtx = ctx;
        useControls = controls;
        mHandler = new Handler();
        // The user agent is sent on HTTP requests from both data source factories built here and
        // in getMediaSource.
        userAgent = Util.getUserAgent(mCtx, "ExoPlayerDemo");
        // The default factory handles local and asset URIs itself and delegates network URIs to
        // the HTTP factory. Both share the static bandwidth meter.
        dataSourceFactory =
            new DefaultDataSourceFactory(mCtx, defaultBandwidthMeter, new DefaultHttpDataSourceFactory(userAgent, defaultBandwidthMeter));

        // The cookie manager is installed only when it is not already the default, so creating
        // several players does not replace the store with a new one.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        this.useTextureView = useTextureView;

        // The workaround is applied only on these two device models and is logged before the
        // attempt.
        if ("AFTB".equalsIgnoreCase(Build.MODEL) || "AFTM".equalsIgnoreCase(Build.MODEL)) {
            Log.d(TAG, "Setting 1080p workaround for Gen 1 AFTV.");
            try {
                // The quirks class and method are looked up by name, so an ExoPlayer build without
                // them fails here at run time. That failure is only logged, and construction
                // continues. The method is static, so it is invoked with a null receiver.
                Class<?> quirksClass = Class.forName("com.google.android.exoplayer2.util.AmazonQuirks");
                Method m = quirksClass.getMethod("skipProfileLevelCheck", boolean.class);
                m.invoke(null, true); // Can throw object of IllegalArgumentException |
                                      // IllegalAccessException | SecurityException |
                // NoSuchMethodException | InvocationTargetException
            } catch (Exception e) {
                Log.e(TAG, "Could not set 1080p workaround for Gen 1 AFTV", e);
            }
        }
    }

    static {
        // Runs once per class load, before any constructor, so the constructor always finds both
        // static fields set.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        defaultBandwidthMeter = new DefaultBandwidthMeter();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    /**
     * Track selection overrides are tied to a specific TrackGroupArray for a renderer. When the
     * tracks change, the saved caption and audio choices are re-applied so they match the new
     * groups.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        setClosedCaptionTrack(closedCaptionTrack);
        setAudioTrack(audioTrack);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Every fatal player error goes through onError, which either restarts the stream or reports
     * an error code pair.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        onError(error);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                              LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    /**
     * Only media sources wrapped by withListener deliver these events (HLS, Smooth Streaming and
     * DASH); progressive MP4 sources do not, so no bitrate is reported for them. Text and audio
     * loads re-apply the saved track choices, because new tracks may only become known once such a
     * load completes.
     */
    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                                LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (mediaLoadData.trackFormat != null) {
            if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
                mBitrate = mediaLoadData.trackFormat.bitrate;
                Log.d(TAG, "track bitrate: " + mBitrate);
                // The bitrate goes only to the registered listeners, not to mCallback.
                for (IPlayerFactory.PlayerCallback listener : mListeners) {
                    listener.onSendBitrateInfo(mBitrate);
                }
            } else if (mediaLoadData.trackType == C.TRACK_TYPE_TEXT) {
                setClosedCaptionTrack(closedCaptionTrack);
            } else if (mediaLoadData.trackType == C.TRACK_TYPE_AUDIO) {
                setAudioTrack(audioTrack);
            }
        }
    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                               LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    /**
     * Only logged: a load error that stops playback reaches onError through onPlayerError.
     */
    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                            IOException error, boolean wasCanceled) {
        Log.d(TAG, "onLoadError()", error);
    }

    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                                    MediaLoadData mediaLoadData) {

    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                                          MediaLoadData mediaLoadData) {

    }

    /**
     * A new list is built on every call, so callers may change it freely.
     */
    @Override
    public List<MovieClip.eStreamType> getSupportedStreamTypes() {
        List<MovieClip.eStreamType> supported = new ArrayList<MovieClip.eStreamType>();

        supported.add(MovieClip.eStreamType.hls_4k);
        supported.add(MovieClip.eStreamType.hls);
        supported.add(MovieClip.eStreamType.hls_hdr);
        supported.add(MovieClip.eStreamType.mp4);
        supported.add(MovieClip.eStreamType.mp4_4k);
        supported.add(MovieClip.eStreamType.mp4_hdr);
        supported.add(MovieClip.eStreamType.dash);
        supported.add(MovieClip.eStreamType.dash_4k);
        supported.add(MovieClip.eStreamType.dash_hdr);
        // The three DRM stream types are listed only on API level 18 and above.
        if (Build.VERSION.SDK_INT >= 18) {
            supported.add(MovieClip.eStreamType.wvm);
            supported.add(MovieClip.eStreamType.wvm_4k);
            supported.add(MovieClip.eStreamType.wvm_hdr);
        }

        return supported;
    }

    /**
     * Returns 0 when there is no player or the position is unset. The long value is cast to int,
     * so positions beyond Integer.MAX_VALUE milliseconds would not fit.
     */
    @Override
    public int getCurrentPosition() {
        return mPlayer != null && mPlayer.getCurrentPosition() != C.TIME_UNSET ? (int) mPlayer.getCurrentPosition() : 0;
    }

    /**
     * Chooses the video output for the clip and keeps references to its views for setVideoPath.
     * For example, a non-DRM clip on an eAmzFireTV device with useTextureView false leaves both
     * flags false, so a PlayerView is created or reused. A DRM clip on the same device gets the
     * surface view layout.
     */
    @SuppressLint("InflateParams")
    @Override
    public void init(View root, MovieClip clip, IPlayerFactory.PlayerCallback playerCallback) {
        mCallback = playerCallback;
        mIsLive = clip != null && clip.isLive();
        isSpherical = clip != null && clip.isSpherical();
        useSurfaceView = clip != null && (clip.getStreamType() == MovieClip.eStreamType.wvm || clip.getStreamType() == MovieClip.eStreamType.wvm_4k || clip.getStreamType() == MovieClip.eStreamType.wvm_hdr);
        // Any device type other than eAmzFireTV forces the surface view, whatever the clip's type.
        useSurfaceView |= AppConsts.getDeviceType(mCtx) != AppConsts.eDeviceType.eAmzFireTV;
        Log.d(TAG, "init() : useSurfaceView =" + useSurfaceView);
        mPlayerHolder = (LinearLayout) root.findViewById(R.id.playerHolder);
        LayoutInflater li = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isSpherical) {
            mPlayerRootView = (ViewGroup) li.inflate(R.layout.video_exo_360, null);
        } else if (this.useTextureView || this.useSurfaceView) {
            // When both flags are true, the surface view layout wins over the texture view layout.
            mPlayerRootView = (ViewGroup) li.inflate(useSurfaceView ? R.layout.video_exo_player_surface_view : R.layout.video_exo_player_texture_view, null);
            mPlayerHolder.addView(mPlayerRootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // videoFrame is assigned only here, so onVideoSizeChanged adjusts the aspect ratio
            // only for the surface and texture layouts.
            videoFrame = (AspectRatioFrameLayout) mPlayerRootView.findViewById(R.id.video_frame);
        }
        if (!isSpherical) {
            if (useSurfaceView) {
                surfaceView = (SurfaceView) mPlayerRootView.findViewById(R.id.surface_view);
            } else if (useTextureView) {
                textureView = (TextureView) mPlayerRootView.findViewById(R.id.texture_view);
            } else {
                // The PlayerView and its frame are created once and tagged with ids. A later init
                // on the same holder finds them by id and makes them visible again instead of
                // adding a second copy.
                if (mPlayerHolder.getChildCount() == 0) {
                    simpleExoPlayerView = new PlayerView(mCtx);
                    simpleExoPlayerView.setId(R.id.simple_exo_video_frame);
                    FrameLayout simpleExoVideoFrameLayout = new FrameLayout(mCtx);
                    simpleExoVideoFrameLayout.setId(R.id.simple_exo_videoframe_layout);
                    simpleExoVideoFrameLayout.addView(simpleExoPlayerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    mPlayerHolder.addView(simpleExoVideoFrameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                } else {
                    mPlayerHolder.findViewById(R.id.simple_exo_videoframe_layout).setVisibility(View.VISIBLE);
                    simpleExoPlayerView = (PlayerView) mPlayerHolder.findViewById(R.id.simple_exo_video_frame);
                }
            }
        } else {
            sphericalVideoTextureView = (SphericalVideoTextureView) mPlayerRootView.findViewById(R.id.spherical_video_texture_view);
        }
    }

    public SphericalVideoTextureView getSphericalVideoTextureView() {
        return sphericalVideoTextureView;
    }

    /**
     * Sets only the callback; the view fields keep whatever an earlier init left in them.
     */
    public void init(IPlayerFactory.PlayerCallback playerCallback) {
        mCallback = playerCallback;

    }

    private MediaSource getMediaSource(String url, MovieClip movieClip) {
        Uri uri = Uri.parse(url);

        if (movieClip!= null) {
            // A stream type not covered by any case leaves the switch and is classified by the URL
            // checks below.
            switch (movieClip.getStreamType()) {
                case hls:
                case hls_4k:
                case hls_hdr:
                    return withListener(new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri));

                case mp4:
                case mp4_4k:
                case mp4_hdr:
                    // Progressive sources are not wrapped with withListener, so they produce no
                    // load callbacks on this class.
                    return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

                case playReadySmooth:
                    return withListener(new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(uri));

                case dash:
                case dash_4k:
                case dash_hdr:
                case wvm:
                case wvm_4k:
                case wvm_hdr:
                    // DASH serves both the plain and the DRM stream types. drmSessionManager is
                    // non-null only when setVideoPath built one for a DRM clip.
                    return withListener(new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), new DefaultDataSourceFactory(mCtx, userAgent, defaultBandwidthMeter)).setDrmSessionManager(drmSessionManager).createMediaSource(uri));
            }
        }
        if (url.indexOf(".m3u8")!=-1) {
            return withListener(new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri));
        } else if (url.indexOf(".mp4")!=-1) {
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else if (url.indexOf(".ism")!=-1) {
            return withListener(new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(uri));
        } else if (url.indexOf(".mpd")!=-1) {
            return withListener(new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), new DefaultDataSourceFactory(mCtx, userAgent, defaultBandwidthMeter)).setDrmSessionManager(drmSessionManager).createMediaSource(uri));
        }
        return null;
    }

    // the media source's load events come to this player
    private MediaSource withListener(MediaSource mediaSource) {
        // Events are delivered on the thread that owns mHandler.
        mediaSource.addEventListener(mHandler, this);
        return mediaSource;
    }

    /**
     * Expects setVideoPath to have created mPlayer and a callback to be set. The duration is saved
     * so getDuration can still answer once the player has been released.
     */
    @Override
    public void pause() {
        mPlayer.setPlayWhenReady(false);
        lastDuration = getDuration();
        mCallback.onPause();
        for (IPlayerFactory.PlayerCallback listener : mListeners) {
            listener.onPause();
        }
    }

    /**
     * Clamps the target to the range from 0 to the duration. For example, with a 60000 ms
     * duration, 75000 becomes 60000 and -5 becomes 0; an unset duration forces 0. mCallback is
     * told the position before the seek is issued, while the listeners read it after.
     */
    @Override
    public void seekTo(int timeMillis) {
        int seekPosition = (int) (mPlayer.getDuration() == C.TIME_UNSET ? 0 : Math.min(Math.max(0, timeMillis), mPlayer.getDuration()));
        mCallback.onSeek(getCurrentPosition(), seekPosition);
        mPlayer.seekTo(seekPosition);
        for (IPlayerFactory.PlayerCallback listener : mListeners) {
            listener.onSeek(getCurrentPosition(), seekPosition);
        }
    }

    /**
     * The surface is only stored; it is used on the next setVideoPath for a non-spherical clip
     * that is not using the texture view alone.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setVideoPath(String url, int startPosition, MovieClip movieClip) {
        // Every call starts a new player; the previous one is released first, and the track
        // selector, controller and adapter are replaced below.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mUrl = url;
        mClip = movieClip;
        LoadControl loadControl = new DefaultLoadControl();
        drmSessionManager = null;
        // The DRM session manager is built only on API 19 and above for the DRM stream types. If
        // the DRM scheme is unsupported, the error is reported and setup continues with
        // drmSessionManager left null.
        if (Build.VERSION.SDK_INT >=19 && movieClip != null &&
            (movieClip.getStreamType() == MovieClip.eStreamType.wvm || movieClip.getStreamType() == MovieClip.eStreamType.wvm_4k || movieClip.getStreamType() == MovieClip.eStreamType.wvm_hdr)) {

            try {
                drmSessionManager = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, new ExoMediaDrm.AppManagedProvider(FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID))).build(new WidevineExoplayerDrmCallback(movieClip));
            } catch (UnsupportedDrmException e) {
                onError(e);
            }
        }
        // The media source is built before the new player, so an unrecognised URL returns without
        // creating a player.
        MediaSource mediaSource = getMediaSource(url, movieClip);
        if (mediaSource == null) {
            // An exception with no cause falls into onError's last branch and is reported with the
            // code pair 1, 1.
            onError(new Exception());
            return;
        }

        // Extension renderers are enabled, so ExoPlayer may use any extension decoders present.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mCtx).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Adaptive selection lets the video track switch bitrate as the shared bandwidth meter's
        // estimate changes.
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        mPlayer = new SimpleExoPlayer.Builder(mCtx, renderersFactory).setTrackSelector(mTrackSelector).setLoadControl(loadControl).setBandwidthMeter(defaultBandwidthMeter).build();
        mPlayer.setThrowsWhenUsingWrongThread(false); // the controllers' timers read the position, as ExoPlayer 2.9 allowed
        // Registers this class for state changes and errors, video size, and subtitle cues.
        mPlayer.addListener(this);
        mPlayer.addVideoListener(this);
        mPlayer.addTextOutput(this);

        // Preparation waits until the spherical view supplies its decode surface, and then runs
        // inside the callback.
        if (isSpherical) {
            sphericalVideoTextureView.getVideoDecodeSurface(new SphericalVideoTextureView.Ready() {
                @Override
                public void ready(Surface surface) {
                    setMediaControlsEnabled();
                    mPreparing = true;

                    mPlayer.setVideoSurface(surface);
                    mPlayer.prepare(mediaSource);
                    mPlayer.seekTo(startPosition);
                    mPlayer.setPlayWhenReady(true);
                }
            });
        } else {
            // With the texture view alone, the player renders into that view. A surface given
            // through setSurface comes next, then the surface view's holder surface, and finally
            // the PlayerView.
            if (useTextureView && !useSurfaceView) {
                mPlayer.setVideoTextureView(textureView);
            } else if (surface != null) {
                setMediaControlsEnabled();
                mPreparing = true;
                mPlayer.setVideoSurface(surface);
                mPlayer.prepare(mediaSource);
                mPlayer.seekTo(startPosition);
                mPlayer.setPlayWhenReady(true);
            } else if (surfaceView != null) {
                mPlayer.setVideoSurface(surfaceView.getHolder().getSurface());
            } else {
                // The PlayerView's own controller and subtitle view are turned off; cues reach the
                // callbacks through onCues instead.
                simpleExoPlayerView.setPlayer(mPlayer);
                simpleExoPlayerView.setUseController(false);
                simpleExoPlayerView.getSubtitleView().setVisibility(View.GONE);
            }
        }

        // A fresh MediaController is attached to the player holder and driven through a new
        // adapter. setMediaControlsEnabled runs after that so its touch listener refers to this
        // controller.
        mediaController = new MediaController(mCtx);
        mediaController.setAnchorView(mPlayerHolder);
        mPlayControl2 = new PlayerControl2(mPlayer);
        mediaController.setMediaPlayer(mPlayControl2);
        setMediaControlsEnabled();
        // Marks the next BUFFERING and READY states as the initial load; restart clears the flag
        // again after this method returns.
        mPreparing = true;

        mPlayer.prepare(mediaSource);
        mPlayer.seekTo(startPosition);
        mPlayer.setPlayWhenReady(true);
    }

    /**
     * Does nothing without a player. A live stream resumed from a paused READY state first seeks
     * to position 0 of the current window before playing again.
     */
    @Override
    public void play() {
        if (mPlayer != null) {
            if (isLive() && isPaused()) {
                mPlayer.seekTo(0);
            }
            mPlayer.setPlayWhenReady(true);
            mCallback.onPlay();
            for (IPlayerFactory.PlayerCallback listener : mListeners) {
                listener.onPlay();
            }
        }
    }

    /**
     * The position is read before release, since getCurrentPosition returns 0 once mPlayer is
     * null. Listeners get onAdStop followed by onStop. Afterwards the callback and listeners are
     * gone, so no further events reach anyone until new ones are set. lastDuration is kept.
     */
    @Override
    public void stopPlayback() {
        if (mPlayer != null) {
            int position = getCurrentPosition();
            mCallback.onStop(position);
            for (IPlayerFactory.PlayerCallback listener : mListeners) {
                listener.onAdStop();
                listener.onStop(position);
            }
            mPlayer.release();
            mediaController = null;
            mPlayer = null;
            mPlayControl2 = null;
            mCallback = null;
            mListeners.clear();
        }
    }

    /**
     * Falls back to the duration saved by the last pause when there is no player or the duration
     * is unset. For example, pausing a 120000 ms clip and then calling stopPlayback still yields
     * 120000.
     */
    @Override
    public int getDuration() {
        return mPlayer == null ? lastDuration : mPlayer.getDuration() == C.TIME_UNSET ? lastDuration : (int) mPlayer.getDuration();
    }

    /**
     * With a TV controller, the touch controller is hidden and the TV one is shown only for
     * non-live streams. Without one, the touch setup depends on useControls rather than on the
     * flag passed here.
     */
    @Override
    public void enableMediaController(boolean enable) {
        if (mTVController != null) {
            if (mediaController != null) {
                mediaController.hide();
            }
            mTVController.showMediaController(enable && !mIsLive);
            mTVController.enableMediaController(enable);
        } else {
            setMediaControlsEnabled();
        }
    }

    /**
     * Reflects play-when-ready, so it is also true while buffering or before the first frame.
     */
    @Override
    public boolean isPlaying() {
        return mPlayer == null ? false : mPlayer.getPlayWhenReady();
    }

    /**
     * True only when playback is not requested and the player is READY. A pause during buffering
     * reads as false until READY is reached.
     */
    @Override
    public boolean isPaused() {
        return mPlayer == null ? false : !mPlayer.getPlayWhenReady() && mPlayer.getPlaybackState() == Player.STATE_READY;
    }

    @Override
    public boolean isLive() {
        return mIsLive;
    }

    /**
     * Without a TV controller no key is consumed. MEDIA_STOP stops playback and is consumed; other
     * keys go to the TV controller. onKeyDown does the same, so a stop key press calls
     * stopPlayback twice, and the second call finds mPlayer null and does nothing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (mTVController == null ? false : keyCode == KeyEvent.KEYCODE_MEDIA_STOP ? stopPlayer() : mTVController.handleKeyEvent(event));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (mTVController == null ? false : keyCode == KeyEvent.KEYCODE_MEDIA_STOP ? stopPlayer() : mTVController.handleKeyEvent(event));
    }

    private boolean stopPlayer() {
        stopPlayback();
        return true;
    }


    @Override
    public void setMediaController2(MediaControllerTV controller) {
        mTVController = controller;
    }

    /**
     * Maps ExoPlayer states to callback events, using mPreparing to tell the initial load from
     * later rebuffering. A typical run goes: BUFFERING (onLoad), READY (onPlay, flag cleared),
     * BUFFERING (onBufferingStart), READY (onBufferingEnd), ENDED (onCompleted). mCallback is
     * null-checked because stopPlayback may already have cleared it.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE: {
                break;
            }
            case Player.STATE_BUFFERING: {
                if (mPreparing) {
                    if (mCallback != null) {
                        mCallback.onLoad();
                    }
                    for (IPlayerFactory.PlayerCallback listener : mListeners) {
                        listener.onLoad();
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onBufferingStart();
                    }
                    for (IPlayerFactory.PlayerCallback listener : mListeners) {
                        listener.onBufferingStart();
                    }
                }
                break;
            }
            case Player.STATE_READY: {
                if (mPreparing) {
                    if (mCallback != null) {
                        mCallback.onPlay();
                    }
                    for (IPlayerFactory.PlayerCallback listener : mListeners) {
                        listener.onPlay();
                    }
                    mPreparing = false;
                } else {
                    if (mCallback != null) {
                        mCallback.onBufferingEnd();
                    }
                    for (IPlayerFactory.PlayerCallback listener : mListeners) {
                        listener.onBufferingEnd();
                    }
                }
                break;
            }
            // ENDED while still preparing is not reported. The case falls into default, which only
            // breaks.
            case Player.STATE_ENDED: {
                if (!mPreparing) {
                    if (mCallback != null) {
                        mCallback.onCompleted();
                    }
                    for (IPlayerFactory.PlayerCallback listener : mListeners) {
                        listener.onCompleted();
                    }
                }
            }
            default: {
                break;
            }
        }
    }

    /**
     * A source error whose cause is a behind-live-window or stuck-playlist exception triggers a
     * restart, but only after setVideoPath has stored a URL and clip. Any other error whose cause
     * is an IOException is reported with the code pair -70000, 8. Everything else is reported as
     * 1, 1. In both reporting branches mCallback hears first, then the listeners.
     */
    public void onError(Exception e) {
        // Restart the stream when the player falls behind the live window or the HLS playlist gets stuck.
        if (e instanceof ExoPlaybackException && ((ExoPlaybackException)e).type == ExoPlaybackException.TYPE_SOURCE && ((((ExoPlaybackException)e).getSourceException() instanceof BehindLiveWindowException) ||
            (((ExoPlaybackException)e).getSourceException() instanceof HlsPlaylistTracker.PlaylistStuckException)) && mUrl != null && mClip != null) {
            Log.d(TAG, "onError(): recoverable error detected, restarting stream");
            restart();
        } else if (e.getCause() instanceof IOException) {
            Log.e(TAG, "onError() : " + e, e);
            if (mCallback != null) {
                mCallback.onError(-70000, 8, null);
            }
            for (IPlayerFactory.PlayerCallback listener : mListeners) {
                listener.onError(-70000, 8, null);
            }
        } else {
            Log.e(TAG, "onError() : " + e, e);
            if (mCallback != null) {
                mCallback.onError(1, 1, null);
            }
            for (IPlayerFactory.PlayerCallback listener : mListeners) {
                listener.onError(1, 1, null);
            }
        }
    }

    /**
     * Rebuilds the player from the saved URL and clip at position 0. mPreparing is cleared after
     * setVideoPath has set it, so the rebuilt stream's first BUFFERING and READY are reported as
     * onBufferingStart and onBufferingEnd rather than as a new onLoad and onPlay.
     */
    private void restart() {
        mPlayer.release();
        mediaController = null;
        mPlayer = null;
        mPlayControl2.release();
        mPlayControl2 = null;
        setVideoPath(mUrl, 0, mClip);
        mPreparing = false;
    }

    /**
     * The external surface is dropped, so a later setVideoPath falls back to the view-based
     * outputs.
     */
    @Override
    public void destroy() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        surface = null;
    }

    /**
     * Cookies are only those collected by the shared cookie manager.
     */
    @Override
    public void setCookie(String cookie) {
    }

    @Override
    public void setPlayreadyLAUrl(String url) {
        mLAUrl = url;
    }

    /**
     * Returns the callback being replaced, so a caller can put it back later.
     */
    @Override
    public IPlayerFactory.PlayerCallback setCallback(
        IPlayerFactory.PlayerCallback playerCallback) {
        IPlayerFactory.PlayerCallback prev = mCallback;
        mCallback = playerCallback;
        return prev;
    }

    /**
     * Joins the text of all cues with newlines and no trailing newline; for example, cues "Hello"
     * and "World" give "Hello\nWorld". An empty list sends an empty string, and a null list sends
     * nothing. When mCallback is null the listeners are skipped as well.
     */
    @Override
    public void onCues(List<Cue> cues) {
        if (mCallback == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (cues != null) {
            for (int i = 0; i < cues.size(); i++) {
                Cue c = cues.get(i);
                if (i == cues.size() - 1) {
                    sb.append(c.text);
                } else {
                    sb.append(c.text + "\n");
                }
            }
            mCallback.onText(sb.toString(), false);
            for (IPlayerFactory.PlayerCallback listener : mListeners) {
                listener.onText(sb.toString(), false);
            }
        }

    }

    @Override
    public void addListener(IPlayerFactory.PlayerCallback listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(IPlayerFactory.PlayerCallback listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * The aspect ratio accounts for non-square pixels. For example, 1440 x 1080 with a pixel ratio
     * of 1.3333 gives about 1920 / 1080, or 1.778; a height of 0 gives 1. Only the layouts that
     * set videoFrame are resized.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        if (videoFrame != null) {
            float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
            videoFrame.setAspectRatio(aspectRatio);
        }
        Log.d("Pixel density ", width + " " + height);
    }

    @Override
    public void onRenderedFirstFrame() {

    }

    /**
     * Walks every text renderer's track groups and uses the first format of each group. Groups
     * without a language are skipped, and duplicates are dropped according to LanguageTrack's
     * equals. The list is empty before the first setVideoPath or before the track mapping exists.
     */
    @Override
    public List<LanguageTrack> getClosedCaptionTracks() {
        List<LanguageTrack> retVal = new ArrayList<>();
        if (mTrackSelector == null) {
            return retVal;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                if (trackGroups.length > 0 && mPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                    for (int j = 0; j < trackGroups.length; j++) {
                        Format format = trackGroups.get(j).getFormat(0);
                        if (format.language != null) {
                            LanguageTrack track = new LanguageTrack(format.language, format.id);
                            if (!retVal.contains(track)) {
                                retVal.add(track);
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * The choice is stored before any check, so a track requested too early is applied later from
     * onTracksChanged or a text load. A null or empty id leaves any earlier override in place. Ids
     * must match exactly, and the last matching group wins. The override selects track 0 of that
     * group on its renderer.
     */
    @Override
    public void setClosedCaptionTrack(LanguageTrack track) {
        closedCaptionTrack = track;
        getClosedCaptionTracks();
        if (track == null || track.getId() == null || track.getId().isEmpty() || mTrackSelector == null) {
            return;
        }
        int trackIndex = -1;
        int renderIndex = -1;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                if (trackGroups.length > 0 && mPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                    for (int j = 0; j < trackGroups.length; j++) {
                        Format format = trackGroups.get(j).getFormat(0);
                        if (format.id != null && format.id.equals(track.getId())) {
                            renderIndex = i;
                            trackIndex = j;
                        }
                    }
                }
            }
        }
        if (trackIndex != -1) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(renderIndex);
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(trackIndex, 0);
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setSelectionOverride(renderIndex, trackGroups, override));
        }
    }

    /**
     * Collects audio tracks the same way as getClosedCaptionTracks, but from audio renderers.
     */
    @Override
    public List<LanguageTrack> getAudioTracks() {
        List<LanguageTrack> retVal = new ArrayList<>();
        if (mTrackSelector == null) {
            return retVal;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                if (trackGroups.length > 0 && mPlayer.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                    for (int j = 0; j < trackGroups.length; j++) {
                        Format format = trackGroups.get(j).getFormat(0);
                        if (format.language != null) {
                            LanguageTrack track = new LanguageTrack(format.language, format.id);
                            if (!retVal.contains(track)) {
                                retVal.add(track);
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * The choice is stored first so it can be re-applied later. Each audio renderer is searched in
     * two passes: first by case-insensitive id, and only if that finds nothing, by comparing the
     * requested language with the string form of a LanguageTrack built from each format. That
     * format's id stands in for a missing language. The search stops at the first renderer with a
     * match, and that group's track 0 is selected.
     */
    @Override
    public void setAudioTrack(LanguageTrack track) {
        audioTrack = track;
        if (mPlayer != null && track != null && track.getId() != null && !track.getId().isEmpty() && mTrackSelector != null) {
            int trackIndex = -1;
            int renderIndex = -1;
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                    if (trackGroups.length > 0 && mPlayer.getRendererType(i) == C.TRACK_TYPE_AUDIO && renderIndex == -1) {
                        for (int j = 0; j < trackGroups.length; j++) {

                            Format format = trackGroups.get(j).getFormat(0);
                            String id = format.id;
                            if (id != null && id.equalsIgnoreCase(track.getId())) {
                                renderIndex = i;
                                trackIndex = j;
                                break;
                            }
                        }
                        for (int j = 0; j < trackGroups.length && renderIndex == -1; j++) {

                            Format format = trackGroups.get(j).getFormat(0);
                            String lang;
                            if (format.language!= null) {
                                lang = format.language;
                            } else {
                                lang = format.id;
                            }

                            if (lang != null && new LanguageTrack(lang , format.id).toString().equalsIgnoreCase(track.getLanguage())) {
                                renderIndex = i;
                                trackIndex = j;
                                break;
                            }
                        }
                    }
                }
            }
            if (trackIndex != -1) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(renderIndex);
                DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(trackIndex, 0);
                mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setSelectionOverride(renderIndex, trackGroups, override));
            }

        }
    }

    /**
     * Without controls, any touch listener is removed. Otherwise a tap toggles the MediaController
     * for non-live streams; show(0) keeps it visible until the next tap hides it. Live streams
     * leave the touch unconsumed. Nothing happens while mediaController is still null.
     */
    private void setMediaControlsEnabled() {
        if (!useControls && mPlayerHolder !=null) {
            mPlayerHolder.setOnTouchListener(null);
            return;
        }
        if (mediaController != null && mPlayerHolder !=null) {
            mediaController.setEnabled(true);
            // One more trick to toggle media controller on single click
            mPlayerHolder.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean retVal = false;
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!mIsLive) {
                            if (mediaController.isShowing()) {
                                mediaController.hide();
                            } else {
                                mediaController.show(0);
                            }
                            view.performClick();
                            retVal = true;
                        }
                    }
                    return retVal;
                }
            });
        }
    }

    /**
     * Exposes the current SimpleExoPlayer as an Object; it is null before setVideoPath and after
     * stopPlayback.
     */
    @Override
    public Object getPlayer() {
        return mPlayer;
    }

    /**
     * Adapts the ExoPlayer to android's MediaController.
     */
    class PlayerControl2 implements MediaController.MediaPlayerControl {
        /**
         * Player this adapter drives. restart calls release() to drop the reference before
         * building a new player and adapter.
         */
        ExoPlayer exoPlayer;

        public PlayerControl2(ExoPlayer obj) {
            exoPlayer = obj;
        }

        public void release() {
            exoPlayer = null;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getBufferPercentage() {
            // Passes through ExoPlayer's buffered percentage, which the MediaController shows as
            // its secondary progress.
            return exoPlayer.getBufferedPercentage();
        }

        @Override
        public int getCurrentPosition() {
            // Reports 0 whenever the duration is unset, such as before the timeline is known, even
            // if a position exists.
            return exoPlayer.getDuration() == C.TIME_UNSET ? 0 : (int) exoPlayer.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return exoPlayer.getDuration() == C.TIME_UNSET ? 0 : (int) exoPlayer.getDuration();
        }

        @Override
        public boolean isPlaying() {
            return exoPlayer.getPlayWhenReady();
        }

        /**
         * Unlike the outer pause, this does not update lastDuration; it still notifies mCallback
         * first and then the listeners.
         */
        @Override
        public void pause() {
            exoPlayer.setPlayWhenReady(false);
            mCallback.onPause();
            for (IPlayerFactory.PlayerCallback listener : mListeners) {
                listener.onPause();
            }
        }

        /**
         * Clamps using this adapter's getDuration, which is already 0 for an unset duration. For
         * example, a 90000 ms request on a 60000 ms clip seeks to 60000.
         */
        @Override
        public void seekTo(int timeMillis) {
            long seekPosition = exoPlayer.getDuration() == C.TIME_UNSET ? 0 : Math.min(Math.max(0, timeMillis), getDuration());
            exoPlayer.seekTo(seekPosition);
            mCallback.onSeek(getCurrentPosition(), timeMillis);
            for (IPlayerFactory.PlayerCallback listener : mListeners) {
                listener.onSeek(getCurrentPosition(), timeMillis);
            }
        }

        /**
         * Called by the MediaController's play button; it notifies the callbacks the same way as
         * the outer play.
         */
        @Override
        public void start() {
            exoPlayer.setPlayWhenReady(true);
            mCallback.onPlay();
            for (IPlayerFactory.PlayerCallback listener : mListeners) {
                listener.onPlay();
            }
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    }

    /**
     * When set, key events and enableMediaController go to this controller instead of the touch
     * MediaController.
     */
    private MediaControllerTV mTVController = null;

    /**
     * Recreated with each player in setVideoPath; stopPlayback and restart set it to null.
     */
    private PlayerControl2 mPlayControl2;
    /**
     * Updated only by pause, and read by getDuration when no usable duration is available.
     */
    int lastDuration = 0;
}

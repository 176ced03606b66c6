/*
 * Stand-in for Google Play services' cast session (the host program that finds the Chromecasts on the network
 * and runs the session with the channel's receiver application; this host has no Play services) and for one
 * Chromecast on the network, "Living Room TV", whose receiver plays what the app loads. The cast framework
 * 18.1.0 and Play services basement stay: the app runs on Robolectric, which instruments the public classes the
 * app calls (robolectric.properties: instrumentedPackages) and binds them to the shadows below
 * (robolectric.properties: shadows). Only the members the app calls are stood in.
 *
 * Play services are there, so CastContext.getSharedInstance makes the shared context from the manifest's
 * options provider. The receiver is a media route of the MediaRouter, so the app's cast button
 * (CastButtonFactory) lists it: selecting it connects the session, unselecting it ("Stop casting")
 * disconnects it; the cast-state listeners hear CONNECTED and NOT_CONNECTED. The session's RemoteMediaClient
 * plays what is loaded as a receiver does: the position runs with the app's clock from the one given, up to
 * the stream's duration, while PLAYING; its listeners hear each change on the main thread, its progress
 * listeners each period.
 */
package com.google.android.gms.playservices;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.internal.zzk;
import com.google.android.gms.cast.internal.zzah;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.cast.zzq;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlayServicesCast {
    private static final String TAG = PlayServicesCast.class.getSimpleName();

    private static final String RECEIVER_NAME = "Living Room TV"; // the receiver on the network
    private static final String RECEIVER_ID = "living-room-tv";

    private static CastOptions sOptions;
    private static CastSession sSession; // the connected session, else null
    private static final List<CastStateListener> sListeners = new CopyOnWriteArrayList<>();

    private PlayServicesCast() {
    }

    private static String getCategory() {
        return CastMediaControlIntent.categoryForCast(sOptions.getReceiverApplicationId());
    }

    private static void notifyCastState() {
        // Only CONNECTED or NOT_CONNECTED is ever heard here, while the framework also gives
        // CONNECTING while a session starts and NO_DEVICES_AVAILABLE when no receiver is found.
        int state = sSession != null ? CastState.CONNECTED : CastState.NOT_CONNECTED;
        for (CastStateListener listener : sListeners) {
            listener.onCastStateChanged(state);
        }
    }

    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class ShadowGoogleApiAvailability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Fixed SUCCESS whatever is installed and for any context, while the real check
            // compares the installed Play services with the version the app needs.
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(value = CastContext.class, isInAndroidSdk = false)
    public static class ShadowCastContext {
        private SessionManager mSessionManager;

        @Implementation
        protected void __constructor__(Context context, CastOptions options, List<SessionProvider> providers) {
            sOptions = options;
            mSessionManager = new SessionManager(null, context);
            // Play services find the receiver on the network: a route of the MediaRouter, which the cast button lists
            MediaRouter.getInstance(context).addProvider(new ReceiverProvider(context));
        }

        @Implementation
        protected SessionManager getSessionManager() {
            return mSessionManager;
        }

        @Implementation
        protected MediaRouteSelector getMergedSelector() {
            return new MediaRouteSelector.Builder().addControlCategory(getCategory()).build();
        }

        @Implementation
        protected void addCastStateListener(CastStateListener listener) {
            sListeners.add(listener);
        }

        @Implementation
        protected void removeCastStateListener(CastStateListener listener) {
            sListeners.remove(listener);
        }
    }

    @Implements(value = SessionManager.class, isInAndroidSdk = false)
    public static class ShadowSessionManager {
        @Implementation
        protected CastSession getCurrentCastSession() {
            return sSession;
        }
    }

    @Implements(value = Session.class, isInAndroidSdk = false)
    public static class ShadowSession {
        @RealObject
        private Session mRealSession;

        @Implementation
        protected void __constructor__(Context context, String category, String sessionId) {
        }

        @Implementation
        protected boolean isConnected() {
            return mRealSession == sSession;
        }

        @Implementation
        protected boolean isConnecting() {
            // Always false, since a session here exists only once it is connected, while a real
            // session reports true while it connects.
            return false;
        }
    }

    @Implements(value = CastSession.class, isInAndroidSdk = false)
    public static class ShadowCastSession extends ShadowSession {
        private CastDevice mDevice;
        private RemoteMediaClient mRemoteMediaClient;

        @Implementation
        protected void __constructor__(Context context, String category, String sessionId, CastOptions options,
                zzq castClient, zzk notifications) {
            mDevice = newDevice();
            mRemoteMediaClient = new RemoteMediaClient(null);
        }

        @Implementation
        protected CastDevice getCastDevice() {
            return mDevice;
        }

        @Implementation
        protected RemoteMediaClient getRemoteMediaClient() {
            return mRemoteMediaClient;
        }

        /** the receiver as discovery describes it: id, address, friendly name, model, version, port, icons, capabilities, status, ... */
        private static CastDevice newDevice() {
            try {
                Constructor<?> constructor = CastDevice.class.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                return (CastDevice) constructor.newInstance(RECEIVER_ID, "127.0.0.1", RECEIVER_NAME, "Chromecast", "1.0", 8009, null,
                        CastDevice.CAPABILITY_VIDEO_OUT | CastDevice.CAPABILITY_AUDIO_OUT, 0, null, null, 0, null, null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Play services' route provider: the receiver found on the network. The route selected starts the session,
     * unselected ends it.
     */
    private static class ReceiverProvider extends MediaRouteProvider {
        ReceiverProvider(Context context) {
            super(context);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(getCategory());
            setDescriptor(new MediaRouteProviderDescriptor.Builder()
                    .addRoute(new MediaRouteDescriptor.Builder(RECEIVER_ID, RECEIVER_NAME)
                            .addControlFilter(filter)
                            .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                            .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                            .build())
                    .build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() {
                @Override
                public void onSelect() {
                    Log.d(TAG, "connected to " + RECEIVER_NAME);
                    // The session is connected as soon as it exists, with the fixed device of
                    // newDevice, and cannot fail, while a real launch of the receiver application
                    // takes time and can fail.
                    sSession = new CastSession(getContext(), getCategory(), RECEIVER_ID, sOptions, null, null);
                    notifyCastState();
                }

                @Override
                public void onUnselect() {
                    if (sSession != null) {
                        Log.d(TAG, "disconnected from " + RECEIVER_NAME);
                        sSession = null;
                        notifyCastState();
                    }
                }
            };
        }
    }

    @Implements(value = RemoteMediaClient.class, isInAndroidSdk = false)
    public static class ShadowRemoteMediaClient {
        @RealObject
        private RemoteMediaClient mRealClient;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final List<RemoteMediaClient.Listener> mListeners = new CopyOnWriteArrayList<>();
        private final List<RemoteMediaClient.ProgressListener> mProgressListeners = new CopyOnWriteArrayList<>();
        private MediaStatus mStatus; // the receiver's media status: null before a load; heard while the session is connected
        private MediaQueueItem mItem; // the item playing, null once removed
        private long mPosition; // the stream position, ms, at mPositionTime on the clock
        private long mPositionTime;

        @Implementation
        protected void __constructor__(zzah channel) {
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay, long position) {
            try {
                // The media session id and the item id are fixed at 1, where a real receiver
                // assigns them, and no request leaves the client: update answers it at once.
                mStatus = new MediaStatus(new JSONObject().put("mediaSessionId", 1));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            mItem = new MediaQueueItem.Builder(mediaInfo).setItemId(1).setAutoplay(autoplay).build();
            mStatus.setMediaInfo(mediaInfo);
            mStatus.setCurrentItemId(mItem.getItemId());
            Log.d(TAG, "load " + mediaInfo.getContentId() + " from " + position + " ms");
            // A real receiver passes through BUFFERING while it loads; here the state is PLAYING
            // or PAUSED at once, and no method passes BUFFERING to update, so isBuffering never
            // turns true.
            return update(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, position);
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> pause() {
            return update(MediaStatus.PLAYER_STATE_PAUSED, getApproximateStreamPosition());
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> play() {
            return update(MediaStatus.PLAYER_STATE_PLAYING, getApproximateStreamPosition());
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> seek(long position, int resumeState) {
            int state = resumeState == RemoteMediaClient.RESUME_STATE_PLAY ? MediaStatus.PLAYER_STATE_PLAYING
                    : resumeState == RemoteMediaClient.RESUME_STATE_PAUSE ? MediaStatus.PLAYER_STATE_PAUSED : getPlayerState();
            return update(state, Math.min(position, getStreamDuration()));
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> queueRemoveItem(int itemId, JSONObject customData) {
            if (mItem != null && mItem.getItemId() == itemId) {
                mItem = null;
                return update(MediaStatus.PLAYER_STATE_IDLE, getApproximateStreamPosition());
            }
            return update(getPlayerState(), getApproximateStreamPosition());
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
            if (getMediaStatus() != null) {
                mStatus.setActiveTrackIds(trackIds);
            }
            return update(getPlayerState(), getApproximateStreamPosition());
        }

        /** the receiver's state changes (none without media): the listeners hear it, the request is answered */
        private PendingResult<RemoteMediaClient.MediaChannelResult> update(int playerState, long position) {
            final boolean done = getMediaStatus() != null;
            if (done) {
                mStatus.setPlayerState(playerState);
                mPosition = position;
                mPositionTime = SystemClock.elapsedRealtime();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only onStatusUpdated is called, even after a load, while the framework
                        // also calls onMetadataUpdated when new media comes.
                        for (RemoteMediaClient.Listener listener : mListeners) {
                            listener.onStatusUpdated();
                        }
                    }
                });
            }
            return PendingResults.immediatePendingResult(new RemoteMediaClient.MediaChannelResult() {
                @Override
                public Status getStatus() {
                    return new Status(done ? CommonStatusCodes.SUCCESS : RemoteMediaClient.STATUS_FAILED);
                }

                @Override
                public JSONObject getCustomData() {
                    return null;
                }

                @Override
                public MediaError getMediaError() {
                    return null;
                }
            });
        }

        @Implementation
        protected long getApproximateStreamPosition() {
            if (getPlayerState() != MediaStatus.PLAYER_STATE_PLAYING) {
                return mPosition;
            }
            // For example, a position of 10000 ms set 5000 ms ago gives 15000 ms, or 12000 ms if
            // the stream lasts 12000 ms; at that cap the state stays PLAYING, while a receiver
            // turns IDLE with reason FINISHED.
            return Math.min(mPosition + SystemClock.elapsedRealtime() - mPositionTime, getStreamDuration());
        }

        @Implementation
        protected long getStreamDuration() {
            return getMediaStatus() != null ? mStatus.getMediaInfo().getStreamDuration() : 0;
        }

        @Implementation
        protected MediaStatus getMediaStatus() {
            return isConnected() ? mStatus : null;
        }

        @Implementation
        protected int getPlayerState() {
            return getMediaStatus() != null ? mStatus.getPlayerState() : MediaStatus.PLAYER_STATE_IDLE;
        }

        @Implementation
        protected boolean isBuffering() {
            return getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING;
        }

        @Implementation
        protected boolean isPaused() {
            return getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED;
        }

        @Implementation
        protected MediaQueueItem getCurrentItem() {
            return getMediaStatus() != null ? mItem : null;
        }

        @Implementation
        protected void addListener(RemoteMediaClient.Listener listener) {
            mListeners.add(listener);
        }

        @Implementation
        protected void removeListener(RemoteMediaClient.Listener listener) {
            mListeners.remove(listener);
        }

        @Implementation
        protected boolean addProgressListener(final RemoteMediaClient.ProgressListener listener, final long periodMs) {
            mProgressListeners.add(listener);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mProgressListeners.contains(listener) && isConnected()) {
                        if (mStatus != null) {
                            listener.onProgressUpdated(getApproximateStreamPosition(), getStreamDuration());
                        }
                        mHandler.postDelayed(this, periodMs);
                    }
                }
            }, periodMs);
            return true;
        }

        @Implementation
        protected void removeProgressListener(RemoteMediaClient.ProgressListener listener) {
            mProgressListeners.remove(listener);
        }

        /** @return true while the client's session is connected */
        private boolean isConnected() {
            return sSession != null && sSession.getRemoteMediaClient() == mRealClient;
        }
    }
}

/*
 * Starts a DRM streaming session for the current metadata once the device is activated, and turns
 * the session's broadcast notifications into listener updates. setPlaybackParams stores the
 * metadata and picks a live or VOD session type. execute registers a local broadcast receiver and
 * then builds and starts the session asynchronously. The receiver later reports readiness with the
 * session's local URL, or sends the service back to activation. stop clears the metadata and the
 * session and unregisters the receiver.
 */
package com.cisco.infinitevideo.commonlib.drm.vgdrm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.cisco.infinitevideo.api.drm.VGDRMMetadata;
import com.cisco.infinitevideo.commonlib.drm.DrmService;
import com.cisco.infinitevideo.commonlib.drm.IDrmMonitor;
import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.generic.VGDrmFactory;
import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.generic.VGDrmProtectionType;
import com.solvolia.vgdrm.api.generic.VGDrmStatus;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;
import com.solvolia.vgdrm.api.media.VGDrmOTTStreamViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmStreamViewingSession;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VGDrmPlaybackRequest implements VGDrmService.IVGDRMServiceRequest {
    private static final String TAG = VGDrmPlaybackRequest.class.getSimpleName();

    private VGDRMMetadata metadata;
    private Context context;
    private final VGDrmService vgDrmService;
    private final VGDrmController controller;
    private VGDrmStreamViewingSession.VGDrmStreamViewingSessionType sessionType;
    private VGDrmOTTStreamViewingSession mSession;
    private Set<IDrmMonitor> mListeners = new HashSet<>();
    /**
     * Runs for each local broadcast matching the filter built in registerReceiver; only
     * notifications that also carry the viewing-session category are handled.
     */
    BroadcastReceiver viewingSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION")) {
                VGDrmStatus status = (VGDrmStatus) intent.getSerializableExtra("vgdrmStatusObj");
                Log.d(TAG, "VGDRM action notification: status = " + status.getStatusCode());

                if (intent.getCategories().contains("com.solvolia.vgdrm.category.VGDRM_CATEGORY_VIEWING_SESSION")) {
                    String playbackURL = null;
                    // Status 1032585360 is the code that notifyListeners maps to PLAYBACK_READY;
                    // the session's local URL is stored in the metadata and passed to listeners.
                    if (status.getStatusCode() == 1032585360) {
                        Log.d(TAG, "VGDRM action notification: playback is ready: url = " + mSession.getLocalURL());

                        playbackURL = mSession.getLocalURL();
                        metadata.setConsumableURL(playbackURL);
                    } else if (status.getStatusCode() == -35651576) {
                        try {
                            controller.deactivateDevice();
                        } catch (Exception ex) {
                            Log.e(TAG, "faiiled to de-activate device", ex);
                        }

                        vgDrmService.moveToState(DrmService.DRM_SERVICE_STATE.INITIALIZED);
                        return;
                    }

                    // Every other status reaches listeners with a null URL, and the raw code is
                    // sent both as the status to map and as the error value.
                    notifyListeners(status.getStatusCode(), playbackURL, status.getStatusCode());
                }
            }
        }
    };

    public VGDrmPlaybackRequest(VGDrmService vgDrmService, VGDrmController controller, Context context) {
        this.vgDrmService = vgDrmService;
        this.context = context;
        this.controller = controller;

    }

    public void setPlaybackParams(VGDRMMetadata metadata) {
        Log.d(TAG, "setPlaybackParams() : url = " + metadata.getPlayUrl()
                + ", contentId = " + metadata.getContentId());
        this.metadata = metadata;

        // Only LINEAR gives a live-stream session; any other session type, including null, becomes
        // VOD.
        if (VGDRMMetadata.SESSION_TYPE.LINEAR.equals(metadata.getSessionType())) {
            sessionType = VGDrmStreamViewingSession.VGDrmStreamViewingSessionType.VGDRM_VIEWING_SESSION_TYPE_LIVE_STREAM;
        } else {
            sessionType = VGDrmStreamViewingSession.VGDrmStreamViewingSessionType.VGDRM_VIEWING_SESSION_TYPE_VOD;
        }
    }

    @Override
    public boolean isReady() {
        // Depends on enum order: DEVICE_ACTIVATED and every later state, including PLAYBACK_ERROR,
        // count as ready.
        return (metadata != null &&
                vgDrmService.getState().ordinal() >= DrmService.DRM_SERVICE_STATE.DEVICE_ACTIVATED.ordinal());
    }

    @Override
    public void execute() {
        Log.d(TAG, "execute() : isReady() = " + isReady());
        if (isReady()) {
            playback();
        }
    }

    private void playback() {
        // Registered before the session is created so that the session's notifications can be
        // received.
        registerReceiver();
        String playbackURL = metadata.getPlayUrl();
        // For example, a play URL of a/b/c.m3u8 becomes c.m3u8; a URL without '/' passes
        // unchanged, and a null URL stays null.
        if (playbackURL != null && playbackURL.contains("/")) {
            // only the part after the last '/' is handed to the DRM session
            playbackURL = playbackURL.substring(metadata.getPlayUrl().lastIndexOf("/") + 1);
        }

        Log.d(TAG, "playback: redirect url = " + metadata.getPlayUrl());
        Log.d(TAG, "playback: url suffix = " + playbackURL);
        Log.d(TAG, "playback: stream_token present = " + (metadata.getToken() != null));
        Log.d(TAG, "playback: drmContentID = " + metadata.getContentId());
        Log.d(TAG, "playback: offerPacket = " + metadata.getOfferPacket());
        Log.d(TAG, "playback: sessionType = " + metadata.getSessionType());

        VGDrmOTTStreamViewingSession session = VGDrmFactory.getInstance()
                .createVGDrmOTTStreamViewingSession(sessionType);
        session.setDrmToken(metadata.getToken());
        session.setURL(playbackURL);
        session.setURLType(VGDrmURLType.VGDRM_URL_TYPE_HEADEND_COMBINED_WITH_CLIENT);
        session.setContentId(metadata.getContentId());
        session.setDrmOfferPacket(metadata.getOfferPacket());

        session.setCDNManagerParameter(metadata.getCdnManagerParams());
        session.setProtectionType(VGDrmProtectionType.VGDRM_PROTECTION_TYPE_CISCO_DRM);
        // Readiness and errors arrive later through viewingSessionReceiver, not from this call.
        session.startAsync();

        mSession = session;
    }

    public void stop() {
        Log.d(TAG, "stop(): mSession = " + mSession);
        // Clearing metadata makes isReady false until setPlaybackParams runs again.
        metadata = null;
        if (mSession != null) {
            try {
                Log.d(TAG, "stop(): Stopping drm session");
                // The receiver is unregistered only when a session exists; a
                // VGDrmIllegalStateException from stop is logged, and mSession is still cleared.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(viewingSessionReceiver);
                mSession.stop();
            } catch (VGDrmIllegalStateException e) {
                Log.e(TAG, "stop(): Failed to stop drm session: ", e);
            }
        }
        mSession = null;
    }

    public void addListener(IDrmMonitor listener) {
        mListeners.add(listener);
    }

    public void removeListener(IDrmMonitor listener) {
        mListeners.remove(listener);
    }

    protected void registerReceiver() {

        IntentFilter filter = new IntentFilter("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
        filter.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_STATUS");
        filter.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_VIEWING_SESSION");
        filter.addCategory("viewingSessionObject");
        // Unregistering first keeps the receiver registered only once when playback runs several
        // times.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(viewingSessionReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(viewingSessionReceiver, filter);
    }

    private void notifyListeners(int vgdrmStatus, String localplaybackURL, int error) {
        Iterator<IDrmMonitor> itr = mListeners.iterator();
        int status;
        // For example, -41942893 and -41942859 both become CONCURRENCY_ERROR, and any unlisted
        // code becomes UNKNOWN_ERROR.
        switch (vgdrmStatus) {
            case -41942917:
                status = IDrmMonitor.USER_NOT_AUTHORIZED;
                break;

            case -41942916:
            case -35651576:
                status = IDrmMonitor.ACTIVATION_NEEDED;
                break;

            case -41942893:
            case -41942859:
                status = IDrmMonitor.CONCURRENCY_ERROR;
                break;

            case 1032585360:
                status = IDrmMonitor.PLAYBACK_READY;
                break;

            default:
                status = IDrmMonitor.UNKNOWN_ERROR;
                break;
        }

        Log.d(TAG, "notifyListeners(): count = " + mListeners.size()
                + " status = " + status
                + " error = " + error
                + " localplaybackURL = " + localplaybackURL);
        // Listeners must not be added or removed inside onDrmUpdate, because the HashSet is
        // iterated directly and its iterator fails on changes made during iteration.
        while (itr.hasNext()) {
            IDrmMonitor listener = itr.next();
            listener.onDrmUpdate(status, localplaybackURL, error);
        }
    }
}

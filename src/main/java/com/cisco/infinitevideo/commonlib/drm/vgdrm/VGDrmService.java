/*
 * Drives the DRM controller through a state machine: initialization, then device activation, then
 * playback. Each state change goes through moveToState, which runs the request that the new state
 * unlocks. INITIALIZED runs activation, DEVICE_ACTIVATED or LINEAR_PLAYBACK_REQUESTED runs
 * playback, and the error states report to the monitor. A request runs only if its isReady check
 * passes. Because of this, a play call made before initialization finishes is picked up when
 * INITIALIZED arrives.
 */
package com.cisco.infinitevideo.commonlib.drm.vgdrm;

import android.util.Log;

import com.cisco.infinitevideo.api.drm.DrmMetadata;
import com.cisco.infinitevideo.api.drm.VGDRMMetadata;
import com.cisco.infinitevideo.commonlib.drm.DrmService;
import com.cisco.infinitevideo.commonlib.drm.IDrmMonitor;
import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.base.VGDrmOnInitializationListener;
import com.solvolia.vgdrm.api.generic.VGDrmFactory;

public class VGDrmService extends DrmService implements VGDrmOnInitializationListener {
    private static final String TAG = DrmService.class.getSimpleName();

    private VGDrmController mController;
    private VGDrmPlaybackRequest mPlaybackRequest;
    private VGDrmDeviceActiviationRequest mDeviceActivationRequest;
    /**
     * Holds only the most recently registered listener and gets error-state updates; playback
     * updates go to all listeners held by the playback request.
     */
    private IDrmMonitor monitor;

    @Override
    public void onInitializationResult(int notification) {
        Log.d(TAG, "onInitializationResult() : status = " + notification);

        // 0 and 2114978302 both count as a successful initialization
        if (notification == 0
                || notification == 2114978302) {
            Log.d(TAG, "onInitializationResult(): init ok");
            moveToState(DRM_SERVICE_STATE.INITIALIZED);
        } else {
            // This path passes no code, so the monitor receives ACTVIATION_FAILED with error 0.
            moveToState(DRM_SERVICE_STATE.INIT_ERROR);
            Log.e(TAG, "onInitializationResult(): init failed status = " + notification);
        }
    }

    @Override
    protected void start() {
        Log.d(TAG, "start()");

        mController = VGDrmFactory.getInstance().getVGDrmController();
        mController.setOnInitializationListener(this);
        mController.setOnActivationListener(mDeviceActivationRequest);

        try {
            // An exception here sets INIT_ERROR directly without moveToState, so the monitor is
            // not told; the requests below are still created.
            mController.initDrm(context);
        } catch (Exception ex) {
            mState = DRM_SERVICE_STATE.INIT_ERROR;
            Log.e(TAG, "Failed to initialized", ex);
        }

        // play, stopSession, teardown and listener registration all use these requests, so start
        // must run before any of them.
        mPlaybackRequest = new VGDrmPlaybackRequest(this, mController, context);
        mDeviceActivationRequest = new VGDrmDeviceActiviationRequest(this, mController);
    }

    @Override
    protected void teardown() {
        try {
            // The state ends UNINITIALIZED whether or not stopping or shutting down throws.
            mPlaybackRequest.stop();
            mController.shutDownDrm(context);
        } catch (Exception ex) {
            mState = DRM_SERVICE_STATE.UNINITIALIZED;
            Log.e(TAG, "Failed to initialized", ex);
        }

        mState = DRM_SERVICE_STATE.UNINITIALIZED;
    }

    @Override
    public void play(DrmMetadata metadata) {
        if (!(metadata instanceof VGDRMMetadata)) {
            throw new IllegalArgumentException("unsupported metadata type. VGDRMPlaybackMetadata is required");
        }
        Log.d(TAG, "play() metadata = " + metadata);
        mPlaybackRequest.stop();

        mDeviceActivationRequest.setup((VGDRMMetadata) metadata);
        mPlaybackRequest.setPlaybackParams((VGDRMMetadata) metadata);

        // For example, in DEVICE_ACTIVATED playback starts at once; in INITIALIZED or
        // DEVICE_ACTIVATION_ERROR activation runs first; in UNINITIALIZED, INIT_RETRY or
        // INIT_ERROR nothing runs yet.
        if (mState.ordinal() >= DRM_SERVICE_STATE.DEVICE_ACTIVATED.ordinal()) {
            moveToState(DRM_SERVICE_STATE.LINEAR_PLAYBACK_REQUESTED);
        } else {
            if (mState == DRM_SERVICE_STATE.INITIALIZED
                    || mState == DRM_SERVICE_STATE.DEVICE_ACTIVATION_ERROR) {
                handleStateTransit(mDeviceActivationRequest);
            }
        }
    }

    @Override
    public void stopSession() {
        Log.d(TAG, "stopSession() ");
        mPlaybackRequest.stop();
    }

    @Override
    public void registerDrmListener(IDrmMonitor listener) {
        mPlaybackRequest.addListener(listener);
        monitor = listener;
    }

    @Override
    public void unregisterDrmListener(IDrmMonitor listener) {
        mPlaybackRequest.removeListener(listener);
        monitor = null;
    }

    public void moveToState(DRM_SERVICE_STATE newState) {
        moveToState(newState, 0);
    }

    public void moveToState(DRM_SERVICE_STATE newState, int errorCode) {
        // The state is stored before the switch, so a request run below already sees the new state
        // in isReady.
        mState = newState;
        Log.d(TAG, "moveToState(): new state = " + newState + " errorCode = " + errorCode);
        switch (newState) {
            case INITIALIZED:
                Log.e(TAG, "moveToState(): drm Service initialized = " + newState);
                handleStateTransit(mDeviceActivationRequest);
                break;

            // No break here, so DEVICE_ACTIVATED also runs the playback request.
            case DEVICE_ACTIVATED:

            case LINEAR_PLAYBACK_REQUESTED:
                handleStateTransit(mPlaybackRequest);
                break;

            case INIT_ERROR:
            case DEVICE_ACTIVATION_ERROR:
                if (monitor != null) {
                    monitor.onDrmUpdate(IDrmMonitor.ACTVIATION_FAILED, null, errorCode);
                }
                break;
            case PLAYBACK_ERROR:
                Log.e(TAG, "moveToState() error state = " + newState);
                break;
            default:
                break;
        }
    }

    private void handleStateTransit(IVGDRMServiceRequest request) {
        if (request != null && request.isReady()) {
            request.execute();
        }
    }


    public interface IVGDRMServiceRequest {
        boolean isReady();

        void execute();
    }
}

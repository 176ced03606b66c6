/*
 * Keeps at most one started DRM service per DRM type in a static map, and creates one only for
 * VGDRM. It also defines the lifecycle that each concrete service implements. init must store the
 * Android context before getDrmService first creates a service, because start reads that shared
 * static context. destoryInstances stops and tears down each service and then empties the map, so
 * the next getDrmService builds and starts a fresh service.
 */
package com.cisco.infinitevideo.commonlib.drm;

import android.content.Context;
import android.util.Log;

import com.cisco.infinitevideo.api.drm.DrmMetadata;
import com.cisco.infinitevideo.commonlib.drm.vgdrm.VGDrmService;

import java.util.HashMap;
import java.util.Map;

public abstract class DrmService {
    private static String TAG = DrmService.class.getName();
    /**
     * Access from getDrmService is guarded by synchronizing on this map itself.
     */
    private static Map<DrmMetadata.DRM_TYPE, DrmService> instances = new HashMap<>();
    protected static Context context;

    protected DRM_SERVICE_STATE mState = DRM_SERVICE_STATE.UNINITIALIZED;

    public static void init(Context context) {
        DrmService.context = context;
    }

    public static DrmService getDrmService(DrmMetadata.DRM_TYPE type) {
        synchronized (instances) {
            DrmService mService = instances.get(type);
            // Any type other than VGDRM is never created here, so the call returns null.
            if (mService == null && type == DrmMetadata.DRM_TYPE.VGDRM) {
                Log.d(TAG, "getDrmService(): created and starting new DRM Service for type: " + type);
                mService = new VGDrmService();
                mService.start();

                instances.put(type, mService);
            }
            return mService;
        }
    }

    public static void destoryInstances() {
        Log.d(TAG, "getDrmService(): destoryInstances()");
        for (DrmService service : instances.values()) {
            service.stopSession();
            service.teardown();
        }

        instances.clear();
    }

    protected abstract void start();

    protected abstract void teardown();

    public abstract void play(DrmMetadata metadata);

    public abstract void stopSession();

    public abstract void registerDrmListener(IDrmMonitor listener);

    public abstract void unregisterDrmListener(IDrmMonitor listener);

    public DRM_SERVICE_STATE getState() {
        return mState;
    }

    /**
     * Other code compares ordinals, so DEVICE_ACTIVATED and every state declared after it count as
     * activated; keep this order.
     */
    public enum DRM_SERVICE_STATE {
        UNINITIALIZED,
        INITIALIZED,
        INIT_RETRY,
        INIT_ERROR,
        DEVICE_ACTIVATION_ERROR,
        DEVICE_ACTIVATED,
        LINEAR_PLAYBACK_REQUESTED,
        LINEAR_PLAYBACK_READY,
        PLAYBACK_ERROR
    }
}

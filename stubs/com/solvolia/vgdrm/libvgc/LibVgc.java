/*
 * Stand-in for libvgc, the VideoGuard DRM agent (native code loaded by System.loadLibrary("vgc") in
 * VGDrmFactoryImpl and VGDrmBaseService) behind the `native` methods of com.solvolia.vgdrm.impl.*; no registry
 * serves it. The app runs on Robolectric, which instruments com.solvolia.vgdrm.impl (robolectric.properties:
 * instrumentedPackages) and binds those native methods to the shadows below (robolectric.properties: shadows).
 * Only the natives of the app's paths are stood in: initialization, device activation and the OTT stream viewing
 * session. The others are not called on those paths; under Robolectric they answer 0, null or false (so the
 * device is never activated).
 *
 * The agent's device activation and stream keys come from the operator's licence head-end, which can't be had
 * here: like a head-end that doesn't know the device, the stand-in refuses every activation and every viewing
 * session with VGDRM_STATUS_CRED_UNKNOWN, whatever the request carries. Initialization succeeds. The results
 * reach the Java layer from the agent's own thread.
 */
package com.solvolia.vgdrm.libvgc;

import com.solvolia.vgdrm.api.base.VGDrmOnActivationListener;
import com.solvolia.vgdrm.api.base.VGDrmOnInitializationListener;
import com.solvolia.vgdrm.api.generic.VGDrmStatusCodes;
import com.solvolia.vgdrm.impl.base.VGDrmBaseService;
import com.solvolia.vgdrm.impl.base.VGDrmControllerImpl;
import com.solvolia.vgdrm.impl.media.VGDrmViewingSessionImpl;
import com.solvolia.vgdrm.impl.media.VGDrmViewingSessionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class LibVgc {
    private static final int LISTENER_TYPE_INITIALIZATION = 1;
    private static final int REFUSED = VGDrmStatusCodes.VGDRM_STATUS_CRED_UNKNOWN;

    // the agent's own thread, on which its results reach the Java layer
    private static final ExecutorService agent = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "libvgc");
        thread.setDaemon(true);
        return thread;
    });

    private static VGDrmOnInitializationListener initListener;
    private static VGDrmOnActivationListener activationListener;
    private static final AtomicLong lastHandle = new AtomicLong();

    private LibVgc() {
    }

    @Implements(value = VGDrmBaseService.class, isInAndroidSdk = false)
    public static class ShadowVGDrmBaseService {
        @Implementation
        protected int natInitDrm() {
            agent.execute(() -> {
                VGDrmOnInitializationListener listener = initListener;
                if (listener != null) {
                    listener.onInitializationResult(VGDrmStatusCodes.VGDRM_SUCCESS);
                }
            });
            return 0;
        }

        @Implementation
        protected int natRegisterListener(int listenerType, Object listenerObject) {
            if (listenerType == LISTENER_TYPE_INITIALIZATION) {
                initListener = (VGDrmOnInitializationListener) listenerObject;
            }
            return 0;
        }

        @Implementation
        protected int natRemoveListener(int listenerType, Object listenerObject) {
            if (listenerType == LISTENER_TYPE_INITIALIZATION && initListener == listenerObject) {
                initListener = null;
            }
            return 0;
        }
    }

    @Implements(value = VGDrmControllerImpl.class, isInAndroidSdk = false)
    public static class ShadowVGDrmControllerImpl {
        @Implementation
        protected int natRegisterActivationListener(VGDrmOnActivationListener listener) {
            activationListener = listener;
            return 0;
        }

        @Implementation
        protected int natRemoveActivationListener(VGDrmOnActivationListener listener) {
            if (activationListener == listener) {
                activationListener = null;
            }
            return 0;
        }

        @Implementation
        protected int natActivateDevice(int drmMode, String serviceProviderId, String scramblingKey, int activationReason, String serialNumber, int flags) {
            agent.execute(() -> {
                VGDrmOnActivationListener listener = activationListener;
                if (listener != null) {
                    listener.onActivationResult(REFUSED, 0);
                }
            });
            return 0;
        }
    }

    @Implements(value = VGDrmViewingSessionImpl.class, isInAndroidSdk = false)
    public static class ShadowVGDrmViewingSessionImpl {
        @Implementation
        protected long natCreateViewingSession(int deviceType, int sessionType) {
            return lastHandle.incrementAndGet();
        }

        @Implementation
        protected int natStartAsync(final long handle) {
            agent.execute(() -> {
                VGDrmViewingSessionManager manager = VGDrmViewingSessionManager.getInstance(false);
                if (manager != null) {
                    manager.onViewingEvent(handle, REFUSED, 0);
                }
            });
            return 0;
        }
    }
}

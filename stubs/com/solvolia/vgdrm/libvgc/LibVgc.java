/*
 * Stand-in for libvgc, the VideoGuard DRM agent (native code loaded by System.loadLibrary("vgc") in
 * VGDrmFactoryImpl and VGDrmBaseService) behind the `native` methods of com.solvolia.vgdrm.impl.*; no registry
 * serves it. The app runs on Robolectric, which instruments com.solvolia.vgdrm.impl (robolectric.properties:
 * instrumentedPackages) and binds those native methods to the shadows below (robolectric.properties: shadows).
 * Only the natives of the app's paths are stood in: initialization, device activation and the OTT stream viewing
 * session. The others (downloads, catalog, content info, home network, secure sessions, output protection) are not
 * called on those paths; under Robolectric they answer 0, null or false.
 *
 * What the stand-in does (no decryption: the stream is served in the clear):
 * - initialization always succeeds; the result reaches the registered initialization listener from the agent's thread;
 * - activation reads the JSON the app passes (version, signature, siteid, siteuserid, etoken) and refuses an empty
 *   etoken or the etoken "refused" with VGDRM_STATUS_CRED_UNKNOWN; otherwise the device is activated;
 * - a viewing session needs an activated device (else VGDRM_STATUS_ACTIVATION_REQUIRED) and a DRM token
 *   (else VGDRM_STATUS_USER_NOT_ENTITLED); the stream's headend location is the CDN manager parameter (an http(s)
 *   base URL, else VGDRM_STATUS_CDN_MANAGER_FAILURE), combined with the URL the client gives; that URL is the local
 *   URL handed back, with VGDRM_STATUS_PLAYBACK_READY.
 */
package com.solvolia.vgdrm.libvgc;

import com.solvolia.vgdrm.api.base.VGDrmOnActivationListener;
import com.solvolia.vgdrm.api.base.VGDrmOnInitializationListener;
import com.solvolia.vgdrm.api.generic.VGDrmStatusCodes;
import com.solvolia.vgdrm.impl.base.VGDrmBaseService;
import com.solvolia.vgdrm.impl.base.VGDrmControllerImpl;
import com.solvolia.vgdrm.impl.media.VGDrmOTTStreamViewingSessionImpl;
import com.solvolia.vgdrm.impl.media.VGDrmStreamViewingSessionImpl;
import com.solvolia.vgdrm.impl.media.VGDrmViewingSessionImpl;
import com.solvolia.vgdrm.impl.media.VGDrmViewingSessionManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LibVgc {
    private static final int LISTENER_TYPE_INITIALIZATION = 1;

    // the agent's own thread, on which its results reach the Java layer
    private static final ExecutorService agent = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "libvgc");
        thread.setDaemon(true);
        return thread;
    });

    private static VGDrmOnInitializationListener initListener;
    private static VGDrmOnActivationListener activationListener;
    private static volatile boolean activated;
    private static VGDrmViewingSessionManager sessionManager;
    private static final Map<Long, Session> sessions = new HashMap<>();
    private static long lastHandle;

    private static class Session {
        String url = "";
        String token = "";
        String cdnManagerParameter = "";
        String localUrl;
    }

    private LibVgc() {
    }

    private static synchronized Session session(long handle) {
        return sessions.get(handle);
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
        protected int natIsDeviceActivated() {
            return activated ? 1 : 0;
        }

        @Implementation
        protected int natDeactivateDevice() {
            activated = false;
            return 0;
        }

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
            final String etoken;
            try {
                etoken = new JSONObject(scramblingKey).optString("etoken");
            } catch (JSONException e) {
                return VGDrmStatusCodes.VGDRM_STATUS_INVALID_JSON_FORMAT;
            }
            agent.execute(() -> {
                int status = VGDrmStatusCodes.VGDRM_SUCCESS;
                if (etoken.isEmpty() || etoken.equals("refused")) {
                    status = VGDrmStatusCodes.VGDRM_STATUS_CRED_UNKNOWN;
                } else {
                    activated = true;
                }
                VGDrmOnActivationListener listener = activationListener;
                if (listener != null) {
                    listener.onActivationResult(status, 0);
                }
            });
            return 0;
        }
    }

    @Implements(value = VGDrmViewingSessionManager.class, isInAndroidSdk = false)
    public static class ShadowVGDrmViewingSessionManager {
        @RealObject
        private VGDrmViewingSessionManager realManager;

        @Implementation
        protected void natRegisterViewingSessionManager() {
            sessionManager = realManager;
        }

        @Implementation
        protected void natRemoveViewingSessionManager() {
            sessionManager = null;
        }
    }

    @Implements(value = VGDrmViewingSessionImpl.class, isInAndroidSdk = false)
    public static class ShadowVGDrmViewingSessionImpl {
        @Implementation
        protected long natCreateViewingSession(int deviceType, int sessionType) {
            synchronized (LibVgc.class) {
                sessions.put(++lastHandle, new Session());
                return lastHandle;
            }
        }

        @Implementation
        protected int natStartAsync(final long handle) {
            final Session session = session(handle);
            if (session == null) {
                return VGDrmStatusCodes.VGDRM_FAILURE;
            }
            agent.execute(() -> {
                int status;
                if (!activated) {
                    status = VGDrmStatusCodes.VGDRM_STATUS_ACTIVATION_REQUIRED;
                } else if (session.token.isEmpty()) {
                    status = VGDrmStatusCodes.VGDRM_STATUS_USER_NOT_ENTITLED;
                } else if (!session.cdnManagerParameter.matches("https?://.+")) {
                    status = VGDrmStatusCodes.VGDRM_STATUS_CDN_MANAGER_FAILURE;
                } else {
                    String base = session.cdnManagerParameter;
                    session.localUrl = base.endsWith("/") ? base + session.url : base + "/" + session.url;
                    status = VGDrmStatusCodes.VGDRM_STATUS_PLAYBACK_READY;
                }
                VGDrmViewingSessionManager manager = sessionManager;
                if (manager != null) {
                    manager.onViewingEvent(handle, status, 0);
                }
            });
            return 0;
        }

        @Implementation
        protected void natStopViewingSession(long handle) {
            synchronized (LibVgc.class) {
                sessions.remove(handle);
            }
        }

        @Implementation
        protected String natGetLocalUrl(long handle) {
            Session session = session(handle);
            return session != null ? session.localUrl : null;
        }
    }

    @Implements(value = VGDrmStreamViewingSessionImpl.class, isInAndroidSdk = false)
    public static class ShadowVGDrmStreamViewingSessionImpl extends ShadowVGDrmViewingSessionImpl {
        @Implementation
        protected int natSetUrl(long viewingSessionHandle, String url) {
            session(viewingSessionHandle).url = url;
            return 0;
        }
    }

    @Implements(value = VGDrmOTTStreamViewingSessionImpl.class, isInAndroidSdk = false)
    public static class ShadowVGDrmOTTStreamViewingSessionImpl extends ShadowVGDrmStreamViewingSessionImpl {
        @Implementation
        protected int natSetToken(long viewingSessionHandle, String drmToken) {
            session(viewingSessionHandle).token = drmToken;
            return 0;
        }

        @Implementation
        protected int natSetCDNManagerParameter(long viewingSessionHandle, String cDNManagerParameter) {
            session(viewingSessionHandle).cdnManagerParameter = cDNManagerParameter;
            return 0;
        }
    }
}

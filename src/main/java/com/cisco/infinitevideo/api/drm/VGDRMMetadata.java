package com.cisco.infinitevideo.api.drm;

import org.json.JSONObject;

/**
 * VGDrm (VideoGuard) metadata of a video, read from its streams answer (videos/streams.json?vid=ID).
 * The streams answer carries it as the object "vgdrm"; without it the video has no DRM:
 * <pre>
 * {
 *   "hls": "http://host/live/channel1.m3u8",    play URL: its last path segment is handed to the DRM session
 *   "vgdrm": {
 *     "session_type": "linear",                 "linear" (live) or "vod"
 *     "content_id": "channel1",                 DRM content id
 *     "stream_token": "...",                    DRM token of this stream (the entitlement)
 *     "offer_packet": "...",                    DRM offer packet
 *     "cdn_manager_params": "http://host/live/", CDN manager parameters (where the headend serves the stream)
 *     "activation": {                           device activation parameters (security model SECURITY_PARAM)
 *       "signature": "...", "siteid": "...", "siteuserid": "...", "etoken": "..."
 *     }
 *   }
 * }
 * </pre>
 */
public class VGDRMMetadata extends DrmMetadata {
    /**
     * Package-private so that DrmMetadata.create tests for the object under the same key.
     */
    static final String KEY_VGDRM = "vgdrm";

    private final String playUrl;
    private final String contentId;
    private final String token;
    private final String offerPacket;
    private final String cdnManagerParams;
    private final SESSION_TYPE sessionType;
    private final JSONObject activation;

    public enum VGDRM_TYPE_SECURITY_TYPE {
        SECURITY_PARAM
    }

    public enum SESSION_TYPE {
        LINEAR,
        VOD
    }

    /**
     * Package-private: instances come only from DrmMetadata.create. A missing key leaves its field
     * null rather than empty.
     */
    VGDRMMetadata(JSONObject streams, JSONObject vgdrm) {
        // The play URL comes from the top level of the streams answer, not from the vgdrm object.
        playUrl = streams.optString("hls", null);
        contentId = vgdrm.optString("content_id", null);
        token = vgdrm.optString("stream_token", null);
        offerPacket = vgdrm.optString("offer_packet", null);
        cdnManagerParams = vgdrm.optString("cdn_manager_params", null);
        // Any value other than "linear" (case ignored), including a missing one, means VOD.
        sessionType = "linear".equalsIgnoreCase(vgdrm.optString("session_type")) ? SESSION_TYPE.LINEAR : SESSION_TYPE.VOD;
        // Null when the answer has no activation object, and every activation getter then returns
        // null.
        activation = vgdrm.optJSONObject("activation");
    }

    @Override
    public DRM_TYPE getDRMType() {
        return DRM_TYPE.VGDRM;
    }

    /**
     * @return SECURITY_PARAM when the answer carries the activation parameters, null otherwise
     */
    public VGDRM_TYPE_SECURITY_TYPE getSecurityModel() {
        return activation != null ? VGDRM_TYPE_SECURITY_TYPE.SECURITY_PARAM : null;
    }

    public String getActivationSignature() {
        return activation != null ? activation.optString("signature", null) : null;
    }

    public String getActivationSiteID() {
        return activation != null ? activation.optString("siteid", null) : null;
    }

    public String getActivationSiteUserID() {
        return activation != null ? activation.optString("siteuserid", null) : null;
    }

    public String getActivationToken() {
        return activation != null ? activation.optString("etoken", null) : null;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getContentId() {
        return contentId;
    }

    public String getToken() {
        return token;
    }

    public String getOfferPacket() {
        return offerPacket;
    }

    public String getCdnManagerParams() {
        return cdnManagerParams;
    }

    public SESSION_TYPE getSessionType() {
        return sessionType;
    }
}

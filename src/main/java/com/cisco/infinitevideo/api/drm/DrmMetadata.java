package com.cisco.infinitevideo.api.drm;

import org.json.JSONObject;

/**
 * The DRM part of a video's streams answer (videos/streams.json).
 * A clip with DRM metadata plays the URL the DRM session hands back (getConsumableURL()) instead of its stream URLs.
 */
public abstract class DrmMetadata {
    private String consumableURL = null;

    public enum DRM_TYPE {
        VGDRM
    }

    /**
     * @param streams the streams answer of the video
     * @return the DRM metadata the answer carries, or null when the video has no DRM
     */
    public static DrmMetadata create(JSONObject streams) {
        // Only VGDRM is recognised. The presence of the "vgdrm" object alone decides it, whatever
        // the object contains.
        JSONObject vgdrm = streams.optJSONObject(VGDRMMetadata.KEY_VGDRM);
        if (vgdrm != null) {
            return new VGDRMMetadata(streams, vgdrm);
        }
        return null;
    }

    public abstract DRM_TYPE getDRMType();

    /**
     * @return the URL the player opens, once the DRM session has handed it back; null before
     */
    public String getConsumableURL() {
        return consumableURL;
    }

    /**
     * Called once the DRM session hands back the playable URL.
     */
    public void setConsumableURL(String url) {
        consumableURL = url;
    }
}

package com.cisco.infinitevideo.api.drm;
import org.json.JSONObject;
public abstract class DrmMetadata {
    public enum DRM_TYPE { VGDRM }
    public static DrmMetadata create(JSONObject streams) { return null; }
    public abstract String getConsumableURL();
    public abstract DRM_TYPE getDRMType();
}

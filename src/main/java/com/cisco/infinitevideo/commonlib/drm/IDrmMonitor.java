/*
 * Callback contract for DRM status: onDrmUpdate gets one of these codes, a local playback URL when
 * ready, and the raw error code.
 */
package com.cisco.infinitevideo.commonlib.drm;

public interface IDrmMonitor {
    public int PLAYBACK_READY = 0;
    public int UNKNOWN_ERROR = 1;
    public int USER_NOT_AUTHORIZED = 2;
    public int ACTIVATION_NEEDED = 3;
    public int ACTVIATION_FAILED = 5;
    public int ACTIVATION_SUCCESSFULL = 6;
    public int DEVICE_QUOTA_EXCEEDED = 7;
    public int CONCURRENCY_ERROR = 8;

    public void onDrmUpdate(int status, String localplaybackURL, int error);
}

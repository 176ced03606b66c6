package com.solvolia.vgdrm.api.security;

import java.io.Serializable;

public interface VGDrmSecureSessionStatus extends Serializable {

    /**
     * Success is 0 for both session and proximity status. The error codes are hexadecimal literals
     * with the top bit set, so as ints they are negative; VGDRM_PROXIMITY_INFO_NOT_AVAILABLE is
     * -5.
     */
    public static final int VGDRM_SECURE_SESSION_STATUS_OK = 0;

    // Error codes
    public static final int VGDRM_SECURE_SESSION_MAX_SESSIONS_REACHED = 0xFDE00043;
    public static final int VGDRM_SECURE_SESSION_PEER_DEVICE_NOT_ACTIVATED = 0xFDE00035;
    public static final int VGDRM_SECURE_SESSION_DOMAIN_MISMATCH = 0xFDE00037;
    public static final int VGDRM_SECURE_SESSION_SECURITY_ERROR = 0xFDE00030;
    public static final int VGDRM_SECURE_SESSION_COMMUNICATION_ERROR = 0xFDE0002F;
    public static final int VGDRM_SECURE_SESSION_INVALID_SESSION = 0xFDE00036;
    public static final int VGDRM_SECURE_SESSION_DEVICE_NOT_AUTHORIZED = 0xFDE00044;
    public static final int VGDRM_SECURE_SESSION_PAYLOAD_HOME_DEVICE_DOES_NOT_EXIST = 0xFDE00042;


    // Proximity status - static members
    public static final int VGDRM_PROXIMITY_STATUS_OK = 0;
    public static final int VGDRM_PROXIMITY_STATUS_FAIL = 0xFDE0002E;

    // Proximity error codes
    public static final int VGDRM_PROXIMITY_INFO_NOT_AVAILABLE = -5;
    /**
     * No proximity code shares a value with a session error code above, so a code read from a
     * payload identifies its constant by value alone.
     */
    public static final int VGDRM_PROXIMITY_PAYLOAD_NUM_TRIES_EXCEEDED = 0xFDE0003E;
    public static final int VGDRM_PROXIMITY_PAYLOAD_TOTAL_TIME_EXCEEDED = 0xFDE0003F;
    public static final int VGDRM_PROXIMITY_PAYLOAD_COMMUNICATION_ERROR = 0xFDE00040;


    /**
     * Get the SecureSession status
     *
     * @return int
     */
    int getSecureSessionStatus();

    /**
     * Get the SecureSession payload
     *
     * @return int
     */
    int getSecureSessionPayload();

    /**
     * Get the Proximity status
     *
     * @return int
     */
    int getProximityStatus();

    /**
     * Get the Proximity payload
     * <p>
     * The payload objects may change in future implementations
     *
     * @return int
     */
    int getProximityPayload();
}

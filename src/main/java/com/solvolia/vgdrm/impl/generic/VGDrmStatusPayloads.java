package com.solvolia.vgdrm.impl.generic;

/**
 * Named negative payload codes. They are declared out of numeric order, so compare them one by one
 * rather than as a range.
 */
public interface VGDrmStatusPayloads {
    int VGCN_SETTING_LICENSE_ERROR=-4194276;          /* Failed to download the license */
    int VGCN_HOME_NETWORK_LICENSE_OR_SUBLICENSE_MISSING=-4194275;   /* Failed to find the license or the sublicense segment in the buffer */
    int VGCN_HOME_NETWORK_MISSING_HEADER=-4194272;     /* Failed to find the BSML header in the buffer */
    int VGCN_HOME_NETWORK_MALFOMRED_IV=-4194274;     /* Failed to parse the iv segement*/
    int VGCN_HOME_NETWORK_MALFORMED_HEADER=-4194271;            /* Failed to parse the header */
}

package com.solvolia.vgdrm.api.media;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Container class for VGDrm content response parameters
 *
 */
public interface VGDrmContentResponse {

    /**
     * Gets HTTP headers from the response
     * @return HTTP Headers from the response
     */
    HashMap<String, ArrayList<String>> getHttpResponseHeaders();

}

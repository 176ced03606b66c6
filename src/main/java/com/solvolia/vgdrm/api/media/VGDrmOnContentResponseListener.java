package com.solvolia.vgdrm.api.media;

/**
 * Registered through VGDrmStreamViewingSession.setOnContentResponseListener; receives that
 * session's content responses.
 */
public interface VGDrmOnContentResponseListener {

    /**
     * Response received listener
     * @param contentResponse VGDrm Content response
     */
    void onContentResponse(VGDrmContentResponse contentResponse);
}

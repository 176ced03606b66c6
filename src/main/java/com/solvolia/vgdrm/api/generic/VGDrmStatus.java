package com.solvolia.vgdrm.api.generic;

import java.io.Serializable;

/**
 * 
 * The VgDrmStatus Interface represents the status of VgDrm operations and states of objects
 */
public interface VGDrmStatus extends Serializable {

	/**
	 * The category broadcasted to signal a incoming VgDrm status event, with the associated status code on the event data
	 */
    public static final String VGDRM_CATEGORY_STATUS = "com.solvolia.vgdrm.category.VGDRM_CATEGORY_STATUS";
    
    /**
     * The intent extra id @VgDrmStatus obj
     */
    public static final String VGDRM_EXTRA_STATUS_OBJ = "vgdrmStatusObj";

	/**
     * Returns a error codes drm status
     * 
     * @return int values as error code representation of this object
     */
    public int getStatusCode();
    
    /**
     * Returns a integer as a representation of the kind of information that is available in the content of the status.
     * 
     * @return integer that represents the kind of payload this VgDrmStatus contains.
     */
    public int getStatusPayload();

	
}

package com.solvolia.vgdrm.api.generic;

import java.io.Serializable;

/**
 *
 * The VgDrmAppInfo Interface represents Application extended information
 */
public interface VGDrmAppInfo extends Serializable{

	/**
     * The category broadcasted to signal a incoming VGDrmAppInfo extended info
     * event, with the associated extended information object within the event object
     */	
	public static final String VGDRM_CATEGORY_APP_INFO_AVAILABLE = "com.solvolia.vgdrm.media.category.VGDRM_CATEGORY_APP_INFO_AVAILABLE";
   
    /**
     * The intent extra id @String value
     */	
    public static final String VGDRM_EXTRA_APP_INFORMATION = "vgdrmExtraAppInformation";
	
	/**
     * Returns a string representation of this VgDrmAppInfo object
     * 
     * @return String based representation of this object's data
     */
    public String getAppData();      
	
}

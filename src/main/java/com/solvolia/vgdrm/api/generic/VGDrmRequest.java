package com.solvolia.vgdrm.api.generic;

/**
 * The VGDrmRequest class handles the user content access request to DRM content
 */

public interface VGDrmRequest {
	
	
		/**
		 * Sets the protection type used for the next connections.
		 * 
		 * @param protType - the transport protection.
		 */
		public void setProtectionType(VGDrmProtectionType protType);
				
}

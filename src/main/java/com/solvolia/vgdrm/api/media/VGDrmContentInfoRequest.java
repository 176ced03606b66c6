package com.solvolia.vgdrm.api.media;

import com.solvolia.vgdrm.api.generic.VGDrmRequest;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;

/**
 * Container class for client <p> VGDRM uses the following parameters only when the CDN change status response is 201. <br> The
 * client can override the following parameters as part of the {@link VGDrmContentInfoSessionListener#onCDNInfoRequired}<br> {@link #setUrl(String url)}
 * <br> {@link #setAssetId(String assetId)} <br> {@link #setCDNParameter(String cdn)} <br> {@link #setCDNManagerParameter(String cdnManager)}
 * <br>
 * 
 */
public interface VGDrmContentInfoRequest extends VGDrmRequest{


	/**
	 * Sets the stream URL
	 * <p>
	 * @param url
	 * 		stream URL
	 */
    void setUrl(String url);

	/**
	 * Sets the asset identification string.
	 * <p>
	 * @param assetId
	 * 		asset identification string
	 */
	void setAssetId(String assetId);

	/**
	 * Sets the CDN identification string.
	 * <p>
	 * @param cdnParameter
	 * 		CDN identification string
	 */
    void setCDNParameter(String cdnParameter);
    
	/**
	 * Sets the CDN manager identification string.
	 * <p>
	 * @param cdnManagerParameter
	 * 		CDN manager identification string
	 */
    void setCDNManagerParameter(String cdnManagerParameter);

	/**
	 * Set the streaming URL type for the request. The default value is {@link VGDRM_URL_TYPE_UNKNOWN}
	 * @param urlType The URL type to set for the request.
	 */
	void setUrlType(VGDrmURLType urlType);
	
	/**
	 * Sets user data object in the request
	 * @param obj the user data object
	 */
	void setUserData(Object obj);
	
}

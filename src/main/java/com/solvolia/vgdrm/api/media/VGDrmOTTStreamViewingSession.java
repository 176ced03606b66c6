/*
 * Declares the OTT stream viewing session, which adds string setters for CDN, token, source,
 * content, offer-packet and vendor data on top of the stream session; each of these setters
 * declares VGDrmIllegalStateException.
 */
package com.solvolia.vgdrm.api.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;

/**
 * Interface for VGDrm OTT Streaming viewing session<br>
 * The client creates the viewing session using the {@link VGDrmOTTStreamViewingSessionManager}<br>
 *
 */
public interface VGDrmOTTStreamViewingSession extends VGDrmStreamViewingSession{
	

	/**
	 * The CDN parameter and CDN manager parameter are set through separate calls.
	 */
	void setCDNParameter(String CDNParameter) throws VGDrmIllegalStateException;
	
	void setCDNManagerParameter(String CDNManagerParameter) throws VGDrmIllegalStateException;
	
	/**
	 * The DRM token and the plain token are set through separate calls.
	 */
	void setDrmToken(String drmToken) throws VGDrmIllegalStateException;

	void setToken(String token) throws VGDrmIllegalStateException;
	
	void setSourceId(String sourceID) throws VGDrmIllegalStateException;

	void setContentId(String contentId) throws VGDrmIllegalStateException;
	
	void setDrmOfferPacket(String drmOfferPacket) throws VGDrmIllegalStateException;
	
	void setVendorAuthorizationData(String VendorAuthorizationData) throws VGDrmIllegalStateException;
}

/*
 * OTT HLS stream session: the constructor opens a native session with the caller's stream type
 * over the HLS source, and the setters push content id, DRM offer packet, token, CDN and
 * CDN-manager parameters and vendor authorization data into it. Each setter runs only while state
 * is 1 and turns a null argument into an empty string, so these native setters always get a
 * string. setSourceId and setToken delegate to setContentId and setDrmToken.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.media.VGDrmOTTStreamViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmStreamViewingSession;

public final class VGDrmOTTStreamViewingSessionImpl extends VGDrmStreamViewingSessionImpl implements VGDrmOTTStreamViewingSession {
	@SuppressWarnings("unused")
	private static final String CLASS_NAME = VGDrmOTTStreamViewingSessionImpl.class.getSimpleName();
	
	public VGDrmOTTStreamViewingSessionImpl(VGDrmStreamViewingSession.VGDrmStreamViewingSessionType type) {
		createViewingSession(type.getValue(), VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue());
	}

	// this one is called internally
	VGDrmOTTStreamViewingSessionImpl(long viewingSessionHandle) {
		// Package-private so same-package code such as clone can wrap an existing native handle;
		// no createViewingSession call happens, so the handle is shared, not duplicated.
		this.viewingSessionHandle = viewingSessionHandle;
	}
	@Override
	public void setContentId(String contentId) throws VGDrmIllegalStateException {
		// sanity checks
		// ********************
		if (state != 1) {
			throwIllegalStateException("setContentId called in bad state");
		}
		
		// allow null inputs - treat as empty string
		// **************************************
		if (contentId == null) {
			contentId = "";
		}
		
		// An empty id is still sent, so a null argument reaches native code as an empty value
		// rather than skipping the call.
		natSetContentId(viewingSessionHandle, contentId);
	}
	
	@Override
	public void setSourceId(String sourceId) {
		// Same state check, null mapping and native call as setContentId.
		setContentId(sourceId);
	}
	//------ API --------------------------------------------------------------------------------------
	
	@Override
	public void setDrmOfferPacket(String drmOfferPacket) throws VGDrmIllegalStateException {
		// sanity checks
		// ********************
		if (state != 1) {
			throwIllegalStateException("setDrmOfferPacket called in bad state");
		}
		
		// allow null inputs - treat as empty string
		// **************************************
		if (drmOfferPacket == null) {
			drmOfferPacket = "";
		}
		
		natSetOfferPacket(viewingSessionHandle, drmOfferPacket);
	}
	
	@Override
	public void setDrmToken(String drmToken) throws VGDrmIllegalStateException {
		// sanity checks
		// ********************
		if (state != 1) {
			throwIllegalStateException("setDrmToken called in bad state");
		}
		// allow null inputs - treat as empty string
		// **************************************
		if (drmToken == null) {
			drmToken = "";
		}
		
		natSetToken(viewingSessionHandle, drmToken);
	}

	@Override
	public void setToken(String token) throws VGDrmIllegalStateException {
		// Delegates to setDrmToken; a null token likewise becomes an empty string.
		setDrmToken(token);
	}

	@Override
	public void setCDNParameter(String CDNParameter) {
		// sanity checks
		// ********************
		if (state != 1) {
			throwIllegalStateException("setCDNParameter called in bad state");
		}
		// allow null inputs - treat as empty string
		// **************************************
		if (CDNParameter == null) {
			CDNParameter = "";
		}
		// Sent even when empty, unlike VGDrmContentInfoSessionImpl, which skips empty CDN
		// parameters.
		natSetCDNParameter(viewingSessionHandle, CDNParameter);
	}
	@Override
	public VGDrmOTTStreamViewingSessionImpl clone() {
		// The clone shares the native handle, so values set through either object reach the same
		// native session.
		VGDrmOTTStreamViewingSessionImpl sessionClone = new VGDrmOTTStreamViewingSessionImpl(viewingSessionHandle);
		
		return sessionClone;
	}
	@Override
	public void setCDNManagerParameter(String cDNManagerParameter) throws VGDrmIllegalStateException {
		// sanity checks
		// ********************
		if (state != 1) {
			throwIllegalStateException("setCDNManagerParameter called in bad state");
		}
		// allow null inputs - treat as empty string
		// **************************************
			
		if (cDNManagerParameter == null) {
			cDNManagerParameter = "";
		}
		
		// Sent as given apart from the null-to-empty mapping; nothing is trimmed or validated
		// here.
		natSetCDNManagerParameter(viewingSessionHandle, cDNManagerParameter);
	}
	@Override
	public void setVendorAuthorizationData(String vendorAuthorizationData) throws VGDrmIllegalStateException {
		// sanity checks
		// ********************
		if (state != 1) {
			throwIllegalStateException("setVendorAuthorizationData called in bad state");
		}
		// allow null inputs - treat as empty string
		// **************************************
			
		if (vendorAuthorizationData == null) {
			vendorAuthorizationData = "";
		}
		
		natSetVendorAuthorizationData(viewingSessionHandle, vendorAuthorizationData);
	}

	//------ Native Methods ---------------------------------------------------------------------------
	private native int natSetContentId(long viewingSessionHandle, String contentId);
	private native int natSetOfferPacket(long viewingSessionHandle, String drmOfferPacket);
	private native int natSetToken(long viewingSessionHandle, String drmToken);
	private native int natSetCDNParameter(long viewingSessionHandle, String CDNParameter);
	private native int natSetCDNManagerParameter(long viewingSessionHandle, String cDNManagerParameter);
	private native int natSetVendorAuthorizationData(long viewingSessionHandle, String vendorAuthorizationData);
}

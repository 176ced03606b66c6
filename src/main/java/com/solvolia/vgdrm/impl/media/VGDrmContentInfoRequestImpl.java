/*
 * Parameter bag for a content-info query: each setter stores one value and nothing is checked or
 * sent here. The fields are package-private so VGDrmContentInfoSessionImpl can read them directly
 * after casting, and it forwards only the non-null, non-empty ones to native code.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmProtectionType;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoRequest;

public class VGDrmContentInfoRequestImpl implements VGDrmContentInfoRequest {
	// -----Members -----------------------------------------------------------------------------------

	@SuppressWarnings("unused")
	private static final String CLASS_NAME           = VGDrmContentInfoRequestImpl.class.getSimpleName();
	/**
	 * Unset fields stay null, which the session treats as nothing to send.
	 */
	String                      requestUrl;
	VGDrmURLType                requestUrlType;
	String                      requestAssetId;
	String                      requestCDNParameter;
	String                      requestCDNManagerParameter;
	Object                      requestUserData;

	@Override
	public void setUrl(String url) {
		requestUrl = url;
		
	}

	@Override
	public void setUrlType(VGDrmURLType type) {
		requestUrlType = type;
		
	}

	@Override
	public void setAssetId(String assetId) {
		requestAssetId = assetId;
		
	}

	@Override
	public void setCDNParameter(String cdnParameter) {
		requestCDNParameter = cdnParameter;
		
	}

	@Override
	public void setCDNManagerParameter(String cdnParameterManager) {
		requestCDNManagerParameter = cdnParameterManager;
		
	}

	@Override
	public void setUserData(Object userData) {
		// Stored as given; the session passes it on only when non-null.
		requestUserData = userData;
	}

	@Override
	public void setProtectionType(VGDrmProtectionType type) {
		
	}
}

/*
 * Viewing session used to query content metadata. The constructor opens a native session of the
 * query stream type over an OTT HLS source; setContentInfoRequest copies a request's fields into
 * that native session, startAsync runs the inherited start, and getContentInfo reads the results
 * once and caches them. stop runs the inherited stop, frees the native user data and drops the
 * cache, so a later getContentInfo queries afresh.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;
import com.solvolia.vgdrm.api.media.VGDrmContentInfo;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoRequest;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoSession;
import com.solvolia.vgdrm.api.media.VGDrmViewingSession;

public class VGDrmContentInfoSessionImpl extends VGDrmViewingSessionImpl implements VGDrmContentInfoSession {
	
	// ------ Members ---------------------------------------------------------------------------------
	@SuppressWarnings("unused")
	private static final String     CLASS_NAME                   = VGDrmContentInfoSessionImpl.class.getSimpleName();

	/**
	 * Stream type passed to createViewingSession; the file session uses 2 instead.
	 */
	private int                     STREAM_TYPE_QUERY            = 3;
	private VGDrmContentInfo        contentInfo = null;
	//------ API --------------------------------------------------------------------------------------

	 public VGDrmContentInfoSessionImpl() {
		createViewingSession(STREAM_TYPE_QUERY, VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue());	
	}
	
	@Override
	public void setContentInfoRequest(VGDrmContentInfoRequest contentInfoRequest)
			throws IllegalStateException {		
		// sanity checks
		// ********************
		if (state != 1) {
			throwIllegalStateException("startAsync called in bad state");
		}
		
		// The request must be a VGDrmContentInfoRequestImpl, or this cast throws
		// ClassCastException; its fields are read directly rather than through getters.
		String requestUrl = ((VGDrmContentInfoRequestImpl) contentInfoRequest).requestUrl;
		
		// Each field is sent only when present: a null or empty value makes no native call for it.
		if (requestUrl != null && requestUrl.length() > 0) {
			natSetUrl(viewingSessionHandle, requestUrl);
		}
		
		VGDrmURLType type = ((VGDrmContentInfoRequestImpl) contentInfoRequest).requestUrlType;
		
		if (type != null) {
			natSetUrlType(viewingSessionHandle, type.getValue());
		}
		
		String requestAssetId = ((VGDrmContentInfoRequestImpl) contentInfoRequest).requestAssetId;
		if (requestAssetId != null && requestAssetId.length() > 0) {
			natSetContentId(viewingSessionHandle, requestAssetId);
		}
        		
		String cdnParameter = ((VGDrmContentInfoRequestImpl) contentInfoRequest).requestCDNParameter;
		if (cdnParameter != null && cdnParameter.length() > 0) {
			natSetCDNParameter(viewingSessionHandle, cdnParameter);
		}
		
		String cdnManagerParameter = ((VGDrmContentInfoRequestImpl) contentInfoRequest).requestCDNManagerParameter;
		if (cdnManagerParameter != null && cdnManagerParameter.length() > 0) {
			natSetCDNManagerParameter(viewingSessionHandle, cdnManagerParameter);
		}
		
		Object userData = ((VGDrmContentInfoRequestImpl) contentInfoRequest).requestUserData;
		// User data may be any object; only null is skipped. It is released again in stop.
		if (userData != null) {
			natSetUserData(viewingSessionHandle, userData);
		}
	}

	@Override
	public void startAsync() throws IllegalStateException {
		super.startAsync();
	}

	public void stop() throws VGDrmIllegalStateException {
		super.stop();

		// Runs only after super.stop has returned; clearing contentInfo makes the next
		// getContentInfo build and populate a new object from the handle.
		natReleaseUserData(viewingSessionHandle);
		contentInfo = null;
	}

	@Override
	public VGDrmContentInfo getContentInfo() throws IllegalStateException {
		// Lazy cache: the first call builds and fills the object from the native handle; later
		// calls return that same instance until stop clears it.
		if (contentInfo == null) {
			contentInfo = new VGDrmContentInfoImpl();
			((VGDrmContentInfoImpl) contentInfo).populateSelf(viewingSessionHandle);
		}
		return contentInfo;
	}

	@Override
	public Object getUserData() {
		Object ret = natGetUserData(viewingSessionHandle);
		if(ret == null){
			return null;
		}
		return ret;

	}

	@Override
	public boolean equals(VGDrmContentInfoSession otherSession) {
		boolean ret = false;
		// Equality is by native handle, so two wrappers of the same native session are equal; the
		// argument must be a VGDrmContentInfoSessionImpl or the cast throws.
		if((otherSession != null) && (((VGDrmContentInfoSessionImpl) otherSession).viewingSessionHandle == viewingSessionHandle)){
			ret = true;
		}
		return ret;

	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public VGDrmViewingSession clone() {
		return null;
	}

	//------ Native Methods ---------------------------------------------------------------------------

	private native int natSetUrl(long viewingSessionHandle, String url);
	private native int natSetUrlType(long viewingSessionHandle, int type);
	private native int natSetContentId(long viewingSessionHandle, String contentId);
	private native int natSetCDNParameter(long viewingSessionHandle, String cdnParameter);
	private native int natSetCDNManagerParameter(long viewingSessionHandle, String cdnManagerParameter);
	private native int natSetUserData(long viewingSessionHandle, Object userData);
	private native Object natGetUserData(long viewingSessionHandle);
	private native int natReleaseUserData(long viewingSessionHandle);
}

/*
 * Shared base for stream viewing sessions, adding URL, URL type, secure session and
 * content-response listener setters, plus network status and event info reads, on top of
 * VGDrmViewingSessionImpl. The setters require state 1 and forward to native calls on the
 * inherited handle; the reads pass Java arrays into native code and build their results from what
 * it fills in.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;
import com.solvolia.vgdrm.api.media.VGDrmContentResponse;
import com.solvolia.vgdrm.api.media.VGDrmEventInfo;
import com.solvolia.vgdrm.api.media.VGDrmOnContentResponseListener;
import com.solvolia.vgdrm.api.media.VGDrmStreamViewingSession;
import com.solvolia.vgdrm.api.security.VGDrmSecureSession;
import com.solvolia.vgdrm.impl.security.VGDrmSecureSessionImpl;

public abstract class VGDrmStreamViewingSessionImpl extends VGDrmViewingSessionImpl implements VGDrmStreamViewingSession {
	@SuppressWarnings("unused")
	private static final String CLASS_NAME = VGDrmStreamViewingSessionImpl.class.getSimpleName();
	
	@Override
	public void setURLType(VGDrmURLType urlType) throws VGDrmIllegalStateException {
		// sanity checks
		// ********************
		if (state != 1) {
			throwIllegalStateException("setURLType called in bad state");
		}
		
		// No null handling here: a null urlType throws NullPointerException on getValue, unlike
		// setURL, which maps null to an empty string.
		natSetUrlType(viewingSessionHandle, urlType.getValue());
	}
	@Override
	public void setURL(String url) throws VGDrmIllegalStateException {
		// sanity checks
		// ********************
		if (state != 1) {
			throwIllegalStateException("setURL called in bad state");
		}
		
		// allow null inputs - treat as empty string
		// **************************************
		if (url == null) {
			url = "";
		}
		natSetUrl(viewingSessionHandle, url);
	}
	@Override
	public void setSecureSession(VGDrmSecureSession secureSession) throws VGDrmIllegalStateException {
		// sanity checks
		// ********************
		if (state != 1) {
			throwIllegalStateException("setSecureSession called in bad state");
		}
		
		// A null secure session sends nothing; a non-null one must be a VGDrmSecureSessionImpl so
		// its native handle can be passed.
		if (secureSession != null) {
			natSetSecureSession(viewingSessionHandle, ((VGDrmSecureSessionImpl) secureSession).getHandle());
		}
	}
	@Override
	public int[] getLastNetworkStatus() {
		// The native call fills the two slots in place; a fresh array per call means callers can
		// keep the result.
		int[] retVal = new int[2];
		natGetLastNetworkStatus(viewingSessionHandle, retVal);
		return retVal;
	}
	
	@Override
	public String toString() {
		return "";
	}

	public VGDrmEventInfo getEventInfo() {
		// Slots are read as event id, channel id, start time and end time, in that order, so
		// natGetEventInfo must write them the same way.
		String[] infoStrings = new String[4];
		VGDrmEventInfoImpl eventInfo;
		int retVal = natGetEventInfo(viewingSessionHandle, infoStrings);
		if (retVal == -32505336) { // no event info available --> return null
			eventInfo = null;		
		} else {
			// The event info keeps a reference back to this session.
			eventInfo = new VGDrmEventInfoImpl(this);
			eventInfo.setEventId(infoStrings[0]);
			eventInfo.setChannelId(infoStrings[1]);
			eventInfo.setStartTime(infoStrings[2]);
			eventInfo.setEndTime(infoStrings[3]);
		}
		return eventInfo;
	}

	public void setOnContentResponseListener(VGDrmOnContentResponseListener contentResponseListener) throws IllegalStateException {

		// sanity checks
		// ********************
		if (state != 1) {
			throwIllegalStateException("setOnContentResponseListener called in bad state");
		}

		// allow null inputs - treat as no-op
		// **************************************
		if (contentResponseListener != null) {
			if (state != 1) {
				throwIllegalStateException("setOnContentResponseListener called in bad state");
			}
			// A new wrapper is made on each call and handed to native code; it collects headers
			// through onResponse and reports to the listener once a sequence completes.
			VGDrmContentReponseImpl contentResponseImpl =new VGDrmContentReponseImpl(contentResponseListener);
	        natSetContentResponseListener(viewingSessionHandle, contentResponseImpl); 
		}
	}

	//------ Native Methods ---------------------------------------------------------------------------
	private native int natGetEventInfo(long viewingSessionHandle, String[] value);
	private native void natGetLastNetworkStatus(long viewingSessionHandle, int[] value);
	private native int natSetUrlType(long viewingSessionHandle, int urlType);
	private native int natSetUrl(long viewingSessionHandle, String url);
	private native int natSetSecureSession(long viewingSessionHandle, long secureSessionHandle);
	private native void natSetContentResponseListener(long viewingSessionHandle,VGDrmContentResponse contentReponse); 
}

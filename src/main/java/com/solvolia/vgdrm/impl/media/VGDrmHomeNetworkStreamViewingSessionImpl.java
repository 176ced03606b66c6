/*
 * DLNA home-network stream session: the constructor opens a native session with the caller's
 * stream type over the DLNA source, setStartPos forwards a start position while the session is in
 * state 1, and URL, URL type and secure session setters come from the stream base class.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.media.VGDrmHomeNetworkStreamViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmStreamViewingSession;

public final class VGDrmHomeNetworkStreamViewingSessionImpl extends VGDrmStreamViewingSessionImpl implements VGDrmHomeNetworkStreamViewingSession {
	@SuppressWarnings("unused")
	private static final String CLASS_NAME = VGDrmHomeNetworkStreamViewingSessionImpl.class.getSimpleName();
	
	public VGDrmHomeNetworkStreamViewingSessionImpl(VGDrmStreamViewingSession.VGDrmStreamViewingSessionType type) {
		createViewingSession(type.getValue(), VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA.getValue());
	}

	// this one is called internally
	private VGDrmHomeNetworkStreamViewingSessionImpl(long viewingSessionHandle) {
		// Used by clone to wrap an existing native handle without creating a new session.
		this.viewingSessionHandle = viewingSessionHandle;
	}
	@Override
	public void setStartPos(int startPsition) throws VGDrmIllegalStateException {
		// sanity checks
		// ********************
		if (state != 1) {
			throwIllegalStateException("setURL called in bad state");
		}
		
		natSetStartPos(viewingSessionHandle, startPsition);
	}
	
	@Override
	public VGDrmHomeNetworkStreamViewingSessionImpl clone() {
		// The copy shares the native handle and carries over no Java-side settings, so both
		// objects drive one native session.
		VGDrmHomeNetworkStreamViewingSessionImpl sessionClone = new VGDrmHomeNetworkStreamViewingSessionImpl(viewingSessionHandle);
		
		return sessionClone;
	}
	//------ Native Methods ---------------------------------------------------------------------------
	
	private native int natSetStartPos(long viewingSessionHandle, int startPosition);
}

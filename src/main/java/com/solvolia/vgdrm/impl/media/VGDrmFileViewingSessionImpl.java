/*
 * Viewing session for a locally stored asset: the public constructor opens a native session of
 * stream type 2 over the local source, and setAsset passes the asset's record id to it. Copies
 * made by clone wrap the same native handle rather than opening a new session.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmAsset;
import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.media.VGDrmFileViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmViewingSession;
import com.solvolia.vgdrm.impl.generic.VGDrmAssetImpl;

public final class VGDrmFileViewingSessionImpl extends VGDrmViewingSessionImpl implements VGDrmFileViewingSession {
	@SuppressWarnings("unused")
	private static final String CLASS_NAME = VGDrmFileViewingSessionImpl.class.getSimpleName();
	private VGDrmAsset asset;
	
	public VGDrmFileViewingSessionImpl() {
		createViewingSession(2, VGDrmSourceType.VGDRM_SOURCE_TYPE_LOCAL.getValue());
	}

	// this one is called internally
	private VGDrmFileViewingSessionImpl(long viewingSessionHandle) {
		// Wraps an existing handle without createViewingSession, so this object and the source
		// share one native session.
		this.viewingSessionHandle = viewingSessionHandle;
	}
	
	@Override
	public void setAsset(VGDrmAsset vgDrmAsset) throws VGDrmIllegalStateException {
		// sanity checks
		// ********************
		if (state != 1) {
			throwIllegalStateException("setAsset called in bad state");
		}
				
		// allow null inputs - treat as no-op
		// **************************************
		if (vgDrmAsset != null) {
			// The asset must be a VGDrmAssetImpl for this cast; the asset is kept only after its
			// record id has been sent.
			natSetRecordId(viewingSessionHandle, ((VGDrmAssetImpl) vgDrmAsset).getRecordId());
			asset = vgDrmAsset;
		}
	}

	@Override
	public VGDrmViewingSession clone() {
		VGDrmFileViewingSession sessionClone = new VGDrmFileViewingSessionImpl(viewingSessionHandle);
		// Re-sending the record id goes to the shared handle and passes through setAsset's state
		// check on the clone; a null asset makes it a no-op.
		sessionClone.setAsset(asset);
		
		return sessionClone;
	}
	
	public boolean equals(VGDrmFileViewingSession otheViewingSession) {
		return super.equals(otheViewingSession);
	}
	
	@Override
	public String toString() {
		return "";
	}
		
	//------ Native Methods ---------------------------------------------------------------------------
	
	private native int natSetRecordId(long viewingSessionHandle, long recordId);
}

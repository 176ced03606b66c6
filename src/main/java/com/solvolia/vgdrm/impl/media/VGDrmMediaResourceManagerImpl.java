/*
 * Releases linear resources by forwarding straight to a native call; no Java state is kept or
 * checked, so the call has no precondition on this side.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.media.VGDrmMediaResourceManager;

public class VGDrmMediaResourceManagerImpl extends VGDrmMediaResourceManager {
	//------ Constants --------------------------------------------------------------------------------

	@SuppressWarnings("unused")
	private static final String CLASS_NAME = VGDrmMediaResourceManagerImpl.class.getSimpleName();
	
	//------ API --------------------------------------------------------------------------------------
	@Override
	public void releaseLinearResources() {
		natReleaseLinearResources();
	}
	//------ Native Methods ---------------------------------------------------------------------------
	
	private native void natReleaseLinearResources();
}

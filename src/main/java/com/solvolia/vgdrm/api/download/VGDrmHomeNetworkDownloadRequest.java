package com.solvolia.vgdrm.api.download;

import com.solvolia.vgdrm.api.security.VGDrmSecureSession;

/**
 * A request to download an asset from a home network source
 */
public interface VGDrmHomeNetworkDownloadRequest extends VGDrmDownloadRequest {

	/**
	 * This is the session with the home network peer the asset comes from.
	 */
	void setSecureSession(VGDrmSecureSession session);
}

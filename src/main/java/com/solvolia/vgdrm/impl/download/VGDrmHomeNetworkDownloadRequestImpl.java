package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmDownloadException;
import com.solvolia.vgdrm.api.download.VGDrmHomeNetworkDownloadRequest;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.security.VGDrmSecureSession;
import com.solvolia.vgdrm.impl.security.VGDrmSecureSessionImpl;

/**
 * A download request for content from a home network source.
 */
public final class VGDrmHomeNetworkDownloadRequestImpl extends VGDrmDownloadRequestImpl implements VGDrmHomeNetworkDownloadRequest {

	private static final String CLASS_NAME = VGDrmHomeNetworkDownloadRequestImpl.class.getSimpleName();

	/**
	 * A Download request. A home network download request corresponds to content that is downloaded from a home network source.
	 * @throws VGDrmDownloadException on failure
	 */
	public VGDrmHomeNetworkDownloadRequestImpl() throws VGDrmDownloadException {
		super(VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA);
	}

	@Override
	public void setSecureSession(VGDrmSecureSession session) {
		// A null session is ignored, and nothing is passed to native code.
		if (session != null) {
			// The session must be a VGDrmSecureSessionImpl; only its native handle is passed on.
			final long secureSessionHandle = ((VGDrmSecureSessionImpl)session).getHandle();
			natSetSecureSession(recordId, secureSessionHandle);
		}
	}

	private native int natSetSecureSession(long recodId, long secSessionHandle);
}

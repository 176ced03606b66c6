/*
 * Builds the DRM API objects from their implementation classes. Downloaders, the controller, the
 * local catalog and output protection come from each class's getInstance. Sessions, requests and
 * connections are created new on every call. The three viewing-session creators read the new
 * session's native handle and return null when it is 0. Loading the native library happens once,
 * when this class is initialized.
 */
package com.solvolia.vgdrm.impl.generic;

import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.download.VGDrmDownloadException;
import com.solvolia.vgdrm.api.download.VGDrmHomeNetworkDownloadRequest;
import com.solvolia.vgdrm.api.download.VGDrmHomeNetworkDownloader;
import com.solvolia.vgdrm.api.download.VGDrmOTTDownloadRequest;
import com.solvolia.vgdrm.api.download.VGDrmOTTDownloader;
import com.solvolia.vgdrm.api.generic.VGDrmFactory;
import com.solvolia.vgdrm.api.generic.VGDrmLocalCatalog;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoRequest;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoSession;
import com.solvolia.vgdrm.api.media.VGDrmFileViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmHomeNetworkStreamViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmOTTStreamViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmStreamViewingSession;
import com.solvolia.vgdrm.api.security.VGDrmOutputProtection;
import com.solvolia.vgdrm.api.security.VGDrmSecureHttpConnection;
import com.solvolia.vgdrm.api.security.VGDrmSecureSession;
import com.solvolia.vgdrm.impl.base.VGDrmControllerImpl;
import com.solvolia.vgdrm.impl.download.VGDrmHomeNetworkDownloadRequestImpl;
import com.solvolia.vgdrm.impl.download.VGDrmHomeNetworkDownloaderImpl;
import com.solvolia.vgdrm.impl.download.VGDrmOTTDownloadRequestImpl;
import com.solvolia.vgdrm.impl.download.VGDrmOTTDownloaderImpl;
import com.solvolia.vgdrm.impl.media.VGDrmContentInfoRequestImpl;
import com.solvolia.vgdrm.impl.media.VGDrmContentInfoSessionImpl;
import com.solvolia.vgdrm.impl.media.VGDrmFileViewingSessionImpl;
import com.solvolia.vgdrm.impl.media.VGDrmHomeNetworkStreamViewingSessionImpl;
import com.solvolia.vgdrm.impl.media.VGDrmOTTStreamViewingSessionImpl;
import com.solvolia.vgdrm.impl.security.VGDrmOutputProtectionImpl;
import com.solvolia.vgdrm.impl.security.VGDrmSecureHttpConnectionImpl;
import com.solvolia.vgdrm.impl.security.VGDrmSecureSessionImpl;

public final class VGDrmFactoryImpl extends VGDrmFactory {

	/*
	 * static initialize: loads the native library, ignoring a missing one
	 */
	static {
		// A missing library is swallowed, so the factory class still loads. Native methods that
		// are called later without a linked library throw UnsatisfiedLinkError at that point.
		try {
			System.loadLibrary("vgc");
		} catch (UnsatisfiedLinkError le) {
		}
	}

	/**
	 * Implementing VGDrmFactory
	 */
	@Override
	public VGDrmOTTDownloader getVGDrmOTTDownloader() {
		// Returns the downloader's own shared instance rather than creating one.
		return VGDrmOTTDownloaderImpl.getInstance();
	}

	@Override
	public VGDrmHomeNetworkDownloader getVGDrmHomeNetworkDownloader() {
		return VGDrmHomeNetworkDownloaderImpl.getInstance();
	}

	@Override
	public VGDrmFileViewingSession createVGDrmFileViewingSession() {
		// The session's native handle is set up during construction. A zero handle signals that
		// native creation failed.
		VGDrmFileViewingSession ret = new VGDrmFileViewingSessionImpl();

		// The cast to the implementation class is what gives access to getHandle.
		long viewingSessionHandle = ((VGDrmFileViewingSessionImpl) ret).getHandle();
		if (viewingSessionHandle == 0) {
			// Returning null hands the failure to the caller, who must check the result before
			// use.
			ret = null;
		}
		return ret;
	}

	@Override
	public VGDrmController getVGDrmController() {
		return VGDrmControllerImpl.getInstance();
	}

	@Override
	public VGDrmLocalCatalog getVGDrmLocalCatalog() {
		// Can return null: VGDrmLocalCatalogImpl.getInstance leaves its instance null when the
		// native catalog handle is 0, and retries on the next call.
		return VGDrmLocalCatalogImpl.getInstance();
	}

	@Override
	public VGDrmSecureSession createVGDrmSecureSession() {
		// A new secure session is created on each call, with no handle check.
		return new VGDrmSecureSessionImpl();
	}

	@Override
	public VGDrmOutputProtection getVGDrmOutputProtection() {
		return VGDrmOutputProtectionImpl.getInstance();
	}

	@Override
	public VGDrmOTTStreamViewingSession createVGDrmOTTStreamViewingSession(
			VGDrmStreamViewingSession.VGDrmStreamViewingSessionType type) {

		// The requested stream session type is passed straight to the implementation's
		// constructor.
		VGDrmOTTStreamViewingSession ret = new VGDrmOTTStreamViewingSessionImpl(type);

		long viewingSessionHandle = ((VGDrmOTTStreamViewingSessionImpl) ret).getHandle();
		// A zero handle is handled as in createVGDrmFileViewingSession and yields null.
		if (viewingSessionHandle == 0) {
			ret = null;
		}
		return ret;
	}

	@Override
	public VGDrmHomeNetworkStreamViewingSession createVGDrmHomeNetworkViewingSession(
			VGDrmStreamViewingSession.VGDrmStreamViewingSessionType type) {
		// Same construct-then-check pattern as the OTT stream session, for home-network streams.
		VGDrmHomeNetworkStreamViewingSession ret = new VGDrmHomeNetworkStreamViewingSessionImpl(type);

		long viewingSessionHandle = ((VGDrmHomeNetworkStreamViewingSessionImpl) ret).getHandle();
		if (viewingSessionHandle == 0) {
			ret = null;
		}
		return ret;
	}

	@Override
	public VGDrmSecureHttpConnection createVGDrmSecureHttpConnection() {
		// A new connection object is returned on each call.
		return new VGDrmSecureHttpConnectionImpl();
	}

	@Override
	public VGDrmOTTDownloadRequest createVGDrmOTTDownloadRequest() throws VGDrmDownloadException {
		// Declared to throw VGDrmDownloadException, so a construction failure reaches the caller
		// as an exception rather than a null.
		return new VGDrmOTTDownloadRequestImpl();
	}

	@Override
	public VGDrmHomeNetworkDownloadRequest createVGDrmHomeNetworkDownloadRequest() throws VGDrmDownloadException {
		return new VGDrmHomeNetworkDownloadRequestImpl();
	}

	@Override
	public VGDrmContentInfoSession createVGDrmContentInfoSession() {

		// A new content-info session is created on each call.
		return new VGDrmContentInfoSessionImpl();
	}

	@Override
	public VGDrmContentInfoRequest createVGDrmContentInfoRequest() {
		return new VGDrmContentInfoRequestImpl();
	}

}

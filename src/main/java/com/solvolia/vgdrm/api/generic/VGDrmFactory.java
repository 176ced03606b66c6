package com.solvolia.vgdrm.api.generic;

import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.download.VGDrmDownloadException;
import com.solvolia.vgdrm.api.download.VGDrmHomeNetworkDownloadRequest;
import com.solvolia.vgdrm.api.download.VGDrmHomeNetworkDownloader;
import com.solvolia.vgdrm.api.download.VGDrmOTTDownloadRequest;
import com.solvolia.vgdrm.api.download.VGDrmOTTDownloader;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoRequest;
import com.solvolia.vgdrm.api.media.VGDrmContentInfoSession;
import com.solvolia.vgdrm.api.media.VGDrmFileViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmHomeNetworkStreamViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmOTTStreamViewingSession;
import com.solvolia.vgdrm.api.media.VGDrmStreamViewingSession;
import com.solvolia.vgdrm.api.security.VGDrmOutputProtection;
import com.solvolia.vgdrm.api.security.VGDrmSecureHttpConnection;
import com.solvolia.vgdrm.api.security.VGDrmSecureSession;
import com.solvolia.vgdrm.impl.generic.VGDrmFactoryImpl;

/**
 * VGDrmFactory is an abstract class used to get access to the different DRM framework objects that 
 * are needed in order to properly implement the client application.
 */
public abstract class VGDrmFactory {
	
	/**
	 * Nothing in this class resets or replaces this field once it is set, so the first instance
	 * stays in use for as long as the class is loaded.
	 */
	private static VGDrmFactory instance=null;
	
	/**
	 * getInstance returns the current VGDrmFactory instance used
	 * @return A VGDrmFactory instance
	 */
	public static VGDrmFactory getInstance(){
		// The factory is built on the first call rather than when the class loads, so
		// VGDrmFactoryImpl is only constructed once a caller asks for it. Every later call returns
		// that same object.
		if (instance==null) {
			instance=new VGDrmFactoryImpl();
		}
		return instance;
	}
	
	/**
	 * Protected, so only subclasses can construct a factory. Callers reach it through
	 * getInstance(), which always supplies a VGDrmFactoryImpl and never any other subclass.
	 */
	protected VGDrmFactory(){		
	}
	
	/**
	 * Returns a controller object instance
	 * @return A VGDrmController instance
	 */
	public abstract VGDrmController getVGDrmController();
	

	/**
	 * Returns the DRM framework output protection element used to deal with DRM output protection requirements.
	 * @return  A VGDrmOutputProtection instance
	 */
	public abstract VGDrmOutputProtection getVGDrmOutputProtection();

	/**
	 * createVGDrmSecureHttpConnection creates a local connection configured to support de required protection DRM requirements.<br>
	 * @return A VGDrmSecureHttpConnection instance
	 */
	public abstract VGDrmSecureHttpConnection createVGDrmSecureHttpConnection();

	
	/**
	 * Creates a new content info request object
	 * @return A valid VGDrmContentInfoRequest instance
	 */
	public abstract VGDrmContentInfoRequest createVGDrmContentInfoRequest();
	
	/**
	 * Allocates a new VGDrmSecureSession instance.<br>
	 * @return A valid VGDrmSecureSession instance
	 */
	public abstract VGDrmSecureSession createVGDrmSecureSession();

	/**
	 * Create the object needed to submit a request for content info.
	 * @return A VGDrmContentInfoSession instance
	 */
	public abstract VGDrmContentInfoSession createVGDrmContentInfoSession();

	/**
	 * Returns the downloader object used to manage Home Network download requests
	 * @return A VGDrmHomeNetworkDownloader instance
	 */
	public abstract VGDrmHomeNetworkDownloader getVGDrmHomeNetworkDownloader();
	
	/**
	 * Returns the downloader object used to manage OTT download requests
	 * @return A VGDrmOTTDownloader instance
	 */
	public abstract VGDrmOTTDownloader getVGDrmOTTDownloader();

	/**
	 * Creates a new VGDrmFileViewingSession
	 * @return A VGDrmFileViewingSession instance
	 */
	public abstract VGDrmFileViewingSession createVGDrmFileViewingSession();

	/**
	 * Creates a new instance of the VGDrmOTTStreamViewingSession.
	 * @return The VGDrmOTTStreamViewingSession instance
	 */
	public abstract VGDrmOTTStreamViewingSession createVGDrmOTTStreamViewingSession(VGDrmStreamViewingSession.VGDrmStreamViewingSessionType streamType);

	/**
	 * Creates a new instance of the VGDrmHomeNetworkStreamViewingSession.
	 * @return The VGDrmHomeNetworkStreamViewingSession instance
	 */
	public abstract VGDrmHomeNetworkStreamViewingSession createVGDrmHomeNetworkViewingSession(VGDrmStreamViewingSession.VGDrmStreamViewingSessionType streamType);
	
	/**
	 * Creates a new downloading request to DRM asset, supported project Home Network
	 * @return a VGDrmHomeNetworkDownloadRequest instance.
	 */
	public abstract VGDrmHomeNetworkDownloadRequest createVGDrmHomeNetworkDownloadRequest() throws VGDrmDownloadException;
	
	/**
	 * Creates a new OTT downloading request to DRM asset
	 * @return a VGDrmOTTDownloadRequest instance.
	 */
	public abstract VGDrmOTTDownloadRequest createVGDrmOTTDownloadRequest() throws VGDrmDownloadException;

	/**
	 * Return an instance of a VGDrmLocalCatalog implementation
	 * 
	 * @return a valid VGDrmLocalCatalog instance
	 */
	public abstract VGDrmLocalCatalog getVGDrmLocalCatalog();
}

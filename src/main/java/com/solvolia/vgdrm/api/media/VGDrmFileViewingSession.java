package com.solvolia.vgdrm.api.media;

import com.solvolia.vgdrm.api.generic.VGDrmAsset;
import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;

/**
 * Interface for VGDrm File viewing session.<br>
 * The client creates the viewing session using the {@link VGDrmFileViewingSessionManager VGDrmFileViewingSessionManager class}.<br>
 * All operations can be called synchronously or asynchronously, (see available variants in the Public Methods sections below).<br>
 *
 * <p>
 * All asynchronous operations return a {@link com.solvolia.vgdrm.api.generic.VGDrmResponse#VGDRM_RESPONSE_STATUS_SUCCESS success status} when the operation is: <br>
 * An operation that is not blocking and might be completed later. For example sending HLS client playlists request to the server. <br>
 * </p> 
 * 
 * @see VGDrmFileViewingSessionManager
 * @see VGDrmViewingSession
 * 
 */
public interface VGDrmFileViewingSession extends VGDrmViewingSession {
	
	/**
	 * Sets the file as a VGDrm asset which will be playback during this session.
	 * 
	 * @param asset
	 * 			{@link VGDrmAsset} specifing the file path.
	 * @throws VGDrmIllegalStateException
	 * 			<p>Thrown whenAsset cannot be set on this session. This could happen if this session is already in started state.</p>
	 */
	void setAsset(VGDrmAsset asset) throws VGDrmIllegalStateException;
}

package com.solvolia.vgdrm.api.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;

/**
 * Interface for VGDrm Home Network Streaming viewing session <br>
 * The client creates the viewing session by the {@link VGDrmHomeNetworkStreamViewingSessionManager#createViewingSession()}. <br>
 * 
 * <p>
 * All asynchronous operations return a {@link com.solvolia.vgdrm.api.generic.VGDrmResponse#VGDRM_RESPONSE_STATUS_SUCCESS success status} when the operation is: <br>
 * An operation that is not blocking and might be completed later. For example sending HLS client playlists request to the server. <br>
 * </p>
 * 
 * <p>{@link #setStartPos(int)} sets the start position for the session. <br>
 * this method is optional and defines where the session will start and where the caching and decryption is performed.</p>
 */
public interface VGDrmHomeNetworkStreamViewingSession extends VGDrmStreamViewingSession {

    /**
     * Sets the start position for the session. <br>
     * optional - defines where the session will begin and where the caching and decryption is performed.
     *
     * @param position
     *            The start position for the session
     * @throws VGDrmIllegalStateException
     *             <p>
     *             Thrown when the start position is invalid or when trying to set start position when session is in an ongoing state
     *             </p>
     */
    void setStartPos(int position) throws VGDrmIllegalStateException;
}

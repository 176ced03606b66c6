package com.solvolia.vgdrm.api.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;
import com.solvolia.vgdrm.api.security.VGDrmSecureSession;

/**
 * Interface for VGDrm stream viewing session <br>
 * 
 * <p>
 * All asynchronous operations return a {@link com.solvolia.vgdrm.api.generic.VGDrmResponse#VGDRM_RESPONSE_STATUS_SUCCESS success status} when the operation is: <br>
 * An operation that is not blocking and might be completed later. For example sending HLS client playlists request to the server. <br>
 * </p>
 * 
 * @see VGDrmAssetViewingSessionManager
 * @see VGDrmViewingSession
 * 
 */
public interface VGDrmStreamViewingSession extends VGDrmViewingSession{


	/**
	 * The type of the viewing session <br>
	 */
	public enum VGDrmStreamViewingSessionType {

		/**
		 * Live stream viewing session type
		 */
		VGDRM_VIEWING_SESSION_TYPE_LIVE_STREAM(0),
		/**
		 * Live event viewing session type
		 */
        VGDRM_VIEWING_SESSION_TYPE_LIVE_EVENT(1),
		/**
		 * VOD viewing session type
		 */
        VGDRM_VIEWING_SESSION_TYPE_VOD(2);

		/**
		 * Fixed numeric code for each type. It matches the ordinal today, but only this field is
		 * the contract: reordering the constants changes ordinal() and leaves these codes alone.
		 */
		private int 		value;

		/**
		 * Enum constructors are implicitly private; each constant passes its code once here, and
		 * nothing in the enum writes the field afterwards.
		 */
		private VGDrmStreamViewingSessionType(int value) {
			this.value = value;
		}

		/**
		 * Use this, not ordinal(), when storing or sending the type: LIVE_STREAM is 0, LIVE_EVENT
		 * 1, VOD 2. No reverse lookup is given, so mapping an int back to a constant means
		 * scanning values().
		 */
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Sets the URL for the session
	 * 
	 * If the URL is an invalid regex then the method would throw an {@link VGDrmIllegalStateException}.
	 * If the URL does not maintain supported protocol the method would throw an {@link VGDrmIllegalStateException}.
	 * Supported protocols and socket types - VGDRM_PROTOCOL_TYPE_HTTP and VGDRM_PROTOCOL_TYPE_HTTPS.
	 * Only HTTPS protocols allow for the secure socket type {@link VGDrmSecureSocketType#VGDRM_SECURE_SOCKET_SDMP SDMP}.
	 * 
	 * @param url
	 * 			The URL of the session.
	 * @throws VGDrmIllegalStateException
	 * 			<p>Thrown when URL is invalid or not set for the session</p>
	 */
	void setURL(String url) throws VGDrmIllegalStateException;
    
	/**
	 * Sets a {@link VGDrmSecureSession secure session} for the viewing session.
	 * 
	 * @param secureSession
	 * 			{@link VGDrmSecureSession a secure session} to be set with this session
	 * @throws VGDrmIllegalStateException
	 *             <p>
	 *             Thrown when secure session is uninitialized
	 *             </p>
	 */
	void setSecureSession(VGDrmSecureSession secureSession) throws VGDrmIllegalStateException;

    /**
     * Gets the last network status.
     * @return An array containing the hit ratio and the playback quality.
     * @throws VGDrmIllegalStateException Thrown when trying to get last network status when session is in an ongoing stte.
     */
    int[] getLastNetworkStatus() throws VGDrmIllegalStateException;
    
    /**
     * Sets the listener that receives the content responses of this session.
     * @param onContentResponseListener the listener to set.
     */
    void setOnContentResponseListener(VGDrmOnContentResponseListener onContentResponseListener) throws IllegalStateException;

	/**
	 * Sets the streaming URL type for this session. The default value is {@link VGDRM_URL_TYPE_UNKNOWN}
	 * @param urlType
	 */
	void setURLType(VGDrmURLType urlType) throws VGDrmIllegalStateException;
}

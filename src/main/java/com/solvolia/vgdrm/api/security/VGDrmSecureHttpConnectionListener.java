package com.solvolia.vgdrm.api.security;

public interface VGDrmSecureHttpConnectionListener {
	
	// Error codes
	int VGDRM_SECURE_CONNECTION_PROTECTION_FAILED = 0xFDE0001E;
	/**
	 * These first ten codes equal the constants of the same names in
	 * VGDrmSecureHttpConnectionException; keep the two sets in step.
	 */
	int VGDRM_SECURE_CONNECTION_RECOVERY_FAILED = 0xFDE0001F;
	int VGDRM_SECURE_CONNECTION_INTERNAL_ERROR = 0xFDE00020;
	int VGDRM_SECURE_CONNECTION_INVALID_HANDLE = 0xFDE00021;
	
	int VGDRM_SECURE_CONNECTION_UNSUPPORTED_METHOD = 0xFDE00022;
	int VGDRM_SECURE_CONNECTION_UNSUPPORTED_PROTOCOL = 0xFDE00023;
	
	int VGDRM_SECURE_CONNECTION_COULDNT_CONNECT = 0xFDE00026;	
	int VGDRM_SECURE_CONNECTION_TIMEOUT = 0xFDE00027;
	int VGDRM_SECURE_CONNECTION_DROPPED = 0xFDE00028;	
	int VGDRM_SECURE_CONNECTION_MESSAGE_CANCELED = 0x7DE00025;

	/**
	 * These two codes have no counterpart in VGDrmSecureHttpConnectionException, whose toString
	 * returns an empty string for them.
	 */
	int VGDRM_SECURE_CONNECTION_COMM_ERROR = 0xFDE00039;
	int VGDRM_SECURE_CONNECTION_SERVICE_NOT_AVAILABLE = 0xFDE0003A;
	
	
	/**
	 * Called when the connection ends
	 * 
	 * @param  connectionHandle The connection handle
	 * @param  statusCode HTTP result status code (Ok, Error, Redirect, etc.)
	 * @param  status		0 - Ok, otherwise error code (invalid handle, timeout, illegal URI, etc.)
	 */
	void onHttpConnectionFinished(long connectionHandle, int statusCode, int status);
	
	
	/**
	 * Called whenever some data is received
	 * 
	 * @param  connectionHandle The connection handle
	 * @param  buffer	The received data
	 */
	void onHttpDataReceived(long connectionHandle, byte buffer[]);
	
	
	/**
	 * Called when a response to a receive is received
	 * 
	 * @param  connectionHandle The connection handle
	 * @param  headers		The HTTP response headers
	 * @param  statusCode HTTP result status code (Ok, Error, Redirect, etc.)
	 */
	void onHttpResponse(long connectionHandle, String headers, int statusCode);


}

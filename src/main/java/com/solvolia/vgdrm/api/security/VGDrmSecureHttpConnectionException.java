package com.solvolia.vgdrm.api.security;

import com.solvolia.vgdrm.api.generic.VGDrmRuntimeException;

/**
 * The {@link VGDrmSecureHttpConnectionException} class represents error conditions specific to the VGDrm secure HTTP connection framework.
 * <p>
 * These errors include:
 * <ul>
 *    <li><b>VGDRM_SECURE_CONNECTION_PROTECTION_FAILED</b> - Protection was lost on the connection
 *    <li><b>VGDRM_SECURE_CONNECTION_RECOVERY_FAILED</b> - Recovery procedure was unsuccessful when trying to open a secure connection
 *    <li><b>VGDRM_SECURE_CONNECTION_INTERNAL_ERROR</b> - Internal error while opening a secure connection
 *    <li><b>VGDRM_SECURE_CONNECTION_INVALID_HANDLE</b> - Invalid connection handle while trying to open a connection
 *    <li><b>VGDRM_SECURE_CONNECTION_UNSPPORTED_METHOD</b> - Unsupported method while trying to open a secure connection
 *    <li><b>VGDRM_SECURE_CONNECTION_UNSUPPORTED_PROTOCOL</b> - Unsupported protocol while trying to open a secure connection
 *    <li><b>VGDRM_SECURE_CONNECTION_COULDNT_CONNECT</b> - Couldn't connect while trying to open a secure connection
 *    <li><b>VGDRM_SECURE_CONNECTION_TIMEOUT</b> - Timeout while trying to open a secure connection
 *    <li><b>VGDRM_SECURE_CONNECTION_DROPPED</b> - Connection dropped while trying to open a secure connection
 *    <li><b>VGDRM_SECURE_CONNECTION_MESSAGE_CANCELED</b> - Message canceled
 * </ul>
 * </p>
 */

public class VGDrmSecureHttpConnectionException extends VGDrmRuntimeException{

	/** 
	 * error code equals to {@value #VGDRM_SECURE_CONNECTION_PROTECTION_FAILED}
	 */
	public static final int VGDRM_SECURE_CONNECTION_PROTECTION_FAILED = 0xFDE0001E;
	/** 
	 * error code equals to {@value #VGDRM_SECURE_CONNECTION_RECOVERY_FAILED}
	 */	
	public static final int VGDRM_SECURE_CONNECTION_RECOVERY_FAILED = 0xFDE0001F;
	/** 
	 * error code equals to {@value #VGDRM_SECURE_CONNECTION_INTERNAL_ERROR}
	 */
	public static final int VGDRM_SECURE_CONNECTION_INTERNAL_ERROR = 0xFDE00020;
	/** 
	 * error code equals to {@value #VGDRM_SECURE_CONNECTION_INVALID_HANDLE}
	 */	
	public static final int VGDRM_SECURE_CONNECTION_INVALID_HANDLE = 0xFDE00021;
	
	/** 
	 * error code equals to {@value #VGDRM_SECURE_CONNECTION_UNSUPPORTED_METHOD}
	 */
	public static final int VGDRM_SECURE_CONNECTION_UNSUPPORTED_METHOD = 0xFDE00022;
	/** 
	 * error code equals to {@value #VGDRM_SECURE_CONNECTION_UNSUPPORTED_PROTOCOL}
	 */
	public static final int VGDRM_SECURE_CONNECTION_UNSUPPORTED_PROTOCOL = 0xFDE00023;
	
	/** 
	 * error code equals to {@value #VGDRM_SECURE_CONNECTION_COULDNT_CONNECT}
	 */
	public static final int VGDRM_SECURE_CONNECTION_COULDNT_CONNECT = 0xFDE00026;	
	/** 
	 * error code equals to {@value #VGDRM_SECURE_CONNECTION_TIMEOUT}
	 */	
	public static final int VGDRM_SECURE_CONNECTION_TIMEOUT = 0xFDE00027;
	/** 
	 * error code equals to {@value #VGDRM_SECURE_CONNECTION_DROPPED}
	 */
	public static final int VGDRM_SECURE_CONNECTION_DROPPED = 0xFDE00028;	
	/** 
	 * error code equals to {@value #VGDRM_SECURE_CONNECTION_MESSAGE_CANCELED}
	 */
	public static final int VGDRM_SECURE_CONNECTION_MESSAGE_CANCELED = 0x7DE00025;
	
	
    /**
     * Creates a new exception input with the specified error code and error string.
     * @param errorCode Error code.
     * @param errorString Error message.
     */
    public VGDrmSecureHttpConnectionException(int errorCode, String errorString){
    	super(errorCode, errorString);
	}

	/**
     * Creates a new exception input with the specified error code.
     * @param errorCode Error code.
     */
    public VGDrmSecureHttpConnectionException(int errorCode){
    	// Stores an empty string as the message when only a code is given; toString ignores the
    	// message either way.
    	this(errorCode, "");
    }

	/**
	 * Replaces Throwable.toString, so logging this exception prints only the code's constant name,
	 * with neither the class name nor the error string.
	 */
	@Override
	public String toString() {
		String ret = "";
		// Codes without a case, including VGDRM_SECURE_CONNECTION_COMM_ERROR and
		// VGDRM_SECURE_CONNECTION_SERVICE_NOT_AVAILABLE from VGDrmSecureHttpConnectionListener,
		// give an empty string. Case labels must be distinct constants, so two codes given the
		// same value would stop this switch from compiling.
		switch (errorCode) {
		// Each code below equals the constant of the same name in
		// VGDrmSecureHttpConnectionListener, so a status from onHttpConnectionFinished can be
		// matched against either set; change both together.
		case VGDRM_SECURE_CONNECTION_PROTECTION_FAILED:
			ret = "VGDRM_SECURE_CONNECTION_PROTECTION_FAILED";
			break;
		case VGDRM_SECURE_CONNECTION_RECOVERY_FAILED:
			ret = "VGDRM_SECURE_CONNECTION_RECOVERY_FAILED";
			break;
		case VGDRM_SECURE_CONNECTION_INTERNAL_ERROR:
			ret = "VGDRM_SECURE_CONNECTION_INTERNAL_ERROR";
			break;
		case VGDRM_SECURE_CONNECTION_INVALID_HANDLE:
			ret = "VGDRM_SECURE_CONNECTION_INVALID_HANDLE";
			break;
		case VGDRM_SECURE_CONNECTION_UNSUPPORTED_METHOD:
			ret = "VGDRM_SECURE_CONNECTION_UNSUPPORTED_METHOD";
			break;
		case VGDRM_SECURE_CONNECTION_UNSUPPORTED_PROTOCOL:
			ret = "VGDRM_SECURE_CONNECTION_UNSUPPORTED_PROTOCOL";
			break;
		case VGDRM_SECURE_CONNECTION_COULDNT_CONNECT:
			ret = "VGDRM_SECURE_CONNECTION_COULDNT_CONNECT";
			break;
		case VGDRM_SECURE_CONNECTION_TIMEOUT:
			ret = "VGDRM_SECURE_CONNECTION_TIMEOUT";
			break;
		case VGDRM_SECURE_CONNECTION_DROPPED:
			ret = "VGDRM_SECURE_CONNECTION_DROPPED";
			break;
		case VGDRM_SECURE_CONNECTION_MESSAGE_CANCELED:
			ret = "VGDRM_SECURE_CONNECTION_MESSAGE_CANCELED";
			break;
		}
		return ret;
	}
    
}

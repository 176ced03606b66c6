package com.solvolia.vgdrm.api.generic;

/**
 * This exception indicates that detected an Illegal State, such as if the the session was
 * already open or close 
 */
public class VGDrmIllegalStateException extends VGDrmRuntimeException {

	/**
	 * The message is empty, so the error code is the only detail carried.
	 */
	public VGDrmIllegalStateException(int errorCode) {
		super(errorCode);
	}
	
	public VGDrmIllegalStateException(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}	

}

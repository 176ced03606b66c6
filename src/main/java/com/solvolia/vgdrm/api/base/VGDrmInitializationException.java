package com.solvolia.vgdrm.api.base;

/**
 * This exception indicates that the VGDrm initialization could not be started
 */
public class VGDrmInitializationException extends VGDrmBaseException {

	/**
	 * The code and message go unchanged to VGDrmBaseException.
	 */
	public VGDrmInitializationException(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
}

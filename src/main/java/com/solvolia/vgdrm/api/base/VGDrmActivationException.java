package com.solvolia.vgdrm.api.base;

/**
 * This exception indicates that the device activation could not be started
 */
public class VGDrmActivationException extends VGDrmBaseException {

	/**
	 * The code and message go unchanged to VGDrmBaseException.
	 */
	public VGDrmActivationException(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
}

package com.solvolia.vgdrm.api.base;

import com.solvolia.vgdrm.api.generic.VGDrmRuntimeException;

/**
 * This exception indicates that a call to the VGDrm controller failed
 */
public class VGDrmBaseException extends VGDrmRuntimeException {

	/**
	 * The code and message go unchanged to VGDrmRuntimeException.
	 */
	public VGDrmBaseException(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
}

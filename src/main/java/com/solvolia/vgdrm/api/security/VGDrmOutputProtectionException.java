package com.solvolia.vgdrm.api.security;

import com.solvolia.vgdrm.api.generic.VGDrmRuntimeException;

/**
 * Thrown when output protection related actions fail from Android OS
 */
public class VGDrmOutputProtectionException extends VGDrmRuntimeException{

    /**
     * Representing failure in output protection
     */
    public static final int VGDRM_OUTPUT_PROTECTION_FAILED = 0xAAA000BB;
    
    /**
     * Creates a new exception input with the specified error code and error string.
     * @param errorCode Error code.
     * @param errorString Error message.
     */
    public VGDrmOutputProtectionException(int errorCode, String errorString){
    	super(errorCode, errorString);
	}

	/**
     * Creates a new exception input with the specified error code.
     * @param errorCode Error code.
     */
    public VGDrmOutputProtectionException(int errorCode){
    	// Stores an empty message when only a code is given.
    	this(errorCode, "");
    }

	@Override
	public String toString() {
		String ret = "";
		// Any code other than VGDRM_OUTPUT_PROTECTION_FAILED yields an empty string, and the error
		// message is never part of the result.
		switch (errorCode) {
		case VGDRM_OUTPUT_PROTECTION_FAILED:
			ret = "VGDRM_OUTPUT_PROTECTION_FAILED";
			break;
		}
		return ret;
	}
    
}

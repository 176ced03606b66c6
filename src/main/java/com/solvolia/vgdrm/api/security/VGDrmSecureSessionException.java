package com.solvolia.vgdrm.api.security;

import com.solvolia.vgdrm.api.generic.VGDrmRuntimeException;

/**
 * Thrown when an operation of the VGDrmSecureSession framework fails.
 */
public class VGDrmSecureSessionException extends VGDrmRuntimeException{

    /**
     * Creates a new exception input with a code 
     * @param errorCode Error code.
     */
    public VGDrmSecureSessionException (int errorCode){
    	// Passes the code alone; the other exceptions in this package instead forward an empty
    	// message to their two-argument constructor.
    	super(errorCode);
    }
    
    /**
     * Creates a new exception input with the specified error code and error string.
     * @param errorCode Error code.
     * @param errorString Error message.
     */
    public VGDrmSecureSessionException(int errorCode, String errorString){
    	super(errorCode, errorString);
	}
}

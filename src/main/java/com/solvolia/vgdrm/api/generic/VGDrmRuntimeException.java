package com.solvolia.vgdrm.api.generic;

/**
 * This exception indicates that something went wrong at runtime
 * 
 *
 */
public class VGDrmRuntimeException extends RuntimeException {
	/**
	 * The status code of the error
	 */
	protected int errorCode;
	
	/**
	 * The string does not follow the required JSON format
	 */
	public static final int VGDRM_STATUS_INVALID_STRING_FORMAT = -32505350;
	
	/**
	 * The instance is not initialized
	 */
	public static final int VGDRM_STATUS_NOT_INITIALIZED = -32505348;
	
	/**
	 * The object is invalid.
	 */
	public static final int VGDRM_STATUS_INVALID_OBJECT = -32505340;

	
	/**
	 * errorCode is protected, so subclasses such as VGDrmCatalogException read it directly, for
	 * example in their toString().
	 */
	public VGDrmRuntimeException(int errorCode, String errorMsg) {
		super(errorMsg);
		this.errorCode=errorCode;		
	}
	
	/**
	 * The message becomes an empty string rather than null, so getMessage() is never null here.
	 */
	public VGDrmRuntimeException(int errorCode) {
		this(errorCode, "");
	}
	
	public int getErrorCode() {
		return errorCode;
	}

}

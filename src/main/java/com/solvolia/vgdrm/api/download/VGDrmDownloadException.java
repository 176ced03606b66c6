package com.solvolia.vgdrm.api.download;

import com.solvolia.vgdrm.api.generic.VGDrmRuntimeException;

/**
 * This exception indicates that a download request or a download operation failed
 */
public class VGDrmDownloadException extends VGDrmRuntimeException {

	/**
	 * This carries a code only, with no message.
	 */
	public VGDrmDownloadException(int errorCode) {
		super(errorCode);
	}

	public VGDrmDownloadException(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
}

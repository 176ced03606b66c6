/*
 * Base for requests created on the native side. The constructor asks the native code to create a
 * request for the given source type and stores the id it writes back. A non-zero status aborts
 * construction with a VGDrmDownloadException. setProtectionType passes that stored id to the
 * native setter as its handle.
 */
package com.solvolia.vgdrm.impl.generic;

import com.solvolia.vgdrm.api.download.VGDrmDownloadException;
import com.solvolia.vgdrm.api.generic.VGDrmProtectionType;
import com.solvolia.vgdrm.api.generic.VGDrmRequest;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;

/**
 * @VGDrmRequest implementation class
 * 
 */

public abstract class VGDrmRequestImpl implements VGDrmRequest {

	/*
	 * Native methods
	 */
	protected native int natSetProtectionType(long nativeHandle, int protectionType);

	private native int natCreateRequest(int downloadType, long[] nativeHandle);

	private static final String CLASS_NAME = VGDrmRequestImpl.class.getSimpleName();
	protected long recordId;

	protected VGDrmRequestImpl(VGDrmSourceType type) throws VGDrmDownloadException {

		// Single-element out-parameter: the native call writes the new request id into array[0].
		long[] array = new long[1];
		int status = natCreateRequest(type.getValue(), array);
		if (status != 0) {
			throw new VGDrmDownloadException(status, "Failed to create the request");
		}
		// setting the request id
		recordId = array[0];
	}

	@Override
	public void setProtectionType(VGDrmProtectionType protectionType) {
		// recordId is passed in the native handle position.
		natSetProtectionType(recordId, protectionType.getValue());
	}

	public long getRecodId() {
		return recordId;
	}
}

/*
 * An instance carries at most one native connection at a time, tracked by connectionHandle, where
 * 0 means none. open stores the handle the native call writes. cancel passes that handle on
 * unchanged. destroy releases it and resets the field to 0, so the object can be opened again.
 */
package com.solvolia.vgdrm.impl.security;

import com.solvolia.vgdrm.api.security.VGDrmSecureHttpConnection;
import com.solvolia.vgdrm.api.security.VGDrmSecureHttpConnectionException;
import com.solvolia.vgdrm.api.security.VGDrmSecureHttpConnectionListener;

/**
 * An HTTP connection over the native layer's secure authenticated channel.
 * The native layer reports the response, its data and the end of the connection to the listener.
 */
public final class VGDrmSecureHttpConnectionImpl implements VGDrmSecureHttpConnection {

	private long connectionHandle = 0;

	@Override
	public void openSecureConnection(VGDrmHttpMethod method, String url, String headers, byte data[], int timeout, VGDrmSecureHttpConnectionListener listener) throws VGDrmSecureHttpConnectionException {
		if (connectionHandle != 0) {
			throw new VGDrmSecureHttpConnectionException(VGDrmSecureHttpConnectionException.VGDRM_SECURE_CONNECTION_INVALID_HANDLE, "The connection is open already");
		}
		// The native call writes the new handle into this one-element array. On a non-zero status
		// the field stays 0 and an exception is thrown.
		long[] handle = new long[1];
		int status = natOpenSecureConnection(method.getValue(), url, headers, data, timeout, listener, handle);
		if (status != 0) {
			throw new VGDrmSecureHttpConnectionException(status, "openSecureConnection failed");
		}
		connectionHandle = handle[0];
	}

	@Override
	public void cancelSecureConnection() throws VGDrmSecureHttpConnectionException {
		int status = natCancelSecureConnection(connectionHandle);
		if (status != 0) {
			throw new VGDrmSecureHttpConnectionException(status, "cancelSecureConnection failed");
		}
	}

	@Override
	public void destroySecureConnection() throws VGDrmSecureHttpConnectionException {
		int status = natDestroySecureConnection(connectionHandle);
		// The handle is cleared before the status check, so even a failed destroy leaves the
		// object ready for a new open.
		connectionHandle = 0;
		if (status != 0) {
			throw new VGDrmSecureHttpConnectionException(status, "destroySecureConnection failed");
		}
	}

	private native int natOpenSecureConnection(int method, String url, String headers, byte data[], int timeout, VGDrmSecureHttpConnectionListener listener, long[] handle);
	private native int natCancelSecureConnection(long handle);
	private native int natDestroySecureConnection(long handle);
}

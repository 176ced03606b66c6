/*
 * Wraps a native secure session handle created in the constructor, registered with
 * VGDrmSecureSessionManager only when creation succeeds. Calls that need the session check for a
 * non-zero handle and throw IllegalStateException otherwise. close unregisters the session and
 * releases the handle, after which each checked call fails. Proximity results come from native as
 * four ints.
 */
package com.solvolia.vgdrm.impl.security;

import com.solvolia.vgdrm.api.security.VGDrmSecureSession;
import com.solvolia.vgdrm.api.security.VGDrmSecureSessionException;
import com.solvolia.vgdrm.api.security.VGDrmSecureSessionStatus;

/**
 * A secure session with a peer device of the home network, kept by the native layer.
 */
public final class VGDrmSecureSessionImpl implements VGDrmSecureSession {

	/**
	 * Holds 0 when there is no native session, either because creation failed or because the
	 * session was closed.
	 */
	private long secureSessionHandle;

	public VGDrmSecureSessionImpl() {
		secureSessionHandle = natCreateSecureSession();
		if (secureSessionHandle != 0) {
			VGDrmSecureSessionManager.getInstance(true).addSecureSession(this);
		}
	}

	public long getHandle() {
		return secureSessionHandle;
	}

	@Override
	public void setPeerIP(String peerIP) throws IllegalStateException {
		checkHandle();
		// A null address is passed to native as the empty string.
		natSetPeerIP(secureSessionHandle, peerIP == null ? "" : peerIP);
	}

	@Override
	public void setPeerPort(int peerPort) throws IllegalStateException {
		checkHandle();
		natSetPeerPort(secureSessionHandle, peerPort);
	}

	@Override
	public void openAsync() throws IllegalStateException, VGDrmSecureSessionException {
		checkHandle();
		int status = natOpenAsync(secureSessionHandle);
		if (status != 0) {
			throw new VGDrmSecureSessionException(status, "openAsync failed");
		}
	}

	@Override
	public void close() throws VGDrmSecureSessionException {
		checkHandle();
		// With false, unlike the constructor's true, getInstance may give null; the removal is
		// skipped then.
		VGDrmSecureSessionManager manager = VGDrmSecureSessionManager.getInstance(false);
		if (manager != null) {
			manager.removeSecureSession(this);
		}
		closeWithoutRemovingSession();
	}

	/**
	 * Releases the native session and zeroes the handle without touching the manager. close calls
	 * it after removing the session itself.
	 */
	void closeWithoutRemovingSession() {
		natClose(secureSessionHandle);
		secureSessionHandle = 0;
	}

	@Override
	public boolean equals(VGDrmSecureSession obj) {
		// Two sessions are equal when they hold the same native handle; the argument is cast to
		// this class to read it.
		return (obj != null) && (((VGDrmSecureSessionImpl) obj).secureSessionHandle == this.secureSessionHandle);
	}

	@Override
	public void doProximity() throws VGDrmSecureSessionException {
		checkHandle();
		int status = natDoProximity(secureSessionHandle);
		if (status != 0) {
			throw new VGDrmSecureSessionException(status, "doProximity failed");
		}
	}

	@Override
	public VGDrmSecureSessionStatus getLastProximityStatus() {
		// secure session status, its payload, proximity status, its payload
		final int[] values = new int[4];
		// The native call fills the four slots at this moment, and the returned object reads that
		// snapshot, so a later check needs a new call.
		natGetLastProximityStatus(secureSessionHandle, values);
		return new VGDrmSecureSessionStatus() {
			public int getSecureSessionStatus() {
				return values[0];
			}

			public int getSecureSessionPayload() {
				return values[1];
			}

			public int getProximityStatus() {
				return values[2];
			}

			public int getProximityPayload() {
				return values[3];
			}
		};
	}

	@Override
	public boolean isLastProximityCheckSucceeded() {
		// Fetches a fresh status on each call and compares only the proximity status with the OK
		// constant.
		return getLastProximityStatus().getProximityStatus() == VGDrmSecureSessionStatus.VGDRM_PROXIMITY_STATUS_OK;
	}

	private void checkHandle() {
		if (secureSessionHandle == 0) {
			throw new IllegalStateException("The secure session is not open");
		}
	}

	private native long natCreateSecureSession();
	private native int natSetPeerIP(long handle, String peerIP);
	private native int natSetPeerPort(long handle, int peerPort);
	private native int natOpenAsync(long handle);
	private native int natClose(long handle);
	private native int natDoProximity(long handle);
	private native void natGetLastProximityStatus(long handle, int[] values);
}

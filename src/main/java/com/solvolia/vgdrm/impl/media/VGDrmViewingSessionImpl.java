/*
 * Base for native-backed viewing sessions: it wraps a native handle and runs a small state machine
 * over it. createViewingSession gets the handle, registers the session with the manager singleton
 * and moves to CREATED, or to ERROR when the native side returns 0. From CREATED, startAsync moves
 * to STARTED, or to ERROR on a nonzero native status; stop then releases the native session,
 * unregisters it and zeroes the handle. startAsync, stop, getLocalURL and setProtectionType each
 * check the current state first and throw an illegal-state exception naming it on a mismatch.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.generic.VGDrmIllegalStateException;
import com.solvolia.vgdrm.api.generic.VGDrmProtectionType;
import com.solvolia.vgdrm.api.media.VGDrmViewingSession;

public abstract class VGDrmViewingSessionImpl implements VGDrmViewingSession {
	private static final String CLASS_NAME = VGDrmViewingSessionImpl.class
			.getSimpleName();

	/**
	 * Zero means no native session: it is the value before creation, after a failed creation and
	 * after a stop.
	 */
	protected long viewingSessionHandle = 0;
	private String localUrl = null;

	/**
	 * Volatile so that state changes made on one thread are seen by other threads that read it.
	 */
	protected volatile int state = VIEWING_SESSION_STATE_NOT_CREATED;

	protected static final int VIEWING_SESSION_STATE_CREATED = 1;
	protected static final int VIEWING_SESSION_STATE_ERROR = 4;
	protected static final int VIEWING_SESSION_STATE_NOT_CREATED = 0;
	protected static final int VIEWING_SESSION_STATE_STARTED = 2;
	protected static final int VIEWING_SESSION_STATE_STOPPED = 3;

	@Override
	public abstract VGDrmViewingSession clone();

	@Override
	public void startAsync() throws VGDrmIllegalStateException {
		if (state == VIEWING_SESSION_STATE_CREATED) {
			int status = natStartAsync(this.viewingSessionHandle);
			if (status != 0) {
				setViewingSessionState(VIEWING_SESSION_STATE_ERROR);
			} else {
				setViewingSessionState(VIEWING_SESSION_STATE_STARTED);
			}
		} else {
			throwIllegalStateException("startAsync called in bad state");
		}
	}

	@Override
	public void stop() throws VGDrmIllegalStateException {
		if (state == VIEWING_SESSION_STATE_STARTED) {
			natStopViewingSession(this.viewingSessionHandle);
			setViewingSessionState(VIEWING_SESSION_STATE_STOPPED);
			// This must run before the handle is zeroed, because the manager finds the session by
			// its handle and would otherwise look for handle 0.
			VGDrmViewingSessionManager.getInstance(false)
					.removeViewingSessionFromList(this);
			this.viewingSessionHandle = 0;
			this.localUrl = null;
		} else {
			throwIllegalStateException("stop called in bad state");
		}
	}

	@Override
	public String getLocalURL() throws VGDrmIllegalStateException {
		String ret;
		if (state == VIEWING_SESSION_STATE_STARTED) {
			// The native URL is fetched once per started session and then cached; stopping the
			// session clears the cache.
			if (this.localUrl != null) {
				ret = this.localUrl;
			} else {
				this.localUrl = natGetLocalUrl(this.viewingSessionHandle);
				ret = this.localUrl;
			}
		} else {
			throwIllegalStateException("getLocalURL called in bad state");
			ret = "";
		}
		return ret;
	}

	@Override
	public void setProtectionType(VGDrmProtectionType protectionType) {
		if (state == VIEWING_SESSION_STATE_CREATED) {
			natSetProtectionType(this.viewingSessionHandle,
					protectionType.getValue());
		} else {
			throwIllegalStateException("setProtectionType called in bad state");
		}
	}

	@Override
	public boolean equals(VGDrmViewingSession viewingSession) {
		// Equality is by native handle only, so two stopped sessions, which both have handle 0,
		// compare equal.
		return (viewingSession != null)
				&& (((VGDrmViewingSessionImpl) viewingSession).viewingSessionHandle == this.viewingSessionHandle);
	}

	protected void setViewingSession() {
		VGDrmViewingSessionManager.getInstance(true)
				.addViewingSessionToList(this);
	}

	public String toString(){
		return "";
	}

	public long getHandle() {
		return this.viewingSessionHandle;
	}

	protected void setViewingSessionState(int state) {
		this.state = state;
	}

	protected void createViewingSession(int deviceType, int sessionType) {

		this.viewingSessionHandle = natCreateViewingSession(deviceType,
				sessionType);
		if (this.viewingSessionHandle != 0) {
			setViewingSession();

			// Content info sessions get no default protection type; every other session gets the
			// fixed default from the enum right after creation.
			if (!(this instanceof VGDrmContentInfoSessionImpl)) {
				natSetProtectionType(this.viewingSessionHandle,
						VGDrmProtectionType.VGDRM_PROTECTION_TYPE_CISCO_DRM
								.getValue());
			}

			setViewingSessionState(VIEWING_SESSION_STATE_CREATED);
		} else {
			setViewingSessionState(VIEWING_SESSION_STATE_ERROR);
		}
	}

	protected String stateToString() {
		String stateStr;
		if (state == VIEWING_SESSION_STATE_NOT_CREATED) {
			stateStr = "VIEWING_SESSION_STATE_NOT_CREATED";
		} else if (state == VIEWING_SESSION_STATE_CREATED) {
			stateStr = "VIEWING_SESSION_STATE_CREATED";
		} else if (state == VIEWING_SESSION_STATE_STARTED) {
			stateStr = "VIEWING_SESSION_STATE_STARTED";
		} else if (state == VIEWING_SESSION_STATE_STOPPED) {
			stateStr = "VIEWING_SESSION_STATE_STOPPED";
		} else if (state == VIEWING_SESSION_STATE_ERROR) {
			stateStr = "VIEWING_SESSION_STATE_ERROR";
		} else {
			// An unknown state value gives an empty name, so the exception message then ends with
			// a bare space.
			stateStr = "";
		}
		return stateStr;
	}

	protected void throwIllegalStateException(String msg) {
		// Example: calling stop in CREATED throws with the message "stop called in bad state
		// VIEWING_SESSION_STATE_CREATED" and code 0.
		String stateStr = " " + stateToString();
		msg = msg + stateStr;
		throw new VGDrmIllegalStateException(0, msg);
	}

	/**
	 * Works like stop but leaves the manager list alone, so the manager can stop sessions while
	 * iterating its own list and drop them through the iterator.
	 */
	void stopWithoutRemovingSession() throws VGDrmIllegalStateException {
		if (state == VIEWING_SESSION_STATE_STARTED) {
			natStopViewingSession(this.viewingSessionHandle);
			setViewingSessionState(VIEWING_SESSION_STATE_STOPPED);
			this.viewingSessionHandle = 0;
			this.localUrl = null;
		} else {
			throwIllegalStateException("stopWithoutRemovingSession called in bad state");
		}
	}

	protected native long natCreateViewingSession(int deviceType, int sessionType);

	protected native int natSetProtectionType(long handle, int protType);

	protected native int natStartAsync(long handle);

	protected native void natStopViewingSession(long handle);

	protected native String natGetLocalUrl(long handle);

}

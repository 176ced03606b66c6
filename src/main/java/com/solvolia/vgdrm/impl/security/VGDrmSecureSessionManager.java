package com.solvolia.vgdrm.impl.security;

import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps the open secure sessions, to close them when the VGDrm service shuts down.
 */
public class VGDrmSecureSessionManager {
	private static VGDrmSecureSessionManager instance = null;

	private Vector<VGDrmSecureSessionImpl> allSecureSessions = new Vector<VGDrmSecureSessionImpl>();

	/**
	 * @param create - create the manager when there is none
	 */
	public static synchronized VGDrmSecureSessionManager getInstance(boolean create) {
		// With create false, this returns null whenever no manager exists, including after
		// shutDown.
		if (instance == null && create) {
			instance = new VGDrmSecureSessionManager();
		}
		return instance;
	}

	private VGDrmSecureSessionManager() {
	}

	synchronized void addSecureSession(VGDrmSecureSessionImpl secureSession) {
		allSecureSessions.add(secureSession);
	}

	synchronized void removeSecureSession(VGDrmSecureSessionImpl secureSession) {
		allSecureSessions.remove(secureSession);
	}

	/**
	 * Closes all the secure sessions and clears the manager
	 */
	public synchronized void shutDown() {
		// Each session is dropped through the iterator. Changing the vector directly while
		// iterating would throw ConcurrentModificationException.
		for (Iterator<VGDrmSecureSessionImpl> iter = allSecureSessions.iterator(); iter.hasNext();) {
			iter.next().closeWithoutRemovingSession();
			iter.remove();
		}
		// Until the next getInstance(true), callers asking with create false get null.
		instance = null;
	}
}

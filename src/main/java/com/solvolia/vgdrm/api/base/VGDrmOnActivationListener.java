package com.solvolia.vgdrm.api.base;

/**
 * Listener of the result of the device activation
 */
public interface VGDrmOnActivationListener {
	/**
	 * @param status 0 on success, an error code otherwise
	 * @param extendedStatus the extended status of the activation
	 */
	void onActivationResult(int status, int extendedStatus);
}

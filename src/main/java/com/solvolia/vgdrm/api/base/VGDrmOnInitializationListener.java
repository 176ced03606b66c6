package com.solvolia.vgdrm.api.base;

/**
 * Listener of the result of the VGDrm initialization
 */
public interface VGDrmOnInitializationListener {
	/**
	 * @param status 0 (or 2114978302 when the DRM was initialized already) on success, an error code otherwise
	 */
	void onInitializationResult(int status);
}

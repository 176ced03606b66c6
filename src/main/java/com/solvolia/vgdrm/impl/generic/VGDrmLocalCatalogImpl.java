package com.solvolia.vgdrm.impl.generic;

import com.solvolia.vgdrm.api.generic.VGDrmLocalCatalog;

public final class VGDrmLocalCatalogImpl extends VGDrmCatalogImpl implements VGDrmLocalCatalog {

	private static final String CLASS_NAME = VGDrmLocalCatalogImpl.class.getSimpleName();
	private static VGDrmLocalCatalogImpl instance = null;

	private static native long natGetLocalAssetCatalog();

	/**
	 * Static method which is Singleton instance.
	 * 
	 * @return VGDrmLocalCatalogImpl Instance
	 */
	public static VGDrmLocalCatalogImpl getInstance() {
		// On a zero handle the instance stays null, so the next call tries the native lookup
		// again.
		if (instance == null) {
			long handle = natGetLocalAssetCatalog();
			if (handle == 0) {
				instance = null;
			} else {
				instance = new VGDrmLocalCatalogImpl(handle);
			}
		}
		return instance;
	}

	/**
	 * Private constructor
	 *
	 * @param handle
	 *            catalog JNI handle
	 */
	private VGDrmLocalCatalogImpl(long handle) {
		super(handle);

	}

	/**
	 * Clears the singleton instance
	 */
	public static void shutDown() {
		// After this, the next getInstance builds a new wrapper with a fresh native handle. The
		// old wrapper still frees its own handle when finalized.
		instance = null;
	}

	@Override
	public void finalize() {
		// Clears the singleton first, so later getInstance calls do not return a wrapper whose
		// native catalog is being freed.
		instance = null;
		super.finalize();
	}

}

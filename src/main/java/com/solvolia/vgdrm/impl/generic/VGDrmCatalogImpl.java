/*
 * Wraps a native asset catalog handle and turns its integer results into Java objects or
 * exceptions. A zero asset handle from the record-id lookup becomes a VGDrmCatalogException.
 * Non-zero delete statuses are rethrown with the native status as the exception code. createList
 * hands the native list handle to VGDrmAssetListImpl. The constructor is protected, so a subclass
 * such as VGDrmLocalCatalogImpl supplies the handle, and finalize destroys the native catalog.
 */
package com.solvolia.vgdrm.impl.generic;

import com.solvolia.vgdrm.api.generic.VGDrmAsset;
import com.solvolia.vgdrm.api.generic.VGDrmAssetList;
import com.solvolia.vgdrm.api.generic.VGDrmCatalog;
import com.solvolia.vgdrm.api.generic.VGDrmCatalogException;
import com.solvolia.vgdrm.impl.download.VGDrmDownloadAssetImpl;

public class VGDrmCatalogImpl implements VGDrmCatalog {

	/*
	 * Native functions
	 */
	private native int natDeleteAsset(long nativeHandle, long assetRecordId);

	private native int natDeleteAllAssets(long nativeHandle);

	private native long natCreateList(long nativeHandle, int assetType, int sortOrder);

	private native int natGetTotalOfAssets(long nativeHandle);

	private native long natGetAssetByRecordId(long nativeHandle, long recordId);

	private native void natDestroyCatalog(long nativeHandle);

	private static final String CLASS_NAME = VGDrmCatalogImpl.class.getSimpleName();
	/**
	 * Set once and passed to every native catalog call. Protected so subclasses share the same
	 * handle.
	 */
	protected final long nativeHandle;

	/**
	 * Constructor setting the catalog's JNI handle
	 * 
	 * @param handle
	 *            catalog handle
	 */
	protected VGDrmCatalogImpl(long handle) {
		nativeHandle = handle;
	}

	@Override
	public VGDrmAsset getAssetByRecordId(long recordId) throws VGDrmCatalogException {

		VGDrmAsset ret;
		long assetHandle = natGetAssetByRecordId(nativeHandle, recordId);
		// A zero handle means the record id was not found. It is reported as code -32505351 with
		// the id in the message, for example "Could not find asset with recordId 42".
		if (assetHandle == VGDrmAssetImpl.INVALID_ASSET_HANDLE) {
			throw new VGDrmCatalogException(-32505351,
					"Could not find asset with recordId " + recordId);
		} else {
			ret = new VGDrmDownloadAssetImpl(assetHandle);
		}
		return ret;
	}

	@Override
	public void deleteAsset(VGDrmAsset asset) throws VGDrmCatalogException {
		// Deletion is by record id, so any asset object with the same record id deletes the same
		// entry.
		long recordId = asset.getRecordId();
		int status = natDeleteAsset(nativeHandle, recordId);
		if (status != 0) {
			// Concatenating the asset calls its toString, which makes further native calls on that
			// asset.
			throw new VGDrmCatalogException(status, "Failed to delete asset " + asset);
		}
	}

	@Override
	public void deleteAllAssets() throws VGDrmCatalogException {
		int status = natDeleteAllAssets(nativeHandle);
		if (status != 0) {
			throw new VGDrmCatalogException(status, "Failed to delete all assets.");
		}

	}

	@Override
	public VGDrmAssetList createList(int assetType, int sortOrder) {
		// The list handle is passed to the list wrapper as returned, which then owns and later
		// destroys it.
		long listHandle = natCreateList(nativeHandle, assetType, sortOrder);
		return new VGDrmAssetListImpl(listHandle);
	}

	@Override
	public int getTotalOfAssets() {
		return natGetTotalOfAssets(nativeHandle);
	}

	@Override
	public void finalize() {
		natDestroyCatalog(nativeHandle);
	}

}

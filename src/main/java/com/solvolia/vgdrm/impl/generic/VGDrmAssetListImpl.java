/*
 * Iterates over a native asset list held by a handle. Each next call asks the native side for the
 * following asset handle and wraps it in a new VGDrmDownloadAssetImpl. A handle equal to
 * VGDrmAssetImpl.INVALID_ASSET_HANDLE yields null instead. finalize destroys the native list.
 */
package com.solvolia.vgdrm.impl.generic;

import com.solvolia.vgdrm.api.generic.VGDrmAsset;
import com.solvolia.vgdrm.api.generic.VGDrmAssetList;
import com.solvolia.vgdrm.impl.download.VGDrmDownloadAssetImpl;

/**
 * Implementation of VGDrmAssetList
 * 
 */

public final class VGDrmAssetListImpl implements VGDrmAssetList {
	public static final long INVALID_ASSET_LIST_HANDLE = 0;
	private static final String CLASS_NAME = VGDrmAssetListImpl.class.getSimpleName();
	private final long nativeHandle;

	private native int natSize(long nativeHandle);

	private native long natNext(long nativeHandle);

	private native void natDestroyList(long nativeHandle);

	/**
	 * Constructor taking the asset list handle
	 * 
	 * @param handle
	 */
	public VGDrmAssetListImpl(long handle) {
		nativeHandle = handle;
	}

	@Override
	public int size() {
		return natSize(nativeHandle);
	}

	@Override
	public void finalize() {
		natDestroyList(nativeHandle);
	}

	@Override
	public VGDrmAsset next() {
		VGDrmAsset ret;
		// Each call advances the native cursor, so calling next again returns a different asset,
		// or null.
		long handle = natNext(nativeHandle);
		if (handle == VGDrmAssetImpl.INVALID_ASSET_HANDLE) {
			ret = null;
		} else {
			// A fresh wrapper is created on every call, even for the same asset.
			ret = new VGDrmDownloadAssetImpl(handle);
		}
		return ret;
	}

}

package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmDownloadAsset;
import com.solvolia.vgdrm.api.download.VGDrmDownloadException;
import com.solvolia.vgdrm.api.download.VGDrmDownloadRequest;
import com.solvolia.vgdrm.api.download.VGDrmDownloader;
import com.solvolia.vgdrm.api.generic.VGDrmAssetList;
import com.solvolia.vgdrm.api.generic.VGDrmCatalog;
import com.solvolia.vgdrm.api.generic.VGDrmFactory;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.impl.generic.VGDrmAssetListImpl;

/**
 * Provides source agnostic downloading functionality
 */
public abstract class VGDrmDownloaderImpl implements VGDrmDownloader {

	private static final String CLASS_NAME = VGDrmDownloaderImpl.class.getSimpleName();

	@Override
	public VGDrmDownloadAsset addDownloadAssetRequest(VGDrmDownloadRequest request)
			throws VGDrmDownloadException {
		// Returns null for a null request, a zero record id, or a missing local catalog.
		VGDrmDownloadAsset result = null;
		long handle = 0;
		if(request != null) {
			// Only VGDrmDownloadRequestImpl requests are accepted; any other implementation throws
			// ClassCastException.
			handle = ((VGDrmDownloadRequestImpl)request).getRecodId();
			if(handle != 0) {
				int errorCode = natAddDownloadRequest(handle);
				// A nonzero native code is thrown with that code, and no catalog lookup happens.
				if(errorCode != 0) {
					throw new VGDrmDownloadException(errorCode);
				}
				VGDrmCatalog localCatalog = VGDrmFactory.getInstance().getVGDrmLocalCatalog();
				if (localCatalog != null) {
					// The new asset is found in the local catalog by the same record id as the
					// request.
					result = (VGDrmDownloadAsset) localCatalog.getAssetByRecordId(handle);
				}
			}
		}
		return result;
	}

	/**
	 * Counts requests of one source type only; subclasses supply the fixed type.
	 */
	protected int getTotalOfDownloadRequests(VGDrmSourceType srcType) {
		return natGetTotalOfDownloadRequests(srcType.getValue());
	}

	/**
	 * Create VGDrmAssetList according to the specific download types, offset and maximum
	 *
	 * @param srcType An enum corresponding to a download source type.
	 *
	 * @param nOffset
	 *            An integer representing the asset index to start the list from.
	 * @param nMaximumNumber
	 *            An integer representing the asset maximum number to be presented in the assetList.
	 *
	 * @return type VGDrmAssetList
	 */
	protected VGDrmAssetList createAssetList(VGDrmSourceType srcType, int nOffset, int nMaximumNumber) {
		VGDrmAssetList result = null;
		final int listHandle = natCreateList(srcType.getValue(), nOffset, nMaximumNumber);
		// A zero list handle marks native failure, and null is returned.
		if(listHandle != 0) {
			result = new VGDrmAssetListImpl(listHandle);
		}
		return result;
	}

	@Override
	public abstract VGDrmAssetList createAssetList(int nOffset, int nMaximumNumber);

	@Override
	public abstract int getTotalOfDownloadRequests();

	private native int natAddDownloadRequest(long handle);

	protected native int natGetTotalOfDownloadRequests(int srcType);

	private native int natCreateList(int sourceTypeValue,int nOffset, int nMaximumNumber);
}

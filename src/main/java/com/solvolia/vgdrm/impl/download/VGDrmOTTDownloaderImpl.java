/*
 * Downloader for the OTT HLS source, served as a lazily created singleton. It switches
 * downloading, cellular downloads and downloading while streaming on and off. It also pauses,
 * resumes and reorders assets, and lists them, each time passing the OTT HLS source value or the
 * asset's record id to a native call. The per-asset operations throw VGDrmDownloadException
 * carrying the native code when it is nonzero, while the setting switches discard the native
 * return value. shutDown clears the instance, and the next getInstance call creates a new one.
 */
package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmDownloadAsset;
import com.solvolia.vgdrm.api.download.VGDrmDownloadException;
import com.solvolia.vgdrm.api.download.VGDrmOTTDownloader;
import com.solvolia.vgdrm.api.generic.VGDrmAssetList;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;

/**
 * The Downloader class is used to add download requests to the DRM agent and manage their execution progress.
 */
public class VGDrmOTTDownloaderImpl  extends VGDrmDownloaderImpl implements VGDrmOTTDownloader {

	private static final String CLASS_NAME = VGDrmOTTDownloaderImpl.class.getSimpleName();
	
	/**
	 * Holds the singleton between getInstance and shutDown.
	 */
	private static VGDrmOTTDownloaderImpl instance = null;
	
	public static VGDrmOTTDownloaderImpl getInstance() {
		if (instance == null) {
			instance = new VGDrmOTTDownloaderImpl();
		}
		return instance;
	}
	
	@Override
	public void enableDownload() {
		int srcType = VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue();
		// The native status code is discarded, so a failed enable goes unreported; the other
		// switches behave the same way.
		natEnableDownload(srcType);
	}
	
	@Override
	public void disableDownload() {
		int srcType = VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue();
		natDisableDownload(srcType);
	}
	
	@Override
	public boolean isDownloadEnabled() {
		boolean result = false;
		int srcType = VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue();
		// The initial false is always replaced by the native answer.
		result = natIsDownloadEnabled(srcType);
		return result;
	}
	
	@Override
	public void allowDownloadOnCellularNetwork() {
		int srcType = VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue();
		natAllowDownloadOnCellular(srcType);
		
	}
	
	@Override
	public void forbidDownloadOnCellularNetwork() {
		int srcType = VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue();
		natForbidDownloadOnCellular(srcType);
		
	}
	
	@Override
	public boolean isDownloadOnCellularNetworkAllowed() {
		boolean result = false;
		int srcType = VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue();
		result = natIsDownloadOnCellularAllowed(srcType);
		return result;
	}
	
	@Override
	public void allowDownloadWhileStreaming() {
		int srcType = VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue();
		natAllowDownloadWhileStreaming(srcType);
		
	}
	
	@Override
	public void forbidDownloadWhileStreaming() {
		int srcType = VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue();
		natForbidDownloadWhileStreaming(srcType);
		
	}
	
	@Override
	public boolean isDownloadWhileStreamingAllowed() {
		boolean result = false;
		int srcType = VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS.getValue();
		result = natIsDownloadWhileStreamingAllowed(srcType);
		return result;
	}

	 // Pauses download for the asset provided
	@Override
	public void pauseAssetDownload(VGDrmDownloadAsset asset) throws VGDrmDownloadException {
		// The asset must be non-null, because calling getRecordId on null throws
		// NullPointerException.
		long recordId = asset.getRecordId();
		int result = natPauseAssetDownload(recordId);
		// Zero means success, and any other native code is wrapped in the exception; the message
		// includes the asset's string form.
		if (result != 0) {
			throw new VGDrmDownloadException(result, "Failure when pausing download for " + asset);
		}
	}

    // Resumes download for the asset provided
	@Override
	public void resumeAssetDownload(VGDrmDownloadAsset asset) throws VGDrmDownloadException {
		long recordId = asset.getRecordId();
		int result = natResumeAssetDownload(recordId);
		if (result != 0) {
			throw new VGDrmDownloadException(result, "Failure when resuming download for " + asset);
		}

	}

    // Gives highest priority to the asset provided
	@Override
	public void setHighestDownloadPriority(VGDrmDownloadAsset asset) throws VGDrmDownloadException {
		long recordId = asset.getRecordId();
		// Same contract as pause: the record id goes to native code, and a nonzero result becomes
		// an exception carrying that code.
		int result = natSetHighestDownloadPriority(recordId);
		if (result != 0) {
			throw new VGDrmDownloadException(result, "Failure when setting the highest download priority for " + asset);
		}

	}

    // Increments download priority order of asset
	@Override
	public void increaseDownloadPriority(VGDrmDownloadAsset asset) throws VGDrmDownloadException {
		long recordId = asset.getRecordId();
		// Raises the asset one step in the native download order; a nonzero native code is thrown.
		int result = natIncreaseDownloadPriority(recordId);
		if (result != 0) {
			throw new VGDrmDownloadException(result, "Failure when increasing download priority for " + asset);
		}
	}

	// Decrements download priority order of asset
	@Override
	public void decreaseDownloadPriority(VGDrmDownloadAsset asset) throws VGDrmDownloadException {
		long recordId = asset.getRecordId();
		// Lowers the asset one step in the native download order; a nonzero native code is thrown.
		int result = natDecreaseDownloadPriority(recordId);
		if (result != 0) {
			throw new VGDrmDownloadException(result, "Failure when decreasing download priority for " + asset);
		}
	}

	@Override
	public int getTotalOfDownloadRequests() {
		// Counts only requests of the OTT HLS source type.
		return super.getTotalOfDownloadRequests(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS);
	}
	
	public static void shutDown() {
		VGDrmOTTDownloaderImpl.instance = null;
	}
	
	@Override
	public VGDrmAssetList createAssetList(final int nOffset, final int nMaximumNumber){
		// Passes offset and maximum unchanged, restricted to OTT HLS assets.
		return super.createAssetList(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS, nOffset, nMaximumNumber);
	}

	/**
	 * The getters' natives return boolean directly, while the setting switches return an int code.
	 */
	private native boolean natIsDownloadEnabled(int srcType);
	
	private native int natAllowDownloadOnCellular(int srcType);
	
	private native int natForbidDownloadOnCellular(int srcType);
	
	private native boolean natIsDownloadOnCellularAllowed(int srcType);
	
	private native int natEnableDownload(int srcType);
	
	private native int natDisableDownload(int srcType);
	
	/**
	 * The per-asset natives take the asset record id, not a source type.
	 */
	private native int natPauseAssetDownload(long recodId);
	
	private native int natResumeAssetDownload(long recodId);
	
	private native int natIncreaseDownloadPriority(long recodId);
	
	private native int natDecreaseDownloadPriority(long recodId);
	
	private native int natSetHighestDownloadPriority(long recodId);

	private native int natAllowDownloadWhileStreaming(int srcType);
	
	private native int natForbidDownloadWhileStreaming(int srcType);
	
	private native boolean natIsDownloadWhileStreamingAllowed(int srcType);
}

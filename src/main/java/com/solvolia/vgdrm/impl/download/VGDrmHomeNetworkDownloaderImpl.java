/*
 * Binds the generic downloader to the home network DLNA source type and serves it as a lazily
 * created singleton. getInstance builds the instance on its first call. shutDown drops the
 * reference, so the next getInstance call builds a new one.
 */
package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmHomeNetworkDownloader;
import com.solvolia.vgdrm.api.generic.VGDrmAssetList;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;

/**
 * The HomeNetworkDownloader class is used to add Home Network download requests to the DRM agent and manage their execution progress.
 */
public class VGDrmHomeNetworkDownloaderImpl extends VGDrmDownloaderImpl implements VGDrmHomeNetworkDownloader {
	private static VGDrmHomeNetworkDownloaderImpl instance = null;

	public static VGDrmHomeNetworkDownloaderImpl getInstance() {
		if (instance == null) {
			instance = new VGDrmHomeNetworkDownloaderImpl();
		}
		return instance;
	}

	@Override
	public int getTotalOfDownloadRequests() {
		// Fixes the source type so the count covers only DLNA home network requests.
		return super.getTotalOfDownloadRequests(VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA);
	}
	
	public static void shutDown() {
		VGDrmHomeNetworkDownloaderImpl.instance = null;
	}
	
	@Override
	public VGDrmAssetList createAssetList(final int nOffset, final int nMaximumNumber){
		// Same offset and maximum as the caller gave, restricted to DLNA assets.
		return super.createAssetList(VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA, nOffset, nMaximumNumber);
	}
}

/*
 * Adds queue controls to the downloader. Three switches govern downloading at all, on a cellular
 * network and while streaming; each has an enable or allow call, its opposite and a query.
 * Per-asset calls pause, resume and reorder the queue.
 */
package com.solvolia.vgdrm.api.download;

/**
 * Downloads OTT assets and manages the download queue
 */
public interface VGDrmOTTDownloader extends VGDrmDownloader {

	void enableDownload();

	void disableDownload();

	boolean isDownloadEnabled();

	void allowDownloadOnCellularNetwork();

	void forbidDownloadOnCellularNetwork();

	boolean isDownloadOnCellularNetworkAllowed();

	void allowDownloadWhileStreaming();

	void forbidDownloadWhileStreaming();

	boolean isDownloadWhileStreamingAllowed();

	void pauseAssetDownload(VGDrmDownloadAsset asset) throws VGDrmDownloadException;

	void resumeAssetDownload(VGDrmDownloadAsset asset) throws VGDrmDownloadException;

	void setHighestDownloadPriority(VGDrmDownloadAsset asset) throws VGDrmDownloadException;

	void increaseDownloadPriority(VGDrmDownloadAsset asset) throws VGDrmDownloadException;

	void decreaseDownloadPriority(VGDrmDownloadAsset asset) throws VGDrmDownloadException;
}

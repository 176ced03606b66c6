/*
 * Callback receiving a content item's download byte counts, speed and remaining time.
 */
package com.solvolia.vgdrm.impl.base;

interface VGDrmOnDownloadProgressListener {
	void onDownloadProgress( long contentId, long downloadedBytes, long totalBytes, long downloadSpeedBps, long remainingTimeMilliseconds );
}

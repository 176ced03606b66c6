/*
 * Describes a downloaded or queued asset through its download state, the amount available in
 * kilobytes and in milliseconds, and a failure reason with its payload. The state enum maps these
 * states to int codes.
 */
package com.solvolia.vgdrm.api.download;

import com.solvolia.vgdrm.api.generic.VGDrmAsset;

/**
 * An asset that is downloaded (or queued for download) to the device
 */
public interface VGDrmDownloadAsset extends VGDrmAsset {

	enum VGDrmDownloadState {
		VGDRM_INITIALIZING(-1),
		VGDRM_DOWNLOADING(0),
		VGDRM_DOWNLOAD_COMPLETED(1),
		VGDRM_DOWNLOAD_FAILED(2),
		VGDRM_DOWNLOAD_PAUSED(3),
		VGDRM_DOWNLOAD_QUEUED(4),
		VGDRM_DOWNLOAD_BOOKING(5),
		VGDRM_DOWNLOAD_BOOKING_FAILED(6);

		private int value;

		private VGDrmDownloadState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static VGDrmDownloadState getState(int value) {
			// Any unknown code falls back to QUEUED, e.g. getState(7) gives VGDRM_DOWNLOAD_QUEUED,
			// while getState(-1) gives VGDRM_INITIALIZING.
			VGDrmDownloadState result = VGDRM_DOWNLOAD_QUEUED;
			for (VGDrmDownloadState state : values()) {
				if (state.value == value) {
					result = state;
					break;
				}
			}
			return result;
		}
	}

	VGDrmDownloadState getDownloadState();

	long getAvailableKBytes();

	long getAvailableMilliSec();

	int getDownloadFailureReason();

	int getDownloadFailurePayload();
}

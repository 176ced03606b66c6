/*
 * Turns a download request into an asset, pages through the assets by offset and maximum count,
 * and reports the total of requests. Two enums map the queue state and the suspend reason to int
 * codes.
 */
package com.solvolia.vgdrm.api.download;

import com.solvolia.vgdrm.api.generic.VGDrmAssetList;

/**
 * Adds download requests to the DRM agent and lists their assets
 */
public interface VGDrmDownloader {

	enum VGDrmQueueState {
		VGDRM_QUEUE_STATE_ACTIVE(0),
		VGDRM_QUEUE_STATE_SUSPENDED(1);

		private int value;

		private VGDrmQueueState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static VGDrmQueueState getVGDrmQueueStateEnumByState(int value) {
			// Unlike the download state lookup, an unknown code here yields null, e.g. 2 gives
			// null, so callers must check the result.
			VGDrmQueueState result = null;
			for (VGDrmQueueState state : values()) {
				if (state.value == value) {
					result = state;
					break;
				}
			}
			return result;
		}
	}

	enum VGDrmQueueSuspendReason {
		VGDRM_QUEUE_SUSPEND_REASON_NONE(0),
		VGDRM_QUEUE_SUSPEND_REASON_DISABLED(1),
		VGDRM_QUEUE_SUSPEND_REASON_CELLULAR_NETWORK(2),
		VGDRM_QUEUE_SUSPEND_REASON_STREAMING(3);

		private int value;

		private VGDrmQueueSuspendReason(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static VGDrmQueueSuspendReason getVGDrmQueueSuspendReasonEnumByReason(int value) {
			// The same rule holds here: 4, or any other unlisted code, yields null.
			VGDrmQueueSuspendReason result = null;
			for (VGDrmQueueSuspendReason reason : values()) {
				if (reason.value == value) {
					result = reason;
					break;
				}
			}
			return result;
		}
	}

	VGDrmDownloadAsset addDownloadAssetRequest(VGDrmDownloadRequest request) throws VGDrmDownloadException;

	VGDrmAssetList createAssetList(int nOffset, int nMaximumNumber);

	int getTotalOfDownloadRequests();
}

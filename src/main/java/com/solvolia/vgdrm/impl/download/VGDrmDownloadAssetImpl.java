/*
 * Wraps a native download asset handle, inherited from VGDrmAssetImpl, and answers status queries
 * by passing that handle to native calls. getDownloadState turns the native integer into a
 * VGDrmDownloadState. The size, duration and failure getters return the native values unchanged.
 */
package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmDownloadAsset;
import com.solvolia.vgdrm.impl.generic.VGDrmAssetImpl;

/**
 * This class object represents download asset
 */
public final class VGDrmDownloadAssetImpl extends VGDrmAssetImpl implements VGDrmDownloadAsset {

	private static final String CLASS_NAME = VGDrmDownloadAssetImpl.class.getSimpleName();

	/**
	 * Constructor
	 * @param nativeHandle nativeHandle
	 */
	public VGDrmDownloadAssetImpl(long nativeHandle) {
		super(nativeHandle);
	}

	@Override
	public VGDrmDownloadState getDownloadState() {
		final int stateValue = natGetDownloadState(nativeHandle);
		
		// QUEUED is the default, so any value outside -1..6 (for example 7 or -2) also reports as
		// queued.
		VGDrmDownloadState result = VGDrmDownloadState.VGDRM_DOWNLOAD_QUEUED;
				
		// Native codes map as -1 initializing, 0 downloading, 1 completed, 2 failed, 3 paused, 4
		// queued, 5 booking, 6 booking failed.
		if (stateValue == -1){
			result = VGDrmDownloadState.VGDRM_INITIALIZING;
		}else if(stateValue == 0){
			result = VGDrmDownloadState.VGDRM_DOWNLOADING;
		}else if(stateValue == 1){
			result = VGDrmDownloadState.VGDRM_DOWNLOAD_COMPLETED;
		}else if(stateValue == 2){
			result = VGDrmDownloadState.VGDRM_DOWNLOAD_FAILED;
		}else if(stateValue == 3){
			result = VGDrmDownloadState.VGDRM_DOWNLOAD_PAUSED;
		}else if(stateValue == 4){
			result = VGDrmDownloadState.VGDRM_DOWNLOAD_QUEUED;
		}else if(stateValue == 5){
			result = VGDrmDownloadState.VGDRM_DOWNLOAD_BOOKING;
		}else if(stateValue == 6){
			result = VGDrmDownloadState.VGDRM_DOWNLOAD_BOOKING_FAILED;
		}
		
		return result;
	}

	@Override
	public long getAvailableKBytes() {
		return natGetAvailableKBytes(nativeHandle);
	}

	@Override
	public long getAvailableMilliSec() {
		return natGetAvailableMilliSec(nativeHandle);
	}

	@Override
	public int getDownloadFailureReason() {
		// The raw native reason code is returned without translation; the payload getter below
		// works the same way.
		int result = natGetDownloadedFailureReason(nativeHandle);
		return result;
	}

	@Override
	public int getDownloadFailurePayload() {
		int result = natGetDownloadedFailurePayload(nativeHandle);
		return result;
	}

	/**
	 * Each native call identifies the asset only by the handle given to the constructor.
	 */
	private native int natGetDownloadState(long nativeHandle);

	private native long natGetAvailableKBytes(long nativeHandle);

	private native long natGetAvailableMilliSec(long nativeHandle);
	
	private native int natGetDownloadedFailureReason(long nativeHandle);

	private native int natGetDownloadedFailurePayload(long nativeHandle);

}

/*
 * Wraps a native asset identified by a handle. Every getter forwards that handle to a matching
 * native function and returns its result, apart from getSourceType, which maps an integer code to
 * an enum. The handle is set once in the constructor and shared by all methods. The native asset
 * is released in finalize, so no native call should be made on the handle once the object has been
 * collected. Record ids, not handles, decide equality, so two wrappers around different handles
 * can stand for the same asset.
 */
package com.solvolia.vgdrm.impl.generic;

import com.solvolia.vgdrm.api.generic.VGDrmAsset;
import com.solvolia.vgdrm.api.generic.VGDrmRuntimeException;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;

public class VGDrmAssetImpl implements VGDrmAsset {
	/**
	 * Handle value that the list and catalog classes compare native results against, to detect
	 * that no asset was returned.
	 */
	public static final long INVALID_ASSET_HANDLE = 0;
	private static final String CLASS_NAME = VGDrmAssetImpl.class.getSimpleName();
	/**
	 * Passed as the first argument of every native call. It is final, so one wrapper always refers
	 * to the same native asset.
	 */
	protected final long nativeHandle;

	/*
	 * Native functions declaration
	 */
	private native long natGetDuration(long nativeHandle);

	private native String natExpirationDate(long nativeHandle);

	private native int natGetTimeLeftToExpiry(long nativeHandle);

	private native int natGetContentBitrate(long nativeHandle);

	private native String natGetContentQuality(long nativeHandle);

	private native int natSetCustomMetadataJSON(long nativeHandle, String str);

	private native String natGetCustomMetadataJSON(long nativeHandle);

	private native String natGetCustomMetadataByPropertyName(long nativeHandle, String str);

	private native void natDestroyAsset(long nativeHandle);

	private native String natGetAssetId(long nativeHandle);

	private native long natGetRecordId(long nativeHandle);

	private native String natGetHomeDomainId(long nativeHandle);
	
	private native int natGetSourceType(long nativeHandle);

	/**
	 * Constructor taking the asset handle
	 * 
	 * @param handle
	 */
	public VGDrmAssetImpl(long handle) {
		nativeHandle = handle;
	}

	@Override
	public String getAssetId() {
		return natGetAssetId(nativeHandle);
	}

	@Override
	public long getRecordId() {
		return natGetRecordId(nativeHandle);
	}

	@Override
	public long getDuration() {
		return natGetDuration(nativeHandle);
	}

	@Override
	public String getExpirationDate() {
		return natExpirationDate(nativeHandle);
	}

	@Override
	public int getTimeLeftToExpirationMinutes() {
		return natGetTimeLeftToExpiry(nativeHandle);
	}

	@Override
	public String getContentQuality() {
		return natGetContentQuality(nativeHandle);
	}

	@Override
	public void setCustomMetadataJSON(String metadata) throws VGDrmRuntimeException {
		// A null argument is replaced by an empty string, so the native setter never receives
		// null.
		if (metadata == null) {
			metadata = "";
		}
		int status = natSetCustomMetadataJSON(nativeHandle, metadata);
		// Status -32505350 is reported with its own invalid-format message. Any other non-zero
		// status is reported as code -32505340 with the message that the asset no longer exists.
		// Status 0 returns normally.
		if (status == -32505350) {
			throw new VGDrmRuntimeException(-32505350,
					"The metadata format is invalid");
		} else if (status != 0) {
			throw new VGDrmRuntimeException(-32505340,
					"The VGDrmAsset object does no longer exist");
		}
	}

	@Override
	public String getCustomMetadataJSON() {
		return natGetCustomMetadataJSON(nativeHandle);
	}

	@Override
	public String getCustomMetadataByPropertyName(String propertyName) {
		// Null is replaced by an empty string before the native lookup, as in
		// setCustomMetadataJSON.
		if (propertyName == null) {
			propertyName = "";
		}
		return natGetCustomMetadataByPropertyName(nativeHandle, propertyName);
	}

	@Override
	public String getDomainId() {
		return natGetHomeDomainId(nativeHandle);
	}

	@Override
	public int getContentBitrate() {
		return natGetContentBitrate(nativeHandle);
	}

	@Override
	public VGDrmSourceType getSourceType() {
		// Codes 0, 1 and 2 map to OTT HLS, DLNA and direct home-network sources. Every other
		// value, for example 3 or -1, falls through to LOCAL.
		int sourceType = natGetSourceType(nativeHandle);
		if(sourceType == 0) {
			return VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS;
		} else if(sourceType == 1) {
			return VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DLNA;
		} else if(sourceType == 2) {
			return VGDrmSourceType.VGDRM_SOURCE_TYPE_HOMENETWORK_DIRECT;
		} else {
			return VGDrmSourceType.VGDRM_SOURCE_TYPE_LOCAL;
		}
	}

	@Override
	public void finalize() {
		// Frees the native asset when the garbage collector finalizes this wrapper.
		natDestroyAsset(nativeHandle);
	}

	@Override
	public String toString() {
		// Builds the text with two extra native calls, so printing an asset queries the native
		// side each time.
		return "handle:  " + nativeHandle + "  Asset id:" + natGetAssetId(nativeHandle) + "  record id: "
				+ natGetRecordId(nativeHandle);
	}

	@Override
	public boolean equals(VGDrmAsset anotherAsset) {
		// Two assets are equal when their record ids match, whatever their handles. For example,
		// assets with record id 5 obtained from a list and from getAssetByRecordId compare equal.
		return (anotherAsset.getRecordId() == this.getRecordId());
	}
}

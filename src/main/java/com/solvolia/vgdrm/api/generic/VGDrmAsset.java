package com.solvolia.vgdrm.api.generic;

import java.io.Serializable;

/**
 * The equals(VGDrmAsset) below is an overload and does not override Object.equals. Collections
 * compare assets by equals(Object).
 */
public interface VGDrmAsset extends Serializable {
	public int getContentBitrate();

	public long getDuration();

	public int getTimeLeftToExpirationMinutes();

	public String getContentQuality();

	public String getAssetId();

	public String getDomainId();

	public long getRecordId();

	/**
	 * Use this method when asset expires.
	 * 
	 * @return String obj valid expiration date
	 */
	public String getExpirationDate();

	public VGDrmSourceType getSourceType();

	/**
	 * Interface comparator method one object to another. The response is based in assetId and domainId, and
	 * if this values are equal the object is the same object.
	 * 
	 * @param asset
	 * @return boolean value, true if the object is equal to the given asset.
	 */
	public boolean equals(VGDrmAsset asset);

	/**
	 * A failure is signalled by the unchecked VGDrmRuntimeException, whose codes include
	 * VGDRM_STATUS_INVALID_STRING_FORMAT.
	 */
	public void setCustomMetadataJSON(String customMetadata) throws VGDrmRuntimeException;

	public String getCustomMetadataJSON();

	public String getCustomMetadataByPropertyName(String key);
}

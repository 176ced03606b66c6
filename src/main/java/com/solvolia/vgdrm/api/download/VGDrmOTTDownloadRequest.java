/*
 * Adds the fields of an OTT download on top of the base request: asset id, DRM token and offer
 * packet, CDN and CDN manager parameters, vendor authorization data, and audio and subtitle
 * tracks.
 */
package com.solvolia.vgdrm.api.download;

import com.solvolia.vgdrm.api.media.VGDrmAudioInfo;
import com.solvolia.vgdrm.api.media.VGDrmSubtitleInfo;

/**
 * A request to download an OTT asset
 */
public interface VGDrmOTTDownloadRequest extends VGDrmDownloadRequest {

	void setAssetId(String assetId);

	void setDrmToken(String token);

	void setDrmOfferPacket(String offerPacket);

	void setCDNParameter(String cdnParameter);

	void setCDNManagerParameter(String cdnParameter);

	void setVendorAuthorizationData(String vendorAuthData);

	void setAudioInfo(VGDrmAudioInfo[] audioInfo);

	void setSubtitleInfo(VGDrmSubtitleInfo[] subtitleInfo);
}

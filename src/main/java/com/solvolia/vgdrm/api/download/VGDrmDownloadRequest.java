/*
 * Adds to the base request the source URL and its type, an XML metadata string, and the wanted
 * quality and bitrate.
 */
package com.solvolia.vgdrm.api.download;

import com.solvolia.vgdrm.api.generic.VGDrmRequest;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;

/**
 * A request to download an asset
 */
public interface VGDrmDownloadRequest extends VGDrmRequest {

	void setUrl(String url);

	void setUrlType(VGDrmURLType type);

	void setMetadata(String xml);

	void setContentQuality(String contentQuality);

	void setContentBitrate(int bitRate);
}

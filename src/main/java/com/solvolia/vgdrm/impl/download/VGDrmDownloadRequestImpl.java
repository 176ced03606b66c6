package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmDownloadRequest;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.generic.VGDrmURLType;
import com.solvolia.vgdrm.impl.generic.VGDrmRequestImpl;

/**
 * Provides a common download request implementation that is common to all supported media types.
 */
public abstract class VGDrmDownloadRequestImpl extends VGDrmRequestImpl implements VGDrmDownloadRequest {

	private static final String CLASS_NAME = VGDrmDownloadRequestImpl.class.getSimpleName();

	/**
	 * Construct a download request with a given source type.
	 * @param sourceType the source type of the request
	 */
	protected VGDrmDownloadRequestImpl(VGDrmSourceType sourceType) {
		super(sourceType);
	}

	@Override
	public void setUrl(String url) {
		// null is passed on as an empty string
		url = url == null ? "" : url;
		natSetUrl(recordId, url);
	}

	@Override
	public void setUrlType(VGDrmURLType type) {
		// A null type throws NullPointerException. The enum's numeric value is what reaches native
		// code.
		natSetUrlType(recordId, type.getValue());
	}

	@Override
	public void setMetadata(String xml) {
		// null is passed on as an empty string
		xml = xml == null ? "" : xml;
		natSetMetadata(recordId, xml);
	}

	@Override
	public void setContentQuality(String contentQuality) {
		// Unlike the URL and metadata setters, a null quality is passed to native code unchanged.
		natSetContentQuality(recordId, contentQuality);
	}

	@Override
	public void setContentBitrate(int bitRate) {
		// The bitrate is passed as given, with no range check here.
		natSetContentBitrate(recordId, bitRate);
	}

	@Override
	public String toString() {
		return "Download request " + recordId;
	}

	private native int natSetUrl(long reqId, String url);

	private native int natSetUrlType(long reqId, int urlTypeValue);

	private native int natSetMetadata(long reqId, String xml);

	private native int natSetContentQuality(long reqId, String contentQuality);

	private native int natSetContentBitrate(long reqId, int bitRate);
}

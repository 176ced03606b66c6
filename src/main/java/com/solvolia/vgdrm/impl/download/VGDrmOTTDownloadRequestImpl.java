package com.solvolia.vgdrm.impl.download;

import com.solvolia.vgdrm.api.download.VGDrmDownloadException;
import com.solvolia.vgdrm.api.download.VGDrmOTTDownloadRequest;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.api.media.VGDrmAudioInfo;
import com.solvolia.vgdrm.api.media.VGDrmSubtitle;
import com.solvolia.vgdrm.api.media.VGDrmSubtitleInfo;

/**
 * OTT Download requests represent the data and resources needed to successfully download an OTT asset.
 * Used by the VGDrmOTTDownloader to run download processes.
 */
public final class VGDrmOTTDownloadRequestImpl extends VGDrmDownloadRequestImpl implements VGDrmOTTDownloadRequest {

	private static final String CLASS_NAME = VGDrmOTTDownloadRequestImpl.class.getSimpleName();

	/**
	 * Instantiates an OTT download request. This class is used to create OTT download requests that will be handled by VGDrmOTTDownloader.
	 * @throws VGDrmDownloadException on failure
	 */
	public VGDrmOTTDownloadRequestImpl() throws VGDrmDownloadException {
		// Every OTT request is created with the HLS source type.
		super(VGDrmSourceType.VGDRM_SOURCE_TYPE_OTT_HLS);
	}

	@Override
	public void setAssetId(String assetId) {
		// null is passed on as an empty string
		assetId = assetId == null ? "" : assetId;
		natSetAssetId(recordId, assetId);
	}

	@Override
	public void setDrmToken(String token) {
		// null is passed on as an empty string
		token = token == null ? "" : token;
		natSetToken(recordId, token);
	}

	@Override
	public void setDrmOfferPacket(String offerPacket) {
		// null is passed on as an empty string
		offerPacket = offerPacket == null ? "" : offerPacket;
		natSetDrmOfferPacket(recordId, offerPacket);
	}

	@Override
	public void setCDNParameter(String cdnParameter) {
		// null is passed on as an empty string
		cdnParameter = cdnParameter == null ? "" : cdnParameter;
		natSetCDNParameter(recordId, cdnParameter);
	}

	@Override
	public void setVendorAuthorizationData(String vendorAuthData) {
		// null is passed on as an empty string
		vendorAuthData = vendorAuthData == null ? "" : vendorAuthData;
		natSetVendorAuthorizationData(recordId, vendorAuthData);
	}
	@Override
	public void setAudioInfo(VGDrmAudioInfo[] audioInfo) {
		if (audioInfo != null && audioInfo.length != 0) {
		  // Only each entry's name is sent, in array order, with the array length as count. A null
		  // or empty array sends nothing to native code.
		  String[] languages = new String[audioInfo.length];
		  int ipos = 0;
		  // A null element throws NullPointerException before any native call.
		  for (VGDrmAudioInfo name : audioInfo)
			  languages[ipos++] =  name.getName();
		  
		  natSetAudioLanguages(recordId, languages, languages.length);
		}
	}
	@Override
	public void setSubtitleInfo(VGDrmSubtitleInfo[] subtitleInfo) {
		if (subtitleInfo != null && subtitleInfo.length != 0) {
		  // Same as the audio setter: names only, in order, and nothing is sent for a null or
		  // empty array.
		  String[] languages = new String[subtitleInfo.length];
		  int ipos = 0;
		  for (VGDrmSubtitleInfo name : subtitleInfo)
			  languages[ipos++] =  name.getName();
			// Subtitle languages are always sent with the WebVTT type, whatever the entries
			// describe.
			VGDrmSubtitle.VGDrmSubtitleType subtitleType = VGDrmSubtitle.VGDrmSubtitleType.VGDRM_SUBTITLE_TYPE_WEBVTT;
		  natSetSubtitleLanguages(recordId, subtitleType.getValue(), languages, languages.length);
		}
	}

	@Override
	public void setCDNManagerParameter(String cdnParameter) {
		// null is passed on as an empty string
		cdnParameter = cdnParameter == null ? "" : cdnParameter;
		natSetCDNManagerParameter(recordId, cdnParameter);
	}

	private native int natSetDrmOfferPacket(long reqId, String offerPacket);
	private native int natSetAudioLanguages(long reqId, String[] audioInfo, int count);
	private native int natSetSubtitleLanguages(long reqId, int subtitleType, String[] subtitleInfo, int count);

	private native int natSetAssetId(long reqId, String assetId);

	private native int natSetToken(long reqId, String token);
	
	private native int natSetCDNParameter(long reqId, String cdnParameter);

	private native int natSetCDNManagerParameter(long reqId, String cdnParameter);

	private native int natSetVendorAuthorizationData(long reqId, String vendorAuthData);


}

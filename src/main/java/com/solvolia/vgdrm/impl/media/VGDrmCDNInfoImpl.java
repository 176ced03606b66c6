/*
 * Pairs a CDN URL and friendly name with the OTT viewing session they belong to; the fields are
 * set only by the constructors and read back through the three getters.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.media.VGDrmCDNInfo;
import com.solvolia.vgdrm.api.media.VGDrmOTTStreamViewingSession;

public class VGDrmCDNInfoImpl implements VGDrmCDNInfo {
	// ------ Members ---------------------------------------------------------------------------------

	private VGDrmOTTStreamViewingSession viewingSession;
	private String                       cdnUrl = null;
	private String                       cdnFriendlyName = null;

	/**
	 * With only the session given, URL and friendly name stay null, so callers of the getters must
	 * be ready for null.
	 */
	public VGDrmCDNInfoImpl(VGDrmOTTStreamViewingSession viewingSession) {
		this.viewingSession = viewingSession;
	}

	public VGDrmCDNInfoImpl(VGDrmOTTStreamViewingSession viewingSession, String cdnUrl, String cdnFriendlyName) {
		this.viewingSession = viewingSession;
		this.cdnUrl = cdnUrl;
		this.cdnFriendlyName = cdnFriendlyName;
	}

	@Override
	public String getCdnUrl() {
		return this.cdnUrl;
	}

	@Override
	public String getCdnFriendlyName() {
		return this.cdnFriendlyName;
	}

	@Override
	public VGDrmOTTStreamViewingSession getViewingSession() {
		return viewingSession;
	}
}

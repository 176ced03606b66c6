/*
 * Holds one stream variant's bitrate, fixed at construction; VGDrmContentInfoImpl creates one for
 * each bitrate its native query returns.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.media.VGDrmStreamInfo;

public class VGDrmStreamInfoImpl implements VGDrmStreamInfo {
	@SuppressWarnings("unused")
	private static final String					CLASS_NAME		= VGDrmStreamInfoImpl.class.getSimpleName();
	private int 								bitrate;

	public VGDrmStreamInfoImpl(int bitrate) {
		this.bitrate = bitrate;
	}
	
	public int getBitrate() {
		return this.bitrate;
	}

}

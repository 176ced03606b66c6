package com.solvolia.vgdrm.api.media;

/**
 * Container interface to hold the Stream info properties in a specific stream.<br>
 * VGDrmStreamInfo objects are used to retrieve stream's content properties, such as bit rate<br><br>
 * 
 * The method {@link VGDrmContentInfo#getStreamInfo } returns a VGDrmStreamInfo objects, based on parsing of the corresponding "Master Play-list";
 */
public interface VGDrmStreamInfo {

	/**
	 * Gets the Bit Rate in specific stream
	 * 
	 * @return The bit rate, according to stream info
	 */
	public int getBitrate();
	
}

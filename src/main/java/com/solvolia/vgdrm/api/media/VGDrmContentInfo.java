package com.solvolia.vgdrm.api.media;

/**
 * VGDrmContentInfo is a container which encapsulates VGDrmContentInfoSession object and holds the stream's information or VOD subtitle.<br>
 * The VGDrmContentInfo returns in 2 ways: <br>
 * 1. Asynchronously as extras item in VGDRM_CATEGORY_CONTENT_INFO_SESSION intent <br>
 * 2.Synchronously from the method {@link VGDrmContentInfoSession#getContentInfo()} <br>
 * @see VGDrmContentInfoSession
 */
public interface VGDrmContentInfo {

	/**
	 * Gets List of audio stream info object
	 * 
	 * @return  Return list of audio info objects
	 */
	public VGDrmAudioInfo[] getAudioInfo();
	
	/**
	 * Gets List of stream info object
	 * 
	 * @return Return list of stream info objects
	 */
	public VGDrmStreamInfo[] getStreamInfo();
	
	/**
	 * Gets List of subtitle info object
	 * 
	 * @return Return list of subtitle info objects
	 */
	public VGDrmSubtitleInfo[] getSubtitleInfo();

}

package com.solvolia.vgdrm.api.media;

/**
 * Container interface to hold audio properties in a specific Stream. VGDrmAudioInfo objects are used to retrieve streamâ€™s content properties, such as languages.
 * The method {@link VGDrmContentInfo#getAudioInfo }, returns an VGDrmAudioInfo objects list, based on parsing of the corresponding "Master Play-list".
 * 
 */
public interface VGDrmAudioInfo {
	/**
	 * Gets the Name property of specific audio stream, such as "eng".
	 * <p>
	 * 
	 * @return The name property of specific audio stream.
	 */
    String getName();
}

package com.solvolia.vgdrm.api.media;

/**
 * Interface that holds subtitle information corresponding to a particular stream.
 */
public interface VGDrmSubtitleInfo {

    /**
     * Gets the name or description of the subtitle.
     *
     * @return name or description of the subtitle.
     */
    String getName();
}

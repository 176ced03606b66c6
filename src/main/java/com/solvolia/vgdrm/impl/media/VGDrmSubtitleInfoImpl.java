/*
 * Stores a subtitle track's name and language as passed to the constructor; only the name is
 * exposed, through getName.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.media.VGDrmSubtitleInfo;

public class VGDrmSubtitleInfoImpl implements VGDrmSubtitleInfo {
    private static final String CLASS_NAME = VGDrmSubtitleInfoImpl.class.getSimpleName();
    private String subtitleName;
    private String subtitleLanguage;

    /**
     * Both values are stored without checks, so a null argument stays null.
     */
    public VGDrmSubtitleInfoImpl(String subtitleName, String subtitleLanguage) {
        this.subtitleName = subtitleName;
        this.subtitleLanguage = subtitleLanguage;
    }

    @Override
    public String getName() {
        return subtitleName;
    }
}

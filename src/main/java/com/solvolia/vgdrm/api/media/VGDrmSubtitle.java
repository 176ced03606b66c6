package com.solvolia.vgdrm.api.media;

import java.io.Serializable;

/**
 * VGDrmSubtitle encapsulates the timed text data.
 *
 * <p>
 * VGDRM_CATEGORY_SUBTITLE_ARRIVAL:<br>
 * An intent with this category broadcasts when VOD subtitle stream update arrives.<br>
 * The data received with this intent is a {@link VGDrmSubtitle} with the VOD stream subtitle arrived as an extra.
 * </p>
 *
 * <p>
 * VGDRM_EXTRA_SUBTITLE_OBJECT:<br>
 * An extra string which can be used to read the VGDrmSubtitle object when intent with category VGDRM_CATEGORY_SUBTITLE_ARRIVAL arrives.<br>
 * </p>
 *
 * @see <a href="http://developer.android.com/reference/android/content/BroadcastReceiver.html">BroadcastReceiver</a>
 */
public interface VGDrmSubtitle extends Serializable {

    /**
     * An intent with this category arrives when a V-O-D stream subtitle update arrives.
     */
    public static final String VGDRM_CATEGORY_SUBTITLE_ARRIVAL = "com.solvolia.vgdrm.media.category.VGDRM_CATEGORY_SUBTITLE_ARRIVAL";

    /**
     * An extra string which can be used to read the VGDrmSubtitle object when intent with category VGDRM_CATEGORY_SUBTITLE_ARRIVAL arrives.
     */
    public static final String VGDRM_EXTRA_SUBTITLE_OBJECT = "vgdrmExtraSubtitleObject";

    /**
     * Subtitle formats
     */
    public static enum VGDrmSubtitleType {
        /**
         * Explicit codes: WEBVTT 0, SMPTETT 1, UNKNOWN -1. UNKNOWN is declared third, so its
         * ordinal is 2 while its code is -1.
         */
        VGDRM_SUBTITLE_TYPE_WEBVTT(0),
        VGDRM_SUBTITLE_TYPE_SMPTETT(1),
        VGDRM_SUBTITLE_TYPE_UNKNOWN(-1);

        /**
         * Not final, but only the constructor writes it.
         */
        private int value;

        private VGDrmSubtitleType(int value) {
            this.value = value;
        }

        /**
         * Convert with this, never ordinal(); for UNKNOWN the two give -1 and 2. There is no
         * reverse lookup here, so turning an int back into a constant means scanning values().
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Gets the type of the subtitle data.
     *
     * @return a {@link VGDrmSubtitleType}.
     *
     * @see {@link VGDrmSubtitle.VGDrmSubtitleType}
     */
    VGDrmSubtitleType getSubtitleType();

    /**
     * Gets the time the subtitle arrived.
     *
     * @return a {@link String} containing the time  the subtitle arrived.
     */
    String getSubtitleTimeStamp();

    /**
     * Gets the subtitle data.
     *
     * @return the subtitle data.
     */
    byte[] getSubtitleData();

    /**
     * Gets the {@link VGDrmViewingSession} associated with this subtitle.
     *
     * @return a {@link VGDrmViewingSession}.
     *
     * @see {@link VGDrmViewingSession}
     */
    VGDrmViewingSession getViewingSession();
}

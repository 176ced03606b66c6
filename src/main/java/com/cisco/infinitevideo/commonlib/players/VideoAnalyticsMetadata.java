/*
 * Immutable value recording whether video is shown full screen or scaled; equality and hash depend
 * only on that state.
 */
package com.cisco.infinitevideo.commonlib.players;

public class VideoAnalyticsMetadata {

    public enum SCALED_VIDEO_STATE {FULL_SCREEN, SCALED_VIDEO}

    private final SCALED_VIDEO_STATE scaledVideoState;

    public VideoAnalyticsMetadata(final SCALED_VIDEO_STATE scaledVideoState) {
        this.scaledVideoState = scaledVideoState;
    }

    public SCALED_VIDEO_STATE getScaledVideoState() {
        return scaledVideoState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoAnalyticsMetadata that = (VideoAnalyticsMetadata) o;

        // Enum constants are singletons, so an identity check is enough and two null states also
        // count as equal.
        if (getScaledVideoState() != that.getScaledVideoState()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null state hashes to 0, which matches equals treating two null states as equal.
        return getScaledVideoState() != null ? getScaledVideoState().hashCode() : 0;
    }
}

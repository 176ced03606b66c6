package com.cisco.infinitevideo.api;

import java.util.List;

/**
 * The trailer of a video: either the video's own spotlight video (a stream URL, or the id of the
 * video to play), or another video that stands as its trailer.
 *
 */
public class Trailer extends MovieClip {
    /**
     * The full video. For a spotlight trailer this is also the clip copied by super.
     */
    private final MovieClip movieClip;
    private final boolean isSpotlightVideo;

    /**
     * @param parent the video whose spotlight video this is
     */
    public Trailer(MovieClip parent) {
        super(parent);
        movieClip = parent;
        isSpotlightVideo = true;
    }

    /**
     * @param parent the video the trailer is for
     * @param other the video played as its trailer
     */
    public Trailer(MovieClip parent, MovieClip other) {
        super(other);
        movieClip = parent;
        isSpotlightVideo = false;
    }

    /**
     * @return the full video of this trailer
     */
    public MovieClip getMovieClip() {
        return movieClip;
    }

    @Override
    public String getUrl(URL_PREFERENCE pref, List<eStreamType> streamTypes) {
        // A spotlight trailer plays the parent's "spotlight_video" meta value and ignores pref and
        // streamTypes. The other kind resolves the other video's streams.
        return isSpotlightVideo ? meta.optString("spotlight_video") : super.getUrl(pref, streamTypes);
    }
}

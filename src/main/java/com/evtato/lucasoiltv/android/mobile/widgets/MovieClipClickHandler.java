/*
 * Callback contract for clicks on a MovieClip subtype, where an ACTION value tells the handler
 * which response the click asks for.
 */
package com.evtato.lucasoiltv.android.mobile.widgets;

import com.cisco.infinitevideo.api.MovieClip;

public interface MovieClipClickHandler<T extends MovieClip> {
    enum ACTION {
        DETAILS,
        PLAYBACK_FULL_SCREEN,
        PLAYBACK_PREVIEW,
        RESUME_PLAYBACK,
        UNSPECIFIED,
        HIGHLIGHT;
    }

    void onMovieClipClicked(T item, ACTION action);
}

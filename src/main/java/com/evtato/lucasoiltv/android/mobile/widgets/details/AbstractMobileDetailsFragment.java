/*
 * Base class for the mobile clip detail screens. A factory picks the concrete fragment by whether
 * the clip is episodic and stores the clip in the arguments bundle. init reads the clip back and
 * derives a display mode from the screen orientation and the thumbnail aspect ratio, which
 * subclasses read through getDisplayMode. Each resume posts a screen-tracking event for the stored
 * clip.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.details;

import android.os.Bundle;
import android.widget.ImageView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.AbstractMobileFragment;
import com.evtato.lucasoiltv.android.mobile.UIUtils;

/**
 * Common features for the mobile detail fragments: creating the right fragment
 * for a clip, picking the display mode from the screen orientation and the
 * clip's thumbnail aspect ratio, and sizing the thumbnail.
 */
public abstract class AbstractMobileDetailsFragment extends AbstractMobileFragment {
    /**
     * Bundle key written by newInstance and read back by init.
     */
    private static final String STATE_TAG_MOVIE_CLIP = "TAG_MOVIE_CLIP";

    private MovieClip mClip;
    private DISPLAY_MODE display_mode;

    protected enum DISPLAY_MODE {
        LANDSCAPE_4_3,
        LANDSCAPE_16_9,

        PORTRAIT_4_3,
        PORTRAIT_16_9,
    }

    /**
     * Episodic clips get a MobileSeriesFragment and all others a MobileDetailsFragment. In both
     * cases the clip travels in the arguments bundle, so it survives when Android re-creates the
     * fragment.
     */
    public static final AbstractMobileDetailsFragment newInstance(MovieClip clip) {
        AbstractMobileDetailsFragment retVal;
        if (clip.isEpisodic()) {
            retVal = new MobileSeriesFragment();
        } else {
            retVal = new MobileDetailsFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_TAG_MOVIE_CLIP, clip);
        retVal.setArguments(bundle);
        return retVal;
    }


    /**
     * Subclasses must call this before getMovieClip or getDisplayMode, which return null until
     * then; it expects arguments built by newInstance. Example: a portrait screen with aspect
     * ratio 2 gives PORTRAIT_4_3, and any other ratio gives PORTRAIT_16_9.
     */
    protected void init() {
        mClip = getArguments().getParcelable(STATE_TAG_MOVIE_CLIP);
        // An aspect ratio of 2 is the 4:3 thumbnail
        if (UIUtils.isScreenOrientationPortrait()) {
            display_mode = (mClip.getThumbnailAspectRatio() == 2) ? DISPLAY_MODE.PORTRAIT_4_3 : DISPLAY_MODE.PORTRAIT_16_9;
        } else {
            display_mode = (mClip.getThumbnailAspectRatio() == 2) ? DISPLAY_MODE.LANDSCAPE_4_3 : DISPLAY_MODE.LANDSCAPE_16_9;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks the clip loaded by init, so init must have run before the first resume.
        Channel.getInstance().postScreenTrack(getMovieClip());
    }

    protected AbstractMobileDetailsFragment.DISPLAY_MODE getDisplayMode() {
        return display_mode;
    }


    protected MovieClip getMovieClip() {
        return mClip;
    }

    /**
     * Both dimensions come from UIUtils, keyed on the clip's aspect ratio, and are written into
     * the existing layout params in place.
     */
    protected void resizeAssetThumbnail(MovieClip movieClip, ImageView thumbnail) {
        thumbnail.getLayoutParams().height = UIUtils.getDetailsThumbnailHeight(movieClip.getThumbnailAspectRatio());
        thumbnail.getLayoutParams().width = UIUtils.getDetailsThumbnailWidth(movieClip.getThumbnailAspectRatio());
    }

}

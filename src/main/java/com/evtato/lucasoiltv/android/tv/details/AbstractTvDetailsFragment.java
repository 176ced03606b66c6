/*
 * Opens a details screen for a clip and picks the screen variant from the clip's runtime type.
 * newInstance stores the clip in the fragment arguments under "clip", and onCreate reads it back
 * into mClip, so fragments must be built through newInstance. onCreate also posts a
 * screen-tracking event. Subclasses then call setupHdIconDisplay, which needs mClip set, to show
 * quality badges that both the stream and the current display support.
 */
package com.evtato.lucasoiltv.android.tv.details;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.Series;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.AbstractTVActivity;
import com.evtato.lucasoiltv.android.AbstractTVFragment;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.player.TVVideoProxy;

import java.util.Set;

public class AbstractTvDetailsFragment extends AbstractTVFragment {
    protected MovieClip mClip;

    /**
     * Series is tested before the EPG types, so a clip that matches several branches gets the
     * series screen; any other clip type falls through to TvDetailsFragment.
     */
    public static AbstractTvDetailsFragment newInstance(MovieClip clip) {
        AbstractTvDetailsFragment details;
        if (clip instanceof Series) {
            details = new TvSeriesDetailsFragment();
        } else if (clip instanceof EpgProgram || clip instanceof EpgChannel) {
            details = new TvEpgDetailsFragment();
        } else {
            details = new TvDetailsFragment();
        }

        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putParcelable("clip", clip);
        details.setArguments(args);
        return details;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments from newInstance, getArguments() returns null and this line throws.
        mClip = getArguments().getParcelable("clip");
        // This runs on every onCreate, so a fragment recreated by the system reports the screen
        // again.
        Channel.getInstance().postScreenTrack(mClip);
    }

    @Override
    public TVVideoProxy getVideoProxy() {
        // Before the fragment is attached or after it is detached, the context is not the hosting
        // activity, so callers get a new proxy built with null rather than a null return.
        if (isAdded() && getContext() instanceof AbstractTVActivity) {
            AbstractTVActivity activity = (AbstractTVActivity) getContext();
            return activity.getVideoProxy();
        }
        return new TVVideoProxy(null);
    }

    /**
     * hdrIcon is only ever made visible here, never hidden, so its starting visibility applies
     * otherwise. For example, a 4K display with types {1, 2} gets the 4K drawable, while a non-4K
     * display with {2, 3} and no 1 hides hdIcon.
     */
    protected void setupHdIconDisplay(ImageView hdIcon, ImageView hdrIcon) {
        Set<Integer> displayIconTypes = mClip.getStreamDefinitionType();
        boolean is4KDisplay = App.is4kTv(getContext());
        boolean isHdrDisplay = App.isHdrTv(getContext());

        // Stream definition types: 1 = HD, 2 = 4K, 3 = 8K, 4 = HDR
        if (isHdrDisplay && displayIconTypes.contains(4)) {
            hdrIcon.setVisibility(View.VISIBLE);
        }

        // 8K is checked before 4K, and both need a 4K-capable display; the plain HD branch keeps
        // the view's existing background.
        if (is4KDisplay && displayIconTypes.contains(3)) {
            hdIcon.setVisibility(View.VISIBLE);
            hdIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.white_outlike_8k_hd));
        } else if (is4KDisplay && displayIconTypes.contains(2)) {
            hdIcon.setVisibility(View.VISIBLE);
            hdIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.white_outline_4k_hd));
        } else if (displayIconTypes.contains(1)) {
            hdIcon.setVisibility(View.VISIBLE);
        } else {
            hdIcon.setVisibility(View.GONE);
        }
    }
}

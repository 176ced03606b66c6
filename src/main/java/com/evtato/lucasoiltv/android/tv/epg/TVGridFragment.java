/*
 * Shows the channel guide grid and decides which channel it opens at. onCreateView inflates the
 * layout, picks the starting clip (the one now playing if it is a programme or channel, otherwise
 * the one kept in the saved state) and asks the EPG obtainer for the channel map. The callback
 * loads the guide only while this same view is still attached. mSelectedProgram is written to the
 * saved state, and onDestroyView unloads the guide and clears mGuide, which the callback compares
 * against.
 */
package com.evtato.lucasoiltv.android.tv.epg;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.AbstractTVFragment;
import com.evtato.lucasoiltv.android.R;

import java.util.SortedSet;

/**
 * The TV guide (menu category type 8): the EPG grid of the live channels, opened at the channel
 * that is playing.
 */
public class TVGridFragment extends AbstractTVFragment {

    private static final String TAG = TVGridFragment.class.getSimpleName();
    private static final String STATE_TAG_SELECTED_PROGRAM = "TVGridFragment_STATE_TAG_SELECTED_PROGRAM";

    private TVGuideWidget mGuide;
    private MovieClip mSelectedProgram;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_grid_fragment, container, false);
        // The callback captures this local guide. Comparing it with mGuide there drops a channel
        // map that arrives after this view was destroyed or replaced.
        final TVGuideWidget guide = (TVGuideWidget) view.findViewById(R.id.tv_grid_fragment_guide);
        mGuide = guide;

        // A playing programme or channel wins over the saved state, so the guide opens at the
        // current channel. Any other clip type, or no video proxy, falls back to the saved clip.
        MovieClip playing = getVideoProxy() != null ? getVideoProxy().getCurrentPlaybackClip() : null;
        if (playing instanceof EpgProgram || playing instanceof EpgChannel) {
            mSelectedProgram = playing;
        } else if (savedInstanceState != null) {
            mSelectedProgram = savedInstanceState.getParcelable(STATE_TAG_SELECTED_PROGRAM);
        }

        EpgObtainer.getInstance(getContext()).getEpgChannels(new EpgObtainer.EpgObtainerListener() {
            @Override
            public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
                // getStartingChannel may call first() on the set, which throws on an empty set, so
                // the null and empty checks must stay before the load.
                if (isAdded() && guide == mGuide && channels != null && !channels.isEmpty()) {
                    guide.load(channels, getContext(), getVideoProxy(), getStartingChannel(channels));
                }
            }

            @Override
            public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
                // NOP
            }
        }, false);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSelectedProgram != null) {
            outState.putParcelable(STATE_TAG_SELECTED_PROGRAM, mSelectedProgram);
        }
    }

    @Override
    public void onDestroyView() {
        mGuide.unLoad();
        mGuide = null;
        super.onDestroyView();
    }

    private EpgChannel getStartingChannel(SortedSet<EpgChannel> channels) {
        // A selected programme yields its channel and a selected channel yields itself. Anything
        // else, null included, ends at channels.first(), e.g. a fresh fragment with nothing
        // playing opens at the first channel.
        MovieClip channel = mSelectedProgram instanceof EpgProgram ? ((EpgProgram) mSelectedProgram).getChannel() : mSelectedProgram;
        return channel instanceof EpgChannel ? (EpgChannel) channel : channels.first();
    }
}

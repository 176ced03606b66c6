/*
 * Builds the TV details screen for an EPG program as a vertical list of up to three rows: the
 * program itself, recently watched channels, and upcoming programs on the program's channel. The
 * channel row is filled straight away from the hosting activity when the view is created. The
 * program row arrives later through an asynchronous EPG request, which triggers a full adapter
 * refresh. The adapter derives its row count and row types from which of the two lists hold data,
 * so the rows keep a fixed order and the program row moves to position one when there are no
 * channels.
 */
package com.evtato.lucasoiltv.android.tv.details;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

public class TvEpgDetailsFragment extends AbstractTvDetailsFragment {

    private static final String TAG = TvEpgDetailsFragment.class.getSimpleName();
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_RELATED_CHANNELS = 1;
    private static final int VIEW_TYPE_RELATED_PROGRAMS = 2;

    // Time span (12 hours) in which related programs are looked up.
    private static final long RELATED_PROGRAMS_WINDOW = 43200000L;

    private VerticalGridView list;
    /**
     * Recent channels without the current program's channel, filled once in onCreateView.
     */
    private List<EpgChannel> relatedChannels;
    /**
     * Stays null until the EPG callback delivers programs; the adapter treats null and empty alike
     * and leaves the row out.
     */
    private EpgProgram[] relatedPrograms;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_epg_details_fragment, container, false);
        // Copying into a new list means the removal below acts on this list, not on the collection
        // the activity returned.
        relatedChannels = new ArrayList<>();
        relatedChannels.addAll(((TVContentActivity) getActivity()).getRecentChannels());
        // mClip comes from the base class and is cast to EpgProgram, so this fragment must only be
        // given EPG programs.
        MovieClip channel = ((EpgProgram) mClip).getChannel();
        if (channel != null) {
            // Removal goes by equals, so the current channel is left out of the related row
            // whenever the list contains it.
            relatedChannels.remove(channel);
        }
        list = (VerticalGridView) view.findViewById(R.id.tv_epg_details_fragment_list);
        // A single column as wide as the screen makes each row span the full width.
        list.setColumnWidth((int) UIUtils.getScreenWidth());
        list.setSaveChildrenPolicy(2);
        list.setAdapter(new Adapter());
        // The request covers the window starting now on the program's own channel; its listener
        // may fire after the user has left the screen.
        EpgObtainer.getInstance(getContext())
                .getPrograms((EpgChannel)((EpgProgram) mClip).getChannel(), new Date(), RELATED_PROGRAMS_WINDOW, new EpgObtainer.EpgObtainerListener() {
                    @Override
                    public void onChannelMapAvailable(SortedSet<EpgChannel> channels) { /* Unused */ }

                    @Override
                    public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
                        // isAdded stops an update to a fragment that was detached before the data
                        // arrived, and a null result leaves the program row hidden.
                        if (isAdded() && programs != null) {
                            relatedPrograms = programs.toArray(new EpgProgram[0]);
                            // A full refresh is needed because getItemCount grows by one once
                            // programs exist.
                            list.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
        return view;
    }


    private class Adapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The content row gets its own holder over the inflated layout, while both related
            // rows wrap their widget in the bare ViewHolder and are bound through the widget
            // itself.
            return viewType == VIEW_TYPE_CONTENT ? new TvEpgContentItemViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.tv_epg_details_fragment_content, parent, false)) : viewType == VIEW_TYPE_RELATED_CHANNELS ?
                    new ViewHolder(new TvEpgDetailsRelatedChannelsWidget(getContext())) :
                    new ViewHolder(new TvEpgDetailsRelatedProgramsWidget(getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_CONTENT) {
                ((TvEpgContentItemViewHolder) holder).update((EpgProgram) mClip, false);
            } else if (getItemViewType(position) == VIEW_TYPE_RELATED_CHANNELS) {
                ((TvEpgDetailsRelatedChannelsWidget) holder.itemView).init(relatedChannels);
            } else if (getItemViewType(position) == VIEW_TYPE_RELATED_PROGRAMS) {
                // The related-programs label is built from the title of the current program's
                // channel.
                String channelName = ((EpgProgram) mClip).getChannel().getTitle();
                ((TvEpgDetailsRelatedProgramsWidget) holder.itemView).init(relatedPrograms, channelName);
            }
        }

        @Override
        public int getItemCount() {
            // The count starts at one for the content row. For example, three recent channels and
            // no programs yet give 2, and the count becomes 3 once programs arrive.
            int count = 1;
            if (relatedChannels != null && relatedChannels.size() > 0) {
                count++;
            }
            if (relatedPrograms != null && relatedPrograms.length > 0) {
                count++;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always content. Position 1 is the channel row only when channels
            // exist, and anything else is the program row. So with no channels and some programs,
            // position 1 is the program row.
            return position == 0 ? VIEW_TYPE_CONTENT : position == 1 && relatedChannels != null && relatedChannels.size() > 0 ?
                    VIEW_TYPE_RELATED_CHANNELS : VIEW_TYPE_RELATED_PROGRAMS;

        }
    }

    /**
     * Bare holder for the two widget rows, which carry their own binding logic.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

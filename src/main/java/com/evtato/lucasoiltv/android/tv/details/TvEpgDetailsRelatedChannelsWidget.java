/*
 * Shows a horizontal row of related channels, each cell showing what that channel is airing now.
 * The caller hands over a channel list through init(List). Each bind then asks the EPG service for
 * that channel's current program and fills the cell when the answer arrives, after checking that
 * the recycled cell still belongs to the same channel.
 */
package com.evtato.lucasoiltv.android.tv.details;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.content.TvContentItemWidget;

import java.util.Date;
import java.util.List;
import java.util.SortedSet;

public class TvEpgDetailsRelatedChannelsWidget extends LinearLayout {

    /**
     * Cells are sized as if four fit across the row; the same sizing is used for the row height
     * and for each bound cell.
     */
    private static final int ROW_CELL_COUNT = 4;

    private HorizontalGridView list;
    private List<EpgChannel> related;

    public TvEpgDetailsRelatedChannelsWidget(Context context) {
        super(context);
        // Every constructor runs the same setup, so the layout and adapter exist however the
        // widget is created.
        init();
    }

    public TvEpgDetailsRelatedChannelsWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvEpgDetailsRelatedChannelsWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_epg_details_related_widget, this);
        TextView label = (TextView) findViewById(R.id.tv_epg_details_related_widget_label);
        label.setText(getResources().getString(R.string.related_channels_label));
        list = (HorizontalGridView) findViewById(R.id.tv_epg_details_related_widget_list);
        list.setSaveChildrenPolicy(2);
        // The row height is fixed from a sample cell measured once, before any data arrives.
        list.setRowHeight(calculateItemHeight());
        list.setAdapter(new Adapter());
    }

    public void init(List<EpgChannel> related) {
        // An equal list skips the refresh, so binding the same channels again does not reload
        // every cell. The first call refreshes because the stored list is still null.
        if (!related.equals(this.related)) {
            this.related = related;
            list.getAdapter().notifyDataSetChanged();
        }
    }

    private int calculateItemHeight() {
        // A throwaway widget with the same thumbnail sizing is measured with zero specs, which
        // Android reads as unspecified size, giving its natural height.
        TvContentItemWidget widget = new TvContentItemWidget(getContext());
        widget.updateThumbnailSize(ROW_CELL_COUNT, 1, 0.9);
        widget.measure(0, 0);
        return widget.getMeasuredHeight();
    }

    private class Adapter extends RecyclerView.Adapter<TvContentItemWidget.ViewHolder> {

        @Override
        public TvContentItemWidget.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TvContentItemWidget.ViewHolder(getContext());
        }

        @Override
        public void onBindViewHolder(final TvContentItemWidget.ViewHolder holder, int position) {
            final EpgChannel program = related.get(position);
            holder.getWidget().updateThumbnailSize(ROW_CELL_COUNT, 1, 0.9);
            // A window of 1 ms from now asks only for the program on air at this moment.
            EpgObtainer.getInstance(getContext()).getPrograms(program, new Date(), 1L, new EpgObtainer.EpgObtainerListener() {
                @Override
                public void onChannelMapAvailable(SortedSet<EpgChannel> channels) { /* unused */ }

                @Override
                public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
                    // The reply comes back asynchronously, and by then the holder may have been
                    // recycled for another position; the reference check on the channel drops such
                    // stale replies.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || pos >= related.size() || related.get(pos) != program) {
                        return;
                    }
                    // An empty result leaves the cell as it was last drawn.
                    if (!programs.isEmpty()) {
                        // The cell shows the first program in the set's order, labelled with the
                        // channel number plus one.
                        holder.getWidget().update(programs.first(), channel.getChannelNumber() + 1);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return related != null ? related.size() : 0;
        }
    }
}

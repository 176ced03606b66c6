/*
 * Feeds the channel column beside the program grid: each cell shows a channel logo loaded with
 * Picasso and its list position as a number, and a click asks the click handler to play that
 * channel full screen. The holder sizes each cell to the grid cell height so the column lines up
 * with the program rows.
 */
package com.evtato.lucasoiltv.android.common.grid;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GridChannelStripAdaptor extends RecyclerView.Adapter {
    private final LayoutInflater mInflator;
    private final MovieClipClickHandler clickHandler;
    /**
     * Indexed by adapter position; its size is the item count.
     */
    private final List<EpgChannel> channels;

    public GridChannelStripAdaptor(LayoutInflater inflator, MovieClipClickHandler clickHandler, List<EpgChannel> channels) {
        mInflator = inflator;
        this.clickHandler = clickHandler;
        this.channels = channels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflator.inflate(R.layout.grid_channel_strip_item, parent, false);
        ChannelStipItemHolder vh = new ChannelStipItemHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChannelStipItemHolder channelStipItemHolder = (ChannelStipItemHolder) holder;
        // Shows the list position, not a number read from the channel, so the first row shows 0.
        channelStipItemHolder.channelNumber.setText(String.valueOf(position));

        String url = channels.get(position).getChannelLogo();
        // The listener captures the position at bind time and casts the EpgChannel to MovieClip
        // for the handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHandler.onMovieClipClicked((MovieClip) channels.get(position), MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
            }
        });

        Picasso.with(holder.itemView.getContext()).load(url).into(channelStipItemHolder.gridChannelRowLogo);
        // The separator is set visible on every bind.
        holder.itemView.findViewById(R.id.channel_cell_seperator).setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }


    public static class ChannelStipItemHolder extends RecyclerView.ViewHolder {

        ImageView gridChannelRowLogo;
        TextView channelNumber;

        public ChannelStipItemHolder(View itemView) {

            super(itemView);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.height = UIUtils.getGridChannelCellHeight();
            // Outside the Leanback-like theme the cell width is derived from the cell height with
            // a ratio argument of 1; in that theme the width from the layout is kept.
            if (AppConsts.getGUITheme() != AppConsts.eGUITheme.eLeanbackLike) {
                params.width = (int) UIUtils.calculateWidthForHeight(params.height, 1);
            }
            itemView.setLayoutParams(params);


            gridChannelRowLogo = (ImageView) itemView.findViewById(R.id.grid_channel_row_logo);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) gridChannelRowLogo.getLayoutParams();
            params2.height = UIUtils.getGridChannelCellHeight();
            // Uses params.height, already set to the cell height, so the logo gets the width a
            // cell has outside the Leanback-like theme.
            params2.width = (int) UIUtils.calculateWidthForHeight(params.height, 1);

            gridChannelRowLogo.setLayoutParams(params2);
            channelNumber = (TextView) itemView.findViewById(R.id.channel_number);

        }
    }
}

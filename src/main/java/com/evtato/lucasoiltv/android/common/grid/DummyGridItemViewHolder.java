/*
 * Placeholder cell for a channel in the programme grid, sized horizontally to a time span and
 * clickable like a real programme. update() turns a start and end time into a pixel width and
 * records both times for the base class's time checks. Selecting the cell sends a highlight
 * action, and clicking it sends playback or details for the channel, depending on a channel
 * option.
 */
package com.evtato.lucasoiltv.android.common.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

import java.util.Date;

public class DummyGridItemViewHolder extends AbstractGridViewHolder implements View.OnClickListener {

    View itemView;
    private final int cellWidthPerMinute;
    private final EpgChannel channel;

    public DummyGridItemViewHolder(EpgChannel channel, View itemView, MovieClipClickHandler clipClickHandler)
    {
        super(itemView, clipClickHandler);

        this.itemView = itemView;

        // Integer division; a 15-minute slot of 200 px gives 13 px per minute.
        cellWidthPerMinute = UIUtils.get15MinuteGridTimeslotSize() / 15;

        this.channel = channel;

        itemView.setOnClickListener(this);
    }

    public void setBackgroundColor(int color)
    {
        itemView.setBackgroundColor(color);
    }

    public void update(Date startTime, Date endTime)
    {
        double minutes = 0;
        long mills = endTime.getTime() - startTime.getTime();
        // Whole minutes only, because the division is on longs; a 90 000 ms span gives 1 minute,
        // and a span of zero or less gives width 0.
        if ( mills > 0 ) minutes = mills/(60*1000);

        int width = (int) ((double) cellWidthPerMinute * minutes);

        setWidth(width);
        this.startTime = startTime.getTime();
        this.endTime = endTime.getTime();
    }

    @Override
    public void select(boolean isSelected, boolean animate, boolean enabled)
    {
        super.select(isSelected, animate, enabled);

        if(isSelected)
        {
            // Runs whenever isSelected is true, even if the base call returned early because the
            // state had not changed.
            clipClickHandler.onMovieClipClicked(null, MovieClipClickHandler.ACTION.HIGHLIGHT);
        }
    }

    private void setWidth(int width)
    {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params == null)
        {
            // Falls back to new LinearLayout params, full parent height, when the view has none
            // yet.
            params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.width = width;
        itemView.setLayoutParams(params);
    }

    @Override
    public void onClick(View view)
    {
        // An "epg_segment_size" of 1, which is also the default when the option is unset, plays
        // the channel full screen; any other value opens details.
        if(Channel.getInstance().getOptionInt( "epg_segment_size", 1) == 1)
        {
            clipClickHandler.onMovieClipClicked(channel, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
        }
        else
        {
            clipClickHandler.onMovieClipClicked(channel, MovieClipClickHandler.ACTION.DETAILS);
        }
    }

}

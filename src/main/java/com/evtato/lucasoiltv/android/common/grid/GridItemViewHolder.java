/*
 * Binds one EPG program to a grid cell whose width is proportional to the program's duration. Time
 * before the grid's start time is not counted, so programs already underway are clipped. When the
 * cell is selected it highlights the title and reports a HIGHLIGHT action. For programs that have
 * begun, or when highlighting is off, it also registers with the shared GridProgressChecker, so
 * each tick widens a time overlay up to the current moment. Clicks request full-screen playback
 * for airing programs when the epg_segment_size option is 1, and details otherwise.
 */
package com.evtato.lucasoiltv.android.common.grid;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

import java.util.Date;

public class GridItemViewHolder extends AbstractGridViewHolder implements View.OnClickListener,
        GridProgressChecker.GridProgressCheckerMonitor {


    private static final int TIME_SEGMENT_SIZE_MINUTES = 15;
    View timeOverlay;
    TextView title;
    private final int minWidth;
    private final int paddingSize;
    private EpgProgram model;
    private final Typeface sansSerifLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
    private final Typeface sansSerifHighlight = Typeface.create("sans-serif-black", Typeface.NORMAL);
    private Date startTime;
    private final GridProgressChecker progressChecker;
    private final int cellWidthPerMinute;
    private final double cellWidthPerSecond;

    public GridItemViewHolder(MovieClipClickHandler clipClickHandler, GridProgressChecker progressChecker,
                              View itemView, Date startTime) {
        super(itemView, clipClickHandler);
        this.startTime = startTime;
        this.progressChecker = progressChecker;
        // Lower bound for the title width applied in updateScrollOffset.
        this.minWidth = (int) ((UIUtils.get15MinuteGridTimeslotSize() / 5) / 60.0);
        // Subtracted from the visible width in updateScrollOffset so the title fits inside the
        // cell's padding.
        this.paddingSize = itemView.getPaddingLeft() + itemView.getPaddingRight();
        title = (TextView) itemView.findViewById(R.id.show_cell_program_title);
        title.setTextColor(UIUtils.getGridTextColorPrimary());
        timeOverlay = itemView.findViewById(R.id.grid_item_time_overlay);
        timeOverlay.setVisibility(View.GONE);
        // Integer division; a timeslot size of 200 gives 13 per minute, and the remainder is lost.
        cellWidthPerMinute = UIUtils.get15MinuteGridTimeslotSize() / TIME_SEGMENT_SIZE_MINUTES;
        cellWidthPerSecond = cellWidthPerMinute / 60.0;
        itemView.setOnClickListener(this);
    }

    public void update(EpgProgram model) {
        // The title is reset to full width on each bind, because updateScrollOffset may have
        // narrowed it for a previously bound program.
        this.title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        timeOverlay.setVisibility(View.GONE);
        // Text, width and times are recomputed only when the program differs from the one already
        // bound; rebinding the same program keeps the earlier layout.
        if (!model.equals(this.model)) {
            this.model = model;
            title.setText(model.title());
            // Program time before the grid start is cut off; e.g. a 60-minute program that began
            // 20 minutes before the grid start, at 13 per minute, gets 13 × 40 = 520. Partial
            // minutes are dropped by the long division.
            long programOffset = Math.max(startTime.getTime() - model.startTime(), 0);
            int width = (int) (cellWidthPerMinute * ((model.duration() - programOffset) / 60000));
            this.title.setTypeface(this.isSelected() ? sansSerifHighlight : sansSerifLight);
            setWidth(width);
            super.endTime = model.stopTime();
            super.startTime = model.startTime();
        }
    }

    public void updateScrollOffset(Date scrollTime, boolean animate) {
        // Counts the seconds from the later of grid start and program start up to scrollTime, or
        // zero if scrollTime is earlier, and multiplies them by the per-second width to get the
        // hidden part of the cell. The title is narrowed to the rest of the cell minus padding,
        // but not below minWidth, so it stays in the visible part.
        long cutoffWidth = (long) (Math.max(0, (scrollTime.getTime() - Math.max(startTime.getTime(), model.startTime())) / 1000) * cellWidthPerSecond);
        int size = (int) ((itemView.getLayoutParams().width) - cutoffWidth);
        size -= paddingSize;
        this.title.getLayoutParams().width = Math.max(minWidth, size);
        this.title.setLayoutParams(this.title.getLayoutParams());
    }

    @Override
    public void select(boolean isSelected, boolean animate, boolean ishighlightEnabled) {
        // The old state is read before the superclass changes it, so colour, monitoring and
        // overlay work runs only on an actual change.
        boolean previousState = super.isSelected();
        super.select(isSelected, animate, ishighlightEnabled);
        if (isSelected != previousState) {
            int color;
            if (isSelected) {
                color = UIUtils.getGridHighlightTextColor();
            } else {
                color = UIUtils.getGridTextColorPrimary();
            }
            if (isSelected) {
                clipClickHandler.onMovieClipClicked(model, MovieClipClickHandler.ACTION.HIGHLIGHT);
                Date currentDate = new Date();
                // The overlay is shown only for programs that have started, unless highlighting is
                // disabled, in which case future programs show it too.
                if (!ishighlightEnabled || model.startTime() < currentDate.getTime()) {
                    progressChecker.addMonitor(this);
                    // An immediate tick sizes the overlay now instead of waiting for the checker's
                    // next run.
                    onProgressTick(progressChecker);
                    timeOverlay.setVisibility(View.VISIBLE);
                } else {
                    timeOverlay.setVisibility(View.GONE);
                }
            } else {
                // Unregistering stops ticks for cells that are no longer selected.
                progressChecker.removeMonitor(this);
                timeOverlay.setVisibility(View.GONE);
            }
            this.title.setTextColor(color);
            title.setTypeface(isSelected ? sansSerifHighlight : sansSerifLight);
        }
    }

    private void setWidth(int width) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Cells inflated without a parent have no layout params yet, so new ones are created.
        if (params == null) {
            params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        params.width = width;
        itemView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        if (model != null && model.getChannel() != null) {
            if (model.isAiring() && Channel.getInstance().getOptionInt("epg_segment_size", 1) == 1) {
                clipClickHandler.onMovieClipClicked(model,
                        MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
            } else {
                clipClickHandler.onMovieClipClicked(model, MovieClipClickHandler.ACTION.DETAILS);
            }
        }
    }

    @Override
    public void onProgressTick(GridProgressChecker checker) {
        Date currentDate = new Date();
        int width;
        // While selection is enabled and the program has not ended, the overlay covers the time
        // elapsed since the later of program start and grid start; e.g. 600 seconds at 13/60 per
        // second gives 130. Otherwise it fills the whole cell.
        if (this.isSelectionEnabled && model.stopTime() >= currentDate.getTime()) {
            long millisWidth = currentDate.getTime() - model.startTime();
            long programOffset = Math.max(startTime.getTime() - model.startTime(), 0);
            width = (int) (cellWidthPerSecond * ((millisWidth - programOffset) / 1000));
        } else {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        timeOverlay.getLayoutParams().width = width;
        timeOverlay.setLayoutParams(timeOverlay.getLayoutParams());
    }

}

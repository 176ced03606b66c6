/*
 * Drives one channel's row in the program grid: a horizontal RecyclerView of program cells whose
 * scroll position is shared with the other rows through a HorizontalScrollSynchronizer. Pixel
 * offsets are turned into times after startTime using the width of one minute or one second of
 * airtime, so the shared scrollX decides both which time the adaptor loads data for and which cell
 * a selection can match. update must run on each bind and recycle on each unbind, so the view
 * follows the synchronizer only while it shows a channel. Scroll events forward the user's own
 * scrolling to the synchronizer and post data updates through a coalescing runnable on the Handler
 * made in the constructor.
 */
package com.evtato.lucasoiltv.android.common.grid;

import android.content.Context;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

import java.util.Date;

public class GridChannelRowViewHolder extends RecyclerView.ViewHolder {

    private final ContentScrollMonitor scrollMonitor;
    private final HorizontalScrollSynchronizer horizontalScrollSynchronizer;
    private final HorizontalSyncableScrollView view;
    private final Date startTime;
    /**
     * Integer pixels per minute, from the 15-minute slot size divided by 15; a 300 px slot gives
     * 20 px per minute.
     */
    private final int ONE_MINUTE_PROGRAM_SIZE;
    /**
     * Kept as a double so that 20 px per minute gives about 0.333 px per second instead of an
     * integer that rounds to zero.
     */
    private final double ONE_SECOND_PROGRAM_SIZE;
    private final HorizontalSynchLayoutManager layoutManager;
    private Handler handler;
    private GridRowItemAdaptor adaptor;
    /**
     * Lets the one scroll event caused by update's own repositioning pass without reaching the
     * synchronizer; onScrolled clears it on every event.
     */
    boolean ignoreScroll = false;

    /**
     * Whole minutes after startTime at the shared scroll position; only a change in this value
     * posts a data update.
     */
    private int startOffsetMinutes = 0;
    private int startOffsetSeconds = 0;
    private boolean enableScrollOffsets;

    private boolean isSelected = false;
    private boolean highlightEnabled = true;

    /**
     * Non-null only while a data update is posted; newer times go into its pendingPosition instead
     * of posting a second runnable.
     */
    private ScrolPositionChangedDataRunnable scrollDataRunnable;
    private EpgChannel channel;

    /**
     * Two hours in milliseconds, added to the scroll time to form the cutoff used by
     * syncScrollOffsets.
     */
    private static final long CHECK_SIZE = 1000 * 60 * 60 * 2;

    public GridChannelRowViewHolder(Context context, HorizontalScrollSynchronizer horizontalScrollSynchronizer, VerticalScrollSynchronizer verticalScrollSynchronizer,
                                    HorizontalSyncableScrollView.OnScrollStateListener scrollStateListener, View itemView
            , GridDataFetcher fetcher, Date startTime, MovieClipClickHandler clickHandler, GridProgressChecker progressChecker) {
        super(itemView);
        this.startTime = startTime;
        this.scrollMonitor = new ContentScrollMonitor();
        this.handler = new Handler();
        this.horizontalScrollSynchronizer = horizontalScrollSynchronizer;
        this.ONE_MINUTE_PROGRAM_SIZE = UIUtils.get15MinuteGridTimeslotSize() / 15;
        this.ONE_SECOND_PROGRAM_SIZE = ((double) ONE_MINUTE_PROGRAM_SIZE / 60.0);
        view = (HorizontalSyncableScrollView) itemView.findViewById(R.id.shows);
        // Both the inner list and the row item are forced to the grid cell height so every row has
        // the same height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = UIUtils.getGridChannelCellHeight();
        view.setLayoutParams(params);

        FrameLayout.LayoutParams recyclerParam = (FrameLayout.LayoutParams) itemView.getLayoutParams();
        recyclerParam.height = UIUtils.getGridChannelCellHeight();
        itemView.setLayoutParams(recyclerParam);

        final int height = UIUtils.getGridChannelCellHeight();
        view.setOnScrollStateListener(scrollStateListener);

        layoutManager = new HorizontalSynchLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        view.setLayoutManager(layoutManager);
        view.addOnScrollListener(scrollMonitor);

        view.setItemAnimator(null);
        // With no view cache, cells scrolled off screen are not kept aside and must be rebound
        // when they return.
        view.setItemViewCacheSize(0);
        view.setSyncTouchEvents(false, false);
        adaptor = new GridRowItemAdaptor(context, fetcher, this.startTime, clickHandler, progressChecker);
        view.setAdapter(adaptor);

        // Per-cell scroll offsets are only applied with the Leanback-like theme.
        enableScrollOffsets = AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike;
    }

    public HorizontalSyncableScrollView getView() {
        return view;
    }


    /**
     * Example: with a shared scrollX of 610 and 20 px per minute, startOffsetMinutes becomes 30,
     * the row is placed 610 px left of item 0, and the adaptor is told the scroll time is
     * startTime plus 30 minutes.
     */
    public void update(EpgChannel channel, Date selectedDate) {
        horizontalScrollSynchronizer.addObserver(view);
        startOffsetMinutes = horizontalScrollSynchronizer.getCurrentScrollX() / ONE_MINUTE_PROGRAM_SIZE;
        adaptor.bindToChannel(channel);
        // Raised before the jump so the resulting onScrolled does not push it into the
        // synchronizer and move every other row.
        ignoreScroll = true;


        layoutManager.scrollToPositionWithOffset(0, horizontalScrollSynchronizer.getCurrentScrollX() * -1);
        Date scrollTime = new Date(startTime.getTime() + (startOffsetMinutes * 60000));
        // Reapplies the stored selection state to the newly bound cells.
        setSelected(isSelected, selectedDate, true, highlightEnabled);

        //trigger update
        adaptor.scrollPositionChanged(scrollTime);

        this.channel = channel;
    }

    /**
     * Stops this view from following shared scroll changes; update adds it back as an observer.
     */
    public void recycle() {
        horizontalScrollSynchronizer.deleteObserver(view);

    }

    public boolean isDataUnavailable(EpgObtainer obtainer) {
        // Checks the time at the row's current minute offset for the channel stored by the last
        // update.
        Date scrollTime = new Date(startTime.getTime() + (startOffsetMinutes * 60000));
        return obtainer.isDataUnavailable(channel, scrollTime);
    }

    /**
     * With a null time or no laid-out cells, the adaptor receives a null holder and NO_POSITION.
     */
    public void setSelected(boolean selected, Date timeToSelect, boolean requestFocus, boolean highlightEnabled) {
        isSelected = selected;
        this.highlightEnabled = highlightEnabled;
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        AbstractGridViewHolder selectedItemRef = null;
        int selectedItemIndex = RecyclerView.NO_POSITION;
        if (timeToSelect != null && firstPosition != RecyclerView.NO_POSITION) {

            // Starts one before the first visible item so a program that began left of the visible
            // area is also checked if its holder exists.
            firstPosition = Math.max(0, firstPosition - 1);
            for (int position = firstPosition; position <= lastPosition; position++) {
                AbstractGridViewHolder viewHolder = (AbstractGridViewHolder) view.findViewHolderForAdapterPosition(position);
                if (viewHolder != null && viewHolder.isAiringDuringTimeWindow(timeToSelect)) {
                    selectedItemRef = viewHolder;
                    selectedItemIndex = position;
                    break;
                }
            }
        }
        // Scrolling is switched off only while the adaptor applies the selection and is switched
        // back on right after.
        layoutManager.setScrollingEnabled(false);
        adaptor.select(isSelected, timeToSelect, selectedItemRef, selectedItemIndex, requestFocus, highlightEnabled);
        layoutManager.setScrollingEnabled(true);

    }

    public Date getNextItemStartTime() {
        EpgProgram item = adaptor.getSelectedItem();
        // The selected program's stop time is where the next program starts; null with no
        // selection.
        return (item != null) ? new Date(item.stopTime()) : null;
    }

    public Date getPreviousItemStartTime() {
        EpgProgram item = adaptor.getSelectedItem();
        // One millisecond before the selected start so the time falls in the previous program;
        // with no selection or a start at or before startTime, one millisecond before startTime.
        return item != null && item.startTime() > startTime.getTime() ? new Date(item.startTime() - 1) : new Date(startTime.getTime() - 1);
    }

    public void syncScrollOffsets() {
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position != RecyclerView.NO_POSITION) {
            Date scrollTime = new Date(startTime.getTime() + (startOffsetSeconds * 1000));
            Date oldScrollTime = new Date(scrollTime.getTime() + CHECK_SIZE);

            updateScrollPosition(position, scrollTime, oldScrollTime, false);
        }
    }

    /**
     * Nothing changes unless the cell at position is a GridItemViewHolder airing at
     * newScrollPosition; after it, each visible GridItemViewHolder is updated, other holder types
     * are passed over, and the walk stops after the first one whose endTime is before
     * oldScrollPosition.
     */
    private void updateScrollPosition(int position, Date newScrollPosition, Date oldScrollPosition, boolean withAnimation) {

        AbstractGridViewHolder viewHolder = (AbstractGridViewHolder) view.findViewHolderForLayoutPosition(position);
        if (viewHolder instanceof GridItemViewHolder) {

            if (viewHolder.isAiringDuringTimeWindow(newScrollPosition)) {

                ((GridItemViewHolder) viewHolder).updateScrollOffset(newScrollPosition, withAnimation);
            } else {
                return;
            }
            int lastPositon = layoutManager.findLastVisibleItemPosition();
            while (position < lastPositon) {
                viewHolder = (AbstractGridViewHolder) view.findViewHolderForLayoutPosition(++position);
                if (viewHolder instanceof GridItemViewHolder) {
                    ((GridItemViewHolder) viewHolder).updateScrollOffset(newScrollPosition, withAnimation);

                    if (viewHolder.endTime < oldScrollPosition.getTime()) {
                        break;
                    }
                }

            }
        }
    }

    /**
     * Sends scroll times to the adaptor one post at a time; a time arriving while posted
     * overwrites pendingPosition, so only the latest is sent next and times in between are
     * dropped.
     */
    private class ScrolPositionChangedDataRunnable implements Runnable {
        Date position;
        Date pendingPosition;

        ScrolPositionChangedDataRunnable(Date position) {
            this.position = position;
        }

        @Override
        public void run() {
            adaptor.scrollPositionChanged(position);
            if (pendingPosition != null) {
                position = pendingPosition;
                pendingPosition = null;
                // Reposts itself for the pending time rather than calling the adaptor twice in one
                // run.
                handler.post(this);
            } else {
                scrollDataRunnable = null;
            }
        }

    }

    private class ContentScrollMonitor extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Forwards only scrolls that are neither update's own jump nor flagged by
            // isScrollByUpdate, so rows do not echo each other's scrolls.
            if (!ignoreScroll) {
                if (!view.isScrollByUpdate()) {
                    horizontalScrollSynchronizer.setScrollValue(dx, view, false);
                }
            }
            ignoreScroll = false;

            // Both offsets come from the synchronizer's shared scrollX, not this view's, so every
            // row computes the same times.
            int tempOffsetMinutes = horizontalScrollSynchronizer.getCurrentScrollX() / ONE_MINUTE_PROGRAM_SIZE;
            int tempOffsetSeconds = (int) ((double) horizontalScrollSynchronizer.getCurrentScrollX() / ONE_SECOND_PROGRAM_SIZE);
            if (tempOffsetMinutes != startOffsetMinutes) {
                startOffsetMinutes = tempOffsetMinutes;
                Date scrollTime = new Date(startTime.getTime() + (startOffsetMinutes * 60000));
                if (scrollDataRunnable != null) {
                    scrollDataRunnable.pendingPosition = scrollTime;
                } else {
                    scrollDataRunnable = new ScrolPositionChangedDataRunnable(scrollTime);
                    handler.post(scrollDataRunnable);
                }
            }
            Date scrollTime = new Date(startTime.getTime() + (startOffsetMinutes * 60000));
            // The minute-based time serves as the cutoff for updateScrollPosition.
            Date oldScrollTime = scrollTime;

            // Compares with the previous event's seconds, not the last refresh: moving from 1830
            // to 1835 refreshes offsets, but steps of 3 seconds per event never do.
            if (enableScrollOffsets && Math.abs(startOffsetSeconds - tempOffsetSeconds) >= 5) {
                int position = layoutManager.findFirstVisibleItemPosition();
                if (position != RecyclerView.NO_POSITION) {
                    scrollTime = new Date(startTime.getTime() + (tempOffsetSeconds * 1000));

                    updateScrollPosition(position, scrollTime, oldScrollTime, false);

                }
            }
            startOffsetSeconds = tempOffsetSeconds;
        }
    }
}

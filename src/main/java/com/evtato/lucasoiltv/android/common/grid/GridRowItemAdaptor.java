/*
 * RecyclerView adapter for one channel's row in a 14-day EPG grid that begins at a fixed start
 * time. Position 0 and the last position are filler cells for the time before and after the loaded
 * programs, and the positions between them map to visibleContent at position minus one. As the row
 * scrolls, scrollPositionChanged asks the GridDataFetcher for programs near either end of the
 * loaded range. onDataAvailable merges the delivered programs by filling placeholder gaps first,
 * then prepending, then appending, and updates dataSetStartTime and dataSetEndTime. Selection is
 * remembered by time, so the cell airing at the selected moment is highlighted again when it is
 * rebound.
 */
package com.evtato.lucasoiltv.android.common.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GridRowItemAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        GridDataFetcherTransaction.DataFetcherMonitor {

    private final MovieClipClickHandler clickHandler;
    private final GridProgressChecker progressChecker;
    private static String TAG = GridRowItemAdaptor.class.getName();
    private final GridDataFetcher fetcher;
    private EpgChannel channel;
    private final Date startTime;
    private final Date endTime;
    private DummyGridItemViewHolder startBuffer;
    private DummyGridItemViewHolder endBuffer;
    private Date selectedDate;
    private int selectedIndex = -1;
    private boolean ishighlightEnabled = true;
    private List<EpgProgram> visibleContent = new ArrayList<EpgProgram>();
    private Date dataSetStartTime;
    private Date dataSetEndTime;
    private Date lastKnownScrollPosition;
    private final boolean enableScrollOffsets;
    AbstractGridViewHolder selectedView;
    private final int VIEW_TYPE_DUMMY = 0;
    private final int VIEW_TYPE_CONTENT = 1;
    /**
     * 14 × 24 × 3600000 ms; endTime is startTime plus this.
     */
    private final int GRID_SIZE_MILLIS = 1209600000; // 14 days
    /**
     * Three hours in milliseconds; a fetch is triggered once the scroll position comes within this
     * distance of either end of the loaded range.
     */
    private int BUFFER_FILL_THREASHOLD = 10800000; //Don't query for new content more often than 3 hours before
    /**
     * Minimum length of each fetch window, also three hours.
     */
    private int VISIBLE_CONTENT_BUFFER_SIZE_MS = 10800000;

    public GridRowItemAdaptor(Context context, GridDataFetcher fetcher, Date startTime,
                              MovieClipClickHandler clickHandler, GridProgressChecker progressChecker) {
        this.clickHandler = clickHandler;
        this.progressChecker = progressChecker;
        this.startTime = startTime;
        // Both bounds start out equal, marking an empty loaded range.
        this.dataSetStartTime = startTime;
        this.dataSetEndTime = startTime;
        this.enableScrollOffsets = AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike;
        endTime = new Date(startTime.getTime() + GRID_SIZE_MILLIS);
        this.fetcher = fetcher;
    }

    /**
     * Moves both dataset bounds to endTime and the scroll position to startTime, and drops any
     * shown programs. The removal notice covers size + 2 items and the insert notice restores the
     * two fillers. Nothing is fetched here; the next scrollPositionChanged sees empty content and
     * requests data.
     */
    public void bindToChannel(EpgChannel channel) {
        this.channel = channel;
        this.lastKnownScrollPosition = startTime;
        this.dataSetEndTime = endTime;
        this.dataSetStartTime = endTime;
        int size = visibleContent.size();
        if (!visibleContent.isEmpty()) {
            visibleContent.clear();
            notifyItemRangeRemoved(0, size + 2);
            notifyItemRangeInserted(0, 2);
        }
    }

    public void scrollPositionChanged(Date scrollPosition) {
        if (this.channel != null) {
            // With nothing loaded, three hours are requested from the scroll position, unless the
            // obtainer reports no data there.
            if (this.visibleContent.isEmpty()) {
                if (!fetcher.getEpgObtainer().isDataUnavailable(channel, scrollPosition)) {
                    fetcher.getPrograms(channel, scrollPosition, VISIBLE_CONTENT_BUFFER_SIZE_MS, this);
                }
            } else {
                // Near the end, the request starts three hours before the loaded end, but not
                // before grid start, and reaches three hours past the scroll position. e.g. with
                // loaded end 18:00 and scroll at 16:00, the request starts at 15:00 and lasts
                // max(−2h + 3h, 3h) = 3h.
                if (Math.max(this.dataSetEndTime.getTime() - BUFFER_FILL_THREASHOLD, this.startTime.getTime()) <= scrollPosition.getTime()) {
                    long duration = Math.max((scrollPosition.getTime() - this.dataSetEndTime.getTime()) + VISIBLE_CONTENT_BUFFER_SIZE_MS,
                            VISIBLE_CONTENT_BUFFER_SIZE_MS);
                    Date requestTime = new Date(Math.max(this.dataSetEndTime.getTime() - BUFFER_FILL_THREASHOLD, this.startTime.getTime()));
                    if (!fetcher.getEpgObtainer().isDataUnavailable(channel, requestTime)) {
                        fetcher.getPrograms(channel, requestTime, duration, this);
                    }
                } else if (Math.min(this.dataSetStartTime.getTime() + BUFFER_FILL_THREASHOLD, this.endTime.getTime()) >= scrollPosition.getTime() &&
                        this.dataSetStartTime.getTime() > this.startTime.getTime()) {
                    long duration = Math.max(VISIBLE_CONTENT_BUFFER_SIZE_MS,
                            this.dataSetStartTime.getTime() - scrollPosition.getTime());
                    Date requestTime = new Date(Math.max(this.dataSetStartTime.getTime() - duration, this.startTime.getTime()));
                    if (!fetcher.getEpgObtainer().isDataUnavailable(channel, new Date(requestTime.getTime() + duration))) {
                        fetcher.getPrograms(channel, requestTime, duration, this);
                    }
                }
            }
            // Stored so that cells bound later can apply the scroll offset for this position.
            this.lastKnownScrollPosition = scrollPosition;
        }
    }

    /**
     * Any previously selected cell is deselected first. The selection date is kept so
     * onBindViewHolder can reselect whichever cell airs at that time after recycling, even when no
     * view is passed in.
     */
    public void select(boolean isSelected, Date time, AbstractGridViewHolder selectedView, int index, boolean animate, boolean ishighlightEnabled) {
        this.ishighlightEnabled = ishighlightEnabled;
        if (this.selectedView != null) {
            this.selectedView.select(false, animate, ishighlightEnabled);
            this.selectedView = null;
            this.selectedIndex = -1;
        }
        this.selectedDate = null;
        if (isSelected) {
            this.selectedView = selectedView;
            this.selectedIndex = index;
            if (this.selectedView != null) {
                this.selectedView.select(true, animate, ishighlightEnabled);
            }
            this.selectedDate = time;
        }
    }

    public EpgProgram getSelectedItem() {
        // selectedIndex is an adapter position, so one is subtracted for the leading filler;
        // filler positions give null.
        int idx = this.selectedIndex - 1;
        return idx >= 0 && idx < this.visibleContent.size() ? this.visibleContent.get(idx) : null;
    }

    public Date getStartTime() {
        return this.startTime;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always a filler cell, and the last position normally is too, matching the
        // two extra items in getItemCount.
        return position == 0 || (position == getItemCount() - 1 && this.dataSetEndTime.getTime() != 2) ?
                VIEW_TYPE_DUMMY : VIEW_TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractGridViewHolder holder = null;
        View layoutView;
        if (viewType == VIEW_TYPE_DUMMY) {
            // Inflated without a parent, so the holders set their own layout params when sizing.
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_dummy_show_cell, null);
            holder = new DummyGridItemViewHolder(channel, layoutView, clickHandler);
        } else if (viewType == VIEW_TYPE_CONTENT) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_show_cell, null);
            holder = new GridItemViewHolder(clickHandler, progressChecker, layoutView, startTime);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AbstractGridViewHolder gridViewHolder = (AbstractGridViewHolder) holder;
        boolean selected = false;
        ((AbstractGridViewHolder) holder).select(false, false, ishighlightEnabled);
        if (getItemViewType(position) == VIEW_TYPE_DUMMY) {
            if (position == 0) {
                this.startBuffer = (DummyGridItemViewHolder) holder;
                // The leading filler spans from grid start to the start of the loaded range, but
                // not before grid start; the trailing filler spans from the loaded end to the grid
                // end.
                this.startBuffer.update(this.startTime, new Date(Math.max(this.dataSetStartTime.getTime(), this.startTime.getTime())));
            } else {
                this.endBuffer = (DummyGridItemViewHolder) holder;
                this.endBuffer.update(this.dataSetEndTime, this.endTime);
            }
            if (this.selectedDate != null && gridViewHolder.isAiringDuringTimeWindow(selectedDate)) {
                selected = true;
            }
            ((AbstractGridViewHolder) holder).select(selected, false, this.ishighlightEnabled);
        } else {
            final EpgProgram program = this.visibleContent.get(position - 1);
            ((GridItemViewHolder) holder).update(program);
            if (this.selectedDate != null && gridViewHolder.isAiringDuringTimeWindow(selectedDate)) {
                selected = true;
            }
            ((GridItemViewHolder) holder).select(selected, false, this.ishighlightEnabled);
            // Only on the Leanback-like theme, and only for the cell airing at the last scroll
            // position, is the title narrowed to stay visible.
            if (this.enableScrollOffsets && gridViewHolder.isAiringDuringTimeWindow(lastKnownScrollPosition)) {
                ((GridItemViewHolder) holder).updateScrollOffset(lastKnownScrollPosition, false);
            }
        }
        // A bound cell airing at the selected time takes over the selection, and the previous
        // holder is deselected if it is a different one.
        if (selected) {
            if (this.selectedView != null && this.selectedView != holder) {
                this.selectedView.select(false, false, this.ishighlightEnabled);
            }
            selectedIndex = position;
            this.selectedView = gridViewHolder;
        }
    }

    @Override
    public int getItemCount() {
        // Two fillers surround the loaded programs, so an empty row still has two items.
        return this.visibleContent.size() + 2;
    }

    @Override
    public void onDataAvailable(GridDataFetcherTransaction transaction, EpgChannel channel,
                                List<EpgProgram> content) {
        // Results for any channel other than the bound one are ignored, since bindToChannel can
        // switch channels while a fetch is still pending. Programs already shown are removed
        // first, which also changes the list passed in by the transaction.
        if (!content.isEmpty() && channel.equals(this.channel)) {
            content.removeAll(this.visibleContent);
            // The first load keeps programs ending at or after grid start and takes the bounds
            // from the first and last kept items, relying on the delivered list being sorted.
            if (this.visibleContent.isEmpty()) {
                for (EpgProgram contentModel : content) {
                    if (contentModel.stopTime() >= this.startTime.getTime()) {
                        this.visibleContent.add(contentModel);
                    }
                }
                if (!this.visibleContent.isEmpty()) {
                    this.dataSetEndTime = new Date(this.visibleContent.get(this.visibleContent.size() - 1).stopTime());
                    this.dataSetStartTime = new Date(this.visibleContent.get(0).startTime());
                    notifyDataSetChanged();
                }
            } else {
                // Each merge step removes what it used from content, so later steps see only the
                // leftovers.
                if (!content.isEmpty()) {
                    replaceDummyItems(content);
                }
                if (!content.isEmpty()) {
                    addProgramsToStart(content);
                }
                if (!content.isEmpty()) {
                    addProgramsToEnd(content);
                }
            }
        }
    }

    /**
     * Finds the last visible program, counting from the front, that ends at or before the first
     * new program starts. The new programs that start after it are inserted right after it, with a
     * placeholder covering any gap; e.g. if that visible program ends at 18:00 and the new one
     * starts at 18:30, a 30-minute placeholder goes at 18:00.
     */
    private void addProgramsToEnd(List<EpgProgram> content) {
        int addToEndInsertIndex = -1;
        int addToEndCount = 0;
        EpgProgram first = content.get(0);
        for (int i = 0; i != this.visibleContent.size(); i++) {
            if (first.startTime() < this.visibleContent.get(i).stopTime()) {
                break;
            }
            addToEndInsertIndex = i;
            addToEndCount = 1;
        }
        if (addToEndInsertIndex != -1) {
            while (addToEndCount < content.size() &&
                    content.get(addToEndCount).startTime() > this.visibleContent.get(addToEndInsertIndex).startTime()) {
                addToEndCount++;
            }
            List<EpgProgram> sublist = content.subList(0, addToEndCount);
            this.visibleContent.addAll(addToEndInsertIndex + 1, sublist);
            long gap = this.visibleContent.get(addToEndInsertIndex + 1).startTime() - this.visibleContent.get(addToEndInsertIndex).stopTime();
            if (gap > 0) {
                this.visibleContent.add(addToEndInsertIndex + 1,
                        new DummyEpgContent(new Date(this.visibleContent.get(addToEndInsertIndex).stopTime()), gap));
            }
            this.dataSetEndTime = new Date(this.visibleContent.get(this.visibleContent.size() - 1).stopTime());
            notifyDataSetChanged();
            // A copy is needed because sublist is a view of content, the list that removeAll
            // modifies.
            content.removeAll(new ArrayList<EpgProgram>(sublist));
        }
    }

    /**
     * Collects new programs that start before some visible program and end after grid start. The
     * first match fixes the insert position, just before the visible program it precedes. The
     * count is then taken as a run starting at that program and inserted as one block. Adapter
     * positions are shifted by one for the leading filler, which is refreshed because
     * dataSetStartTime changed.
     */
    private void addProgramsToStart(List<EpgProgram> content) {
        int addToStartInsertIndex = -1;
        int addToStartFirstIndex = -1;
        int addToStartCount = 0;
        for (int i = 0; i != content.size(); i++) {
            EpgProgram contentModel = content.get(i);
            for (int visibleContentIndex = 0; visibleContentIndex != this.visibleContent.size(); visibleContentIndex++) {
                EpgProgram visibleContentModel = this.visibleContent.get(visibleContentIndex);
                if (contentModel.startTime() < visibleContentModel.startTime() &&
                        contentModel.stopTime() > this.startTime.getTime()) {
                    if (addToStartInsertIndex == -1) {
                        addToStartInsertIndex = visibleContentIndex;
                        addToStartFirstIndex = i;
                    }
                    addToStartCount++;
                    break;
                }
            }
        }
        if (addToStartCount > 0) {
            List<EpgProgram> sublist = content.subList(addToStartFirstIndex, addToStartFirstIndex + addToStartCount);
            this.visibleContent.addAll(addToStartInsertIndex, sublist);
            this.dataSetStartTime = new Date(this.visibleContent.get(0).startTime());
            notifyItemRangeInserted(addToStartInsertIndex + 1, addToStartCount);
            notifyItemChanged(0);
            content.removeAll(new ArrayList<EpgProgram>(sublist));
        }
    }

    /**
     * Replaces each placeholder with the new programs lying wholly inside its span, scanning
     * content in order and stopping at the first one that ends after it. Time left after the last
     * replacement becomes a smaller placeholder; e.g. a placeholder for 18:00–19:00 with a program
     * for 18:00–18:30 becomes that program plus a placeholder for 18:30–19:00. The index then
     * skips past the inserted items.
     */
    private void replaceDummyItems(List<EpgProgram> content) {
        for (int i = 0; i < this.visibleContent.size(); i++) {
            if (this.visibleContent.get(i) instanceof DummyEpgContent) {
                EpgProgram dummyContent = this.visibleContent.get(i);
                List<EpgProgram> replacements = new ArrayList<EpgProgram>();
                for (int contentIndex = 0; contentIndex != content.size(); contentIndex++) {
                    EpgProgram newContent = content.get(contentIndex);
                    if (newContent.stopTime() <= dummyContent.stopTime()) {
                        if (newContent.startTime() >= dummyContent.startTime()) {
                            replacements.add(newContent);
                        }
                    } else {
                        break;
                    }
                }
                if (!replacements.isEmpty()) {
                    long gap = dummyContent.stopTime() - replacements.get(replacements.size() - 1).stopTime();
                    if (gap > 0) {
                        replacements.add(new DummyEpgContent(new Date(replacements.get(replacements.size() - 1).stopTime()), gap));
                    }
                    this.visibleContent.remove(i);
                    // The adapter position is the list index plus one for the leading filler.
                    notifyItemRemoved(i + 1);
                    this.visibleContent.addAll(i, replacements);
                    notifyItemRangeInserted(i + 1, replacements.size());
                    i = (i + replacements.size()) - 1;
                    content.removeAll(replacements);
                }
            }
        }
    }

    @SuppressLint("ParcelCreator")
    private static class DummyEpgContent extends EpgProgram {
        private final long utcStartTime;
        private final long utcEndTime;

        public DummyEpgContent(Date startTime, long duration) {
            super(null, null, null);
            this.utcStartTime = startTime.getTime();
            this.utcEndTime = this.utcStartTime + duration;
        }

        @Override
        public long startTime() {
            return this.utcStartTime;
        }

        @Override
        public long stopTime() {
            return this.utcEndTime;
        }

        @Override
        public long duration() {
            return this.utcEndTime - this.utcStartTime;
        }

    }

}

/*
 * Draws an EPG grid: a channel strip, a time bar and one horizontal row of programmes per channel,
 * with a line marking the current time. setUp copies the channels, anchors startTime to the start
 * of the current 30-minute slot, attaches the adapters and starts a 30-second tick. One
 * HorizontalScrollSynchronizer holds the horizontal offset; it is observed by the time bar and by
 * the grid, which moves the now line, and is handed to each row holder. A
 * VerticalScrollSynchronizer keeps the strip and the rows on the same channels. Times map to
 * pixels as minuteSize pixels per minute after startTime, and setUp must run before select or any
 * other method that reads channels or startTime.
 */
package com.evtato.lucasoiltv.android.common.grid;

import android.content.Context;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedSet;

/*
 *  The EPG grid: a strip of channels, a time bar and a row of programmes per channel, scrolled
 *  together, with the current time marked. One programme (the selection) is highlighted.
 */
public abstract class GridView extends FrameLayout implements Observer, HorizontalSyncableScrollView.OnScrollStateListener {

    private static final String TAG = GridView.class.getSimpleName();

    /**
     * 30 minutes is 1,800,000 ms; startTime is aligned to this, and each time bar cell spans one
     * slot.
     */
    protected static final long TIME_SLOT_MS = 30 * 60 * 1000;
    protected static final long GRID_SIZE_MS = 14L * 24 * 60 * 60 * 1000; // as the rows of GridRowItemAdaptor
    /**
     * 14 whole days plus one: a span of 14 days that starts partway through today ends on the 15th
     * calendar day, so the day picker needs 15 entries.
     */
    private static final int GRID_DAYS = (int) (GRID_SIZE_MS / (24L * 60 * 60 * 1000)) + 1;
    /**
     * The now line and progressChecker are refreshed every 30 s.
     */
    private static final long PROGRESS_INTERVAL_MS = 30 * 1000;

    protected List<EpgChannel> channels;
    protected Date startTime;
    protected Date selectedTime;
    /**
     * This is kept across calls to setUp, which only clamps it to the new channel count.
     */
    protected int selectedRow = 0;
    protected boolean selectorEnabled = true;
    /**
     * A value of 0 makes scrollToRow derive the count from the height of rows.
     */
    protected int visibleChannelCount = 0;
    /**
     * This is the top row of the window that scrollToRow keeps the selection in.
     */
    private int firstVisibleRow = 0;

    private MovieClipClickHandler clickHandler;
    private GridDataFetcher fetcher;
    private final HorizontalScrollSynchronizer horizontalScrollSynchronizer = new HorizontalScrollSynchronizer();
    private final VerticalScrollSynchronizer verticalScrollSynchronizer = new VerticalScrollSynchronizer();
    private final GridProgressChecker progressChecker = new GridProgressChecker();
    private final Handler handler = new Handler();
    /**
     * This is derived by integer division, so a 150 px quarter-hour slot gives 10 px per minute
     * and a 155 px slot also gives 10.
     */
    private int minuteSize;

    protected DayOfWeekScrollView dayOfWeekSpinner;
    protected RecyclerView channelStrip;
    protected RecyclerView rows;
    private HorizontalSyncableScrollView timeBar;
    private View nowLine;

    public GridView(Context context) {
        super(context);
        init(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this FrameLayout lets the findViewById calls below find the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.epg_grid_view, this, true);
        minuteSize = UIUtils.get15MinuteGridTimeslotSize() / 15;

        dayOfWeekSpinner = (DayOfWeekScrollView) findViewById(R.id.epg_grid_day_of_week);
        channelStrip = (RecyclerView) findViewById(R.id.epg_grid_channel_strip);
        rows = (RecyclerView) findViewById(R.id.epg_grid_rows);
        timeBar = (HorizontalSyncableScrollView) findViewById(R.id.epg_grid_time_bar);
        nowLine = findViewById(R.id.epg_grid_now_line);
        nowLine.setBackgroundColor(UIUtils.getGridHighlightColor());

        channelStrip.setLayoutManager(new LinearLayoutManager(context));
        rows.setLayoutManager(new LinearLayoutManager(context));
        // With no animator, the notifyDataSetChanged in select redraws rows at once, without
        // change animations.
        rows.setItemAnimator(null);
        // Both lists register, so a vertical scroll of either is replayed on the other.
        verticalScrollSynchronizer.addView(channelStrip);
        verticalScrollSynchronizer.addView(rows);

        timeBar.setLayoutManager(new HorizontalSynchLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        horizontalScrollSynchronizer.addObserver(timeBar);
        // The grid observes only to move the now line in update().
        horizontalScrollSynchronizer.addObserver(this);
    }

    public void setUp(Context context, SortedSet<EpgChannel> channels, MovieClipClickHandler clickHandler) {
        // A list gives index access by adapter position; later changes to the set are not seen.
        this.channels = new ArrayList<>(channels);
        this.clickHandler = clickHandler;
        this.fetcher = new GridDataFetcher(context);

        // the grid starts at the beginning of the current time slot, with the programme airing now selected
        long now = System.currentTimeMillis();
        // For example, at 10:47:12 the remainder modulo 1,800,000 ms is 17 min 12 s, so startTime
        // is 10:30:00.
        startTime = new Date(now - now % TIME_SLOT_MS);
        selectedTime = new Date(now);
        // With no channels the bounds give max(0, -1), so the row becomes 0.
        selectedRow = Math.max(0, Math.min(selectedRow, this.channels.size() - 1));

        dayOfWeekSpinner.setAdapter(new DayOfWeekAdapter(context, startTime, GRID_DAYS));
        timeBar.setAdapter(new TimeBarAdaptor());
        channelStrip.setAdapter(new GridChannelStripAdaptor(LayoutInflater.from(context), clickHandler, this.channels));
        rows.setAdapter(new ChannelRowAdaptor(context));
        // Forced, so both lists move even when firstVisibleRow already equals the row window.
        scrollToRow(selectedRow, true);
        updateDayOfWeek();

        // Removing first means a second call to setUp does not leave two ticks running.
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
    }

    public void onDestroy() {
        handler.removeCallbacks(progressTick);
        progressChecker.setCancelled(true);
        // This removes every observer of the synchronizer, not only the two that init added.
        horizontalScrollSynchronizer.deleteObservers();
    }

    /**
     * Selects the programme airing at the time on the channel row and scrolls it into view
     *
     * @param scrollTime the time to show at the start of the rows, or null to scroll only as needed
     */
    protected void select(int row, Date time, Date scrollTime) {
        if (channels == null || channels.isEmpty()) {
            return;
        }
        row = Math.max(0, Math.min(row, channels.size() - 1));
        // The time is clamped into the grid span: a time before startTime selects startTime, and
        // one past the end selects the last millisecond of the 14 days.
        time = new Date(Math.max(startTime.getTime(), Math.min(time.getTime(), startTime.getTime() + GRID_SIZE_MS - 1)));

        GridChannelRowViewHolder holder = getRowViewHolder(selectedRow);
        // On the same row the holder is not cleared here, because the setSelected call below
        // updates it.
        if (holder != null && row != selectedRow) {
            holder.setSelected(false, null, false, selectorEnabled);
        }
        selectedRow = row;
        selectedTime = time;

        int x = timeToX(time);
        int scrollX = horizontalScrollSynchronizer.getCurrentScrollX();
        int width = rows.getWidth();
        // This is the grid width minus the view width: 20,160 minutes at 10 px is 201,600 px, so
        // with 1,200 px visible the limit is 200,400.
        int maxScrollX = Math.max(0, timeToX(new Date(startTime.getTime() + GRID_SIZE_MS)) - width);
        if (scrollTime != null) {
            // a jump: the rows load their programmes again from there
            horizontalScrollSynchronizer.setScrollValue(Math.min(timeToX(scrollTime), maxScrollX), null, true);
            // Rebinding reapplies the selection through onBindViewHolder.
            rows.getAdapter().notifyDataSetChanged();
        } else if (width > 0 && (x < scrollX || x > scrollX + width * 3 / 4)) {
            horizontalScrollSynchronizer.setScrollValue(Math.min(x - width / 4, maxScrollX), null, true);
        }
        scrollToRow(row, false);

        // The holder is null for a row that is not laid out; onBindViewHolder selects it once it
        // is bound.
        holder = getRowViewHolder(row);
        if (holder != null) {
            holder.setSelected(true, time, selectorEnabled, selectorEnabled);
        }
        updateDayOfWeek();
    }

    /**
     * Clicks the selected programme (or the channel where there is none)
     */
    protected boolean performSelectedClick() {
        // Only the cells laid out in the selected row are searched. With no holder or no selected
        // cell, the result is false.
        GridChannelRowViewHolder holder = getRowViewHolder(selectedRow);
        if (holder != null) {
            HorizontalSyncableScrollView row = holder.getView();
            for (int i = 0; i < row.getChildCount(); i++) {
                AbstractGridViewHolder item = (AbstractGridViewHolder) row.getChildViewHolder(row.getChildAt(i));
                if (item.isSelected()) {
                    return item.itemView.performClick();
                }
            }
        }
        return false;
    }

    protected GridChannelRowViewHolder getRowViewHolder(int row) {
        // This is null for a position that has no laid-out view.
        return (GridChannelRowViewHolder) rows.findViewHolderForAdapterPosition(row);
    }

    /**
     * @return the time at the start of the visible rows
     */
    protected Date getScrollTime() {
        // This inverts timeToX: a scroll of 700 px at 10 px per minute is 70 minutes after
        // startTime.
        return new Date(startTime.getTime() + horizontalScrollSynchronizer.getCurrentScrollX() * 60000L / minuteSize);
    }

    /**
     * @return the time span the rows show
     */
    protected long getVisibleDuration() {
        // For example, 1,200 px at 10 px per minute shows 120 minutes.
        return rows.getWidth() * 60000L / minuteSize;
    }

    private int timeToX(Date time) {
        // This divides before multiplying, so seconds are dropped: 10:47:30 with a start of 10:30
        // gives 17 minutes, which is 170 px.
        return (int) ((time.getTime() - startTime.getTime()) / 60000 * minuteSize);
    }

    /**
     * Keeps the row inside a window of count rows, moving the window as little as possible: with a
     * count of 5 and a first row of 0, row 7 makes the first row 3, and row 1 leaves it at 0.
     */
    private void scrollToRow(int row, boolean force) {
        // At a height of 0 the count is at least 1.
        int count = visibleChannelCount > 0 ? visibleChannelCount : Math.max(1, rows.getHeight() / UIUtils.getGridChannelCellHeight());
        // This stops the window running past the last channel; with fewer channels than count it
        // is 0.
        int first = Math.max(0, Math.min(firstVisibleRow, channels.size() - count));
        if (row < first) {
            first = row;
        } else if (row >= first + count) {
            first = row - count + 1;
        }
        if (force || first != firstVisibleRow) {
            firstVisibleRow = first;
            verticalScrollSynchronizer.scrollToRow(first);
        }
    }

    /**
     * The day picker follows selectedTime, not the scroll position.
     */
    private void updateDayOfWeek() {
        DayOfWeekAdapter adapter = (DayOfWeekAdapter) dayOfWeekSpinner.getAdapter();
        int position = adapter.getPositionForDate(selectedTime);
        dayOfWeekSpinner.positionDayOfWeekView(position);
        dayOfWeekSpinner.setSelection(position);
    }

    private void updateNowLine() {
        if (startTime != null) {
            // This multiplies before dividing, so unlike timeToX it keeps fractions of a minute;
            // before setUp, startTime is null and nothing moves.
            int x = (int) ((System.currentTimeMillis() - startTime.getTime()) * minuteSize / 60000) - horizontalScrollSynchronizer.getCurrentScrollX();
            nowLine.setTranslationX(x);
            // The line is hidden when it is left of the view, past it, or when rows has no width
            // yet.
            nowLine.setVisibility(x >= 0 && x < rows.getWidth() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after layout, when rows has its width, so the first position of the line is right.
        updateNowLine();
    }

    @Override
    public void update(Observable observable, Object source) {
        // The synchronizer calls this after each change of the horizontal offset.
        updateNowLine();
    }

    @Override
    public void onScrollStateChanged(HorizontalSyncableScrollView view, int newState) {
        // When a horizontal list reports it has stopped, each laid-out row holder syncs its
        // offsets.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                ((GridChannelRowViewHolder) rows.getChildViewHolder(rows.getChildAt(i))).syncScrollOffsets();
            }
        }
    }

    /**
     * The tick reposts itself every 30 s until setUp or onDestroy removes it.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            progressChecker.run();
            updateNowLine();
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private class ChannelRowAdaptor extends RecyclerView.Adapter<GridChannelRowViewHolder> {
        private final Context context;

        ChannelRowAdaptor(Context context) {
            this.context = context;
        }

        @Override
        public GridChannelRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflated in this FrameLayout: the row holder sizes it with FrameLayout params
            View itemView = LayoutInflater.from(context).inflate(R.layout.epg_grid_channel_row, GridView.this, false);
            // Each holder shares the grid's synchronizers, fetcher and progressChecker, and gets
            // startTime as it is when the holder is created.
            return new GridChannelRowViewHolder(context, horizontalScrollSynchronizer, verticalScrollSynchronizer, GridView.this,
                    itemView, fetcher, startTime, clickHandler, progressChecker);
        }

        @Override
        public void onBindViewHolder(GridChannelRowViewHolder holder, int position) {
            // Binding reapplies both the channel and the selection, because holders are reused
            // across rows.
            boolean selected = position == selectedRow;
            holder.update(channels.get(position), selectedTime);
            holder.setSelected(selected, selectedTime, selected && selectorEnabled, selectorEnabled);
        }

        @Override
        public void onViewRecycled(GridChannelRowViewHolder holder) {
            holder.recycle();
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }
    }

    /**
     * One label per 30-minute slot, laid out on the same pixel scale as the rows.
     */
    private class TimeBarAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.getDefault());

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // One slot is 30 minutes times minuteSize, for example 300 px at 10 px per minute,
            // matching timeToX.
            view.setLayoutParams(new RecyclerView.LayoutParams((int) (TIME_SLOT_MS / 60000 * minuteSize), ViewGroup.LayoutParams.MATCH_PARENT));
            view.setGravity(Gravity.CENTER_VERTICAL);
            // Labels are indented by one minute of pixels.
            view.setPadding(minuteSize, 0, 0, 0);
            view.setTextColor(UIUtils.getGridTextSecondayColor());
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(format.format(new Date(startTime.getTime() + position * TIME_SLOT_MS)));
        }

        @Override
        public int getItemCount() {
            // 1,209,600,000 / 1,800,000 is 672 labels.
            return (int) (GRID_SIZE_MS / TIME_SLOT_MS);
        }
    }
}

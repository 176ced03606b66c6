/*
 * Keeps the focus on the grid itself and turns key presses into selection moves through the
 * inherited select, which takes a row, a time and an optional second date. Up and down step one
 * channel row. Left and right jump to the neighbouring programme's start, or by one time slot
 * where none is known. Rewind and fast forward page by the visible duration, and OK clicks on key
 * up. A key that would leave the rows or the grid's time range is returned unconsumed. The setters
 * let the owner jump to a row, toggle the selector, size the visible rows and pick a day.
 */
package com.evtato.lucasoiltv.android.tv.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.evtato.lucasoiltv.android.common.grid.DayOfWeekAdapter;
import com.evtato.lucasoiltv.android.common.grid.DayOfWeekItem;
import com.evtato.lucasoiltv.android.common.grid.DayOfWeekScrollView;
import com.evtato.lucasoiltv.android.common.grid.GridChannelRowViewHolder;
import com.evtato.lucasoiltv.android.common.grid.GridView;
import com.evtato.lucasoiltv.android.mobile.UIUtils;

import java.util.Calendar;
import java.util.Date;

/*
 *  The EPG grid of the TV guide and of the player's mini guide: the D-pad moves the selection
 *  across channels and time, OK clicks the selected programme.
 */
public class TVGridView extends GridView {

    private static final String TAG = TVGridView.class.getSimpleName();

    public TVGridView(Context context) {
        super(context);
        init();
    }

    public TVGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TVGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // the grid keeps the focus and moves its selection itself
        setFocusable(true);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    public void jumpToRow(int row) {
        // Before channels are set only selectedRow is stored and select is not called, so
        // jumpToRow may be used before the grid has data.
        if (channels == null) {
            selectedRow = row;
        } else {
            select(row, selectedTime, null);
        }
    }

    public void setSelectorEnabled(boolean enabled) {
        selectorEnabled = enabled;
        if (channels != null) {
            // Re-runs select on the current row and time so the new flag is applied to the shown
            // selection; this is skipped until channels exist.
            select(selectedRow, selectedTime, null);
        }
    }

    public void setVisibleChannelCount(int count) {
        visibleChannelCount = count;
        // Rows and channel strip get the same height, count times the cell height, e.g. 5 channels
        // with 60 px cells give 300 px.
        rows.getLayoutParams().height = count * UIUtils.getGridChannelCellHeight();
        channelStrip.getLayoutParams().height = count * UIUtils.getGridChannelCellHeight();
        rows.requestLayout();
    }

    public DayOfWeekScrollView getDayOfWeekSpinner() {
        return dayOfWeekSpinner;
    }

    public void setDayOfWeek(int position) {
        DayOfWeekItem day = ((DayOfWeekAdapter) dayOfWeekSpinner.getAdapter()).getItemAtPosition(position);
        if (day != null) {
            // the day from its start; today from now
            Calendar dayStart = Calendar.getInstance();
            dayStart.setTime(day.getDateTime());
            dayStart.set(Calendar.HOUR_OF_DAY, 0);
            dayStart.set(Calendar.MINUTE, 0);
            dayStart.set(Calendar.SECOND, 0);
            dayStart.set(Calendar.MILLISECOND, 0);
            // Today's midnight is earlier than now, so today selects the current time and a later
            // day selects its midnight, e.g. today at 14:30 selects 14:30. The second date is the
            // later of the grid start and that midnight.
            select(selectedRow, new Date(Math.max(System.currentTimeMillis(), dayStart.getTimeInMillis())),
                    new Date(Math.max(startTime.getTime(), dayStart.getTimeInMillis())));
        }
    }

    public EpgChannel getSelectedChannel() {
        // Reads the list directly, so channels must be set and selectedRow must lie within them.
        return channels.get(selectedRow);
    }

    public Date getSelectedTime() {
        return selectedTime;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With no channels or the selector off, keys take the default handling and the grid
        // consumes none of them.
        if (channels == null || channels.isEmpty() || !selectorEnabled) {
            return super.dispatchKeyEvent(event);
        }
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                int row = selectedRow + (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
                // Past the first or last row, e.g. UP on row 0 giving -1, the key is returned
                // unconsumed so the framework may move focus elsewhere. Inside the range both down
                // and up events are consumed, but only the down event moves the selection.
                if (row < 0 || row >= channels.size()) {
                    return false;
                }
                if (down) {
                    select(row, selectedTime, null);
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Date time = getNeighbourTime(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT);
                // getNeighbourTime gives null outside the grid's time range, which is treated like
                // the row ends.
                if (time == null) {
                    return false;
                }
                if (down) {
                    select(selectedRow, time, null);
                }
                return true;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (down) {
                    // a page earlier or later
                    long page = Math.max(getVisibleDuration(), TIME_SLOT_MS);
                    Date scrollTime = new Date(Math.max(startTime.getTime(), getScrollTime().getTime()
                            + (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND ? -page : page)));
                    select(selectedRow, scrollTime, scrollTime);
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // The click fires on key up while the down event is also consumed, so one press
                // gives one click.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    performSelectedClick();
                }
                return true;

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * @return the time of the programme after (or before) the selected one, null at the ends of the grid
     */
    private Date getNeighbourTime(boolean next) {
        // The holder can be null; then time stays selectedTime and the key is consumed without
        // moving.
        GridChannelRowViewHolder row = getRowViewHolder(selectedRow);
        Date time;
        if (row == null) {
            time = selectedTime;
        } else if (row.getNextItemStartTime() == null) {
            // nothing known airs there: move by a time slot
            time = new Date(selectedTime.getTime() + (next ? TIME_SLOT_MS : -TIME_SLOT_MS));
        } else {
            time = next ? row.getNextItemStartTime() : row.getPreviousItemStartTime();
        }
        // The result must lie in [startTime, startTime + GRID_SIZE_MS): the start itself is
        // inside, a time exactly at the end is outside.
        return time.before(startTime) || time.getTime() >= startTime.getTime() + GRID_SIZE_MS ? null : time;
    }
}

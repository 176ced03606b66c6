/*
 * setUp opens a bare activity, starts the channel and waits for its success result. It then asks
 * the EPG for the channel map and keeps the first channel. The test builds an adaptor whose row
 * starts on a half-hour boundary and feeds it programmes in two batches. It binds a fresh holder
 * to each position and checks the cell count, the gap's times, each cell's offset and the width of
 * a programme cut by the row's start. mResults joins the two steps: callbacks add to it and
 * await() takes from it in arrival order.
 */
package com.evtato.lucasoiltv.android.common.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.mobile.UIUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

/**
 * The rules the EPG grid rests on: a channel row places its programmes by time and fills the
 * gaps between them.
 */
@RunWith(RobolectricTestRunner.class)
public class GridRowItemAdaptorTest {
    /**
     * Callbacks append here; await() takes the oldest entry, so results must be awaited in the
     * order they were requested.
     */
    private final List<Object> mResults = new ArrayList<>();
    private FrameLayout mParent;
    private EpgChannel mChannel;

    @BeforeClass
    public static void startServer() throws Exception {
        Device.getServer();
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIUtils.init(activity);
        mParent = new FrameLayout(activity);
        // The channel's result is awaited before the EPG request, so mResults holds only the
        // channel map when that result arrives.
        Channel.initInstance(activity, AppConsts.CHANNEL_CODE, (obj, fatal) -> mResults.add(obj));
        assertTrue(OmsObj.isApiSuccess((OmsObj) await()));
        EpgObtainer.getInstance(activity).getEpgChannels(new EpgObtainer.EpgObtainerListener() {
            @Override
            public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
                mResults.add(channels.first());
            }

            @Override
            public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
            }
        }, false);
        mChannel = (EpgChannel) await();
    }

    @Test
    public void programmesArePlacedByTimeAndGapsFilled() throws Exception {
        // 1700000000000 ms rounded down to a multiple of 1800000 ms gives 1699999200000, the row's
        // start.
        long start = 1700000000000L - 1700000000000L % 1800000; // a half hour
        GridRowItemAdaptor adaptor = new GridRowItemAdaptor(mParent.getContext(), new GridDataFetcher(mParent.getContext()),
                new Date(start), null, new GridProgressChecker());
        adaptor.bindToChannel(mChannel);
        // the first programme began before the row; a half-hour gap comes after the second
        adaptor.onDataAvailable(null, mChannel, new ArrayList<>(Arrays.asList(program(-15, 30, "A"), program(15, 45, "B"))));
        adaptor.onDataAvailable(null, mChannel, new ArrayList<>(Arrays.asList(program(90, 30, "C"))));

        List<AbstractGridViewHolder> cells = cells(adaptor);
        assertEquals(6, cells.size()); // start buffer, A, B, gap, C, end buffer
        assertEquals(start + 60 * 60000, cells.get(3).getStartTime());
        assertEquals(start + 90 * 60000, cells.get(3).getEndTime());
        assertPlacedByTime(cells, start);
        // Only 15 of A's 30 minutes fall after the row's start, so its width is 15 minute-widths.
        assertEquals(15 * minuteSize(), cells.get(1).itemView.getLayoutParams().width); // cut at the row's start
    }

    private EpgProgram program(int startMinute, int minutes, String title) throws Exception {
        // The same half-hour start in seconds, as start_time and stop_time are given, then shifted
        // by the offset in minutes.
        long start = (1700000000000L - 1700000000000L % 1800000) / 1000 + startMinute * 60;
        return new EpgProgram(mChannel.getOmsContext(), new JSONObject().put("title", title).put("start_time", start)
                .put("stop_time", start + minutes * 60).put("duration", minutes * 60), mChannel);
    }

    /**
     * Integer division, so a 15-minute slot of 300 px gives 20 px a minute and any remainder is
     * dropped.
     */
    private static int minuteSize() {
        return UIUtils.get15MinuteGridTimeslotSize() / 15;
    }

    /** every cell starts where the time of its start puts it */
    private static void assertPlacedByTime(List<AbstractGridViewHolder> cells, long rowStart) {
        // x sums the widths before each cell; cells starting before the row's start only add to x
        // and are not checked.
        int x = 0;
        for (AbstractGridViewHolder cell : cells) {
            if (cell.getStartTime() >= rowStart) {
                // For example, B at start+15 must sit at 15 minute-widths, which is exactly A's
                // clipped width.
                assertEquals((cell.getStartTime() - rowStart) / 60000 * minuteSize(), x);
            }
            x += cell.itemView.getLayoutParams().width;
        }
    }

    private List<AbstractGridViewHolder> cells(GridRowItemAdaptor adaptor) {
        List<AbstractGridViewHolder> cells = new ArrayList<>();
        for (int i = 0; i < adaptor.getItemCount(); i++) {
            // Each position gets its own newly created and bound holder, so every cell's times and
            // layout width can be read without a layout pass.
            AbstractGridViewHolder cell = (AbstractGridViewHolder) adaptor.createViewHolder(mParent, adaptor.getItemViewType(i));
            adaptor.bindViewHolder(cell, i);
            cells.add(cell);
        }
        return cells;
    }

    private Object await() {
        // Polls at most 500 times; if nothing has arrived, remove(0) throws
        // IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 500 && mResults.isEmpty(); i++) {
            idle();
        }
        return mResults.remove(0);
    }

    private static void idle() {
        // Runs the main looper's pending tasks, then sleeps so background work has time to post
        // its results.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

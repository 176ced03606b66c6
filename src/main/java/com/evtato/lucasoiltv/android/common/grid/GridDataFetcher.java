/*
 * Serves program requests for the grid by reusing, extending or starting EPG fetches. getPrograms
 * looks at the recent transactions: one that already contains the request just gets the caller's
 * monitor, the one overlapping it most is extended by a merged transaction that fetches only the
 * missing range, and otherwise a fresh fetch starts. A merged transaction waits for both the
 * neighbour's data and its own fetch, then combines the two program sets and reports the result to
 * its monitors.
 */
package com.evtato.lucasoiltv.android.common.grid;

import android.content.Context;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.common.FixedUniqueDeque;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class GridDataFetcher {
    private static final int CHANNEL_FETCH_SIZE = 4;
    /**
     * Three hours, 10,800,000 ms.
     */
    public static final int MIN_REQUEST_SIZE = 1000 * 60 * 60 * 3; //min duration in ms requested when merging with an adjacent request

    /**
     * The recent transactions that getPrograms checks, with capacity 5.
     */
    FixedUniqueDeque<GridDataFetcherTransaction> activeTransactions = new FixedUniqueDeque<GridDataFetcherTransaction>(5);

    private final EpgObtainer obtainer;

    public GridDataFetcher(Context context) {
        this.obtainer = EpgObtainer.getInstance(context);
    }

    public EpgObtainer getEpgObtainer() {
        return obtainer;
    }

    public GridDataFetcherTransaction getPrograms(EpgChannel channel, Date startTime, long length, GridDataFetcherTransaction.DataFetcherMonitor monitor) {
        GridDataFetcherTransaction neighbourTransaction = null;
        EpgChannel requestChannel = channel;
        long  overlappingMaxLength = 0;
        // A transaction containing the data ends the scan; otherwise the one with the largest
        // overlapping duration is kept, an earlier one winning ties.
        for (GridDataFetcherTransaction activeTransaction : activeTransactions) {
            if (!activeTransaction.containsData(channel, startTime, length)) {

                long tempLength = activeTransaction.getOverlappingDuration(channel, startTime, length);
                if ( tempLength > overlappingMaxLength) {
                    overlappingMaxLength  = tempLength;
                    neighbourTransaction = activeTransaction;
                }
            } else {
                activeTransaction.addMonitor(monitor, startTime, channel);
                // An already completed transaction is told to notify at once so the new monitor is
                // not left waiting.
                if (activeTransaction.isCompleted()) {
                    activeTransaction.notifyMonitors(true);
                }
                activeTransactions.add(activeTransaction);
                return activeTransaction;
            }

        }

        GridDataFetcherTransaction transaction = null;


        // Any overlap above zero leads to a merge; both the neighbour and the merged transaction
        // are added to the deque.
        if(neighbourTransaction != null) {
            transaction = new MergedAsyncFetcherTransaction(obtainer, startTime, length, channel, neighbourTransaction);
            activeTransactions.add(neighbourTransaction);
            activeTransactions.add(transaction);
        }
        if(transaction == null) {
            // With no overlapping neighbour, the requested range is fetched as is, the length
            // narrowed to int.
            transaction = new AsyncFetcherTransaction(obtainer, startTime, (int) length, requestChannel, CHANNEL_FETCH_SIZE);
            activeTransactions.add(transaction);
        }
        // The monitor is attached before the fetch starts.
        transaction.addMonitor(monitor, startTime, channel);
        transaction.startTransaction();

        return transaction;
    }


    private static class AsyncFetcherTransaction extends GridDataFetcherTransaction {
        private final EpgObtainer obtainer;

        public AsyncFetcherTransaction(EpgObtainer obtainer, Date startTime, long length, EpgChannel channel, int channelCount) {
            super(startTime, length, channel, channelCount);
            this.obtainer = obtainer;
        }


        @Override
        public void startTransaction() {
            // The channel map callback is ignored; only programs are passed on.
            obtainer.getPrograms(getChannel(), getStartTime(), getDuration(), new EpgObtainer.EpgObtainerListener() {
                @Override
                public void onChannelMapAvailable(SortedSet<EpgChannel> channelsColl) {

                }

                @Override
                public void onProgramsAvailable(final EpgChannel channel, final SortedSet<EpgProgram> programs) {
                    handleDataAvailable(programs);
                }
            });
        }


    }

    private static class MergedAsyncFetcherTransaction extends GridDataFetcherTransaction implements GridDataFetcherTransaction.DataFetcherMonitor {
        private final EpgObtainer obtainer;
        private final EpgChannel requestChanel;
        private final GridDataFetcherTransaction toMergeWith;
        private Date requestStartTime;
        private long requestDuration;
        private SortedSet<EpgProgram> toMergeDataCache = null;
        private SortedSet<EpgProgram> newDataCache = null;

        public MergedAsyncFetcherTransaction(EpgObtainer obtainer, Date startTime, long length, EpgChannel channel, GridDataFetcherTransaction toMergeWith) {
            // The span starts at the earlier of the two start times and uses the neighbour's
            // channel; its duration is set at the end as the neighbour's duration plus the missing
            // range.
            super(new Date(Math.min(startTime.getTime(), toMergeWith.getStartTime().getTime())), 0, toMergeWith.getChannel(), CHANNEL_FETCH_SIZE);

            this.obtainer = obtainer;
            this.requestChanel = channel;
            this.toMergeWith = toMergeWith;
            // Example: neighbour 10:00 for 2 h, request 11:00 for 2 h; the fetch starts at 12:00
            // for max(1 h, 3 h) = 3 h, and the span is 10:00 for 5 h.
            if (startTime.getTime() >= toMergeWith.getStartTime().getTime()) {
                requestStartTime = new Date(toMergeWith.getStartTime().getTime() + toMergeWith.getDuration());
                requestDuration = Math.max((startTime.getTime() + length) - requestStartTime.getTime(), MIN_REQUEST_SIZE);
            } else {
                // Example: neighbour at 10:00, request at 9:00; the 1 h gap is under 3 h, so it
                // grows to 4 h and the fetch runs 6:00 to 10:00, ending where the neighbour
                // starts.
                requestStartTime = startTime;
                requestDuration = toMergeWith.getStartTime().getTime() - startTime.getTime();
                if(requestDuration<MIN_REQUEST_SIZE) {
                    requestDuration=requestDuration+MIN_REQUEST_SIZE;
                    requestStartTime = new Date(toMergeWith.getStartTime().getTime() - requestDuration);
                }
                changeStartTime(requestStartTime);

            }
            changeDuration(toMergeWith.getDuration() + requestDuration);

        }


        @Override
        public void startTransaction() {
            // Registering as the neighbour's monitor routes its data into onDataAvailable; a
            // neighbour already completed is told to notify right away.
            toMergeWith.addMonitor(this, toMergeWith.getStartTime(), requestChanel);

            if (toMergeWith.isCompleted()) {
                toMergeWith.notifyMonitors(true);
            }

            obtainer.getPrograms(getChannel(), requestStartTime, requestDuration, new EpgObtainer.EpgObtainerListener() {
                @Override
                public void onChannelMapAvailable(SortedSet<EpgChannel> channelsColl) {

                }

                @Override
                public void onProgramsAvailable(final EpgChannel channel, final SortedSet<EpgProgram> programs) {
                    // Whichever half arrives second triggers the merge; arriving first, the new
                    // programs are only stored.
                    newDataCache = programs;
                    if (newDataCache != null && toMergeDataCache != null) {
                        mergeAndNotify();
                    }
                }
            });
        }

        /**
         * Adds the new programs into the neighbour's own cached set, copies that set into a new
         * TreeSet, and delivers the copy as this transaction's data.
         */
        private void mergeAndNotify() {
            if (newDataCache != null && toMergeWith != null) {

                if (toMergeDataCache != null && toMergeWith.cachedData != null) {
                    toMergeWith.cachedData.addAll(newDataCache);
                    SortedSet<EpgProgram> newCache = new TreeSet<>(toMergeWith.cachedData);
                    newCache.addAll(newDataCache);
                    handleDataAvailable(newCache);
                }
            } else {
                handleDataAvailable(null);
            }
        }

        @Override
        public void onDataAvailable(GridDataFetcherTransaction transaction, EpgChannel channel, List<EpgProgram> content) {
            toMergeDataCache = toMergeWith.cachedData;
            if (newDataCache != null) {
                mergeAndNotify();
            } else {
                handlePartialDataAvailable(toMergeDataCache);
            }
        }

    }
}

/*
 * Tracks one request for a channel's programs over a time window, given as a start time and a
 * duration in milliseconds. A subclass implements startTransaction and reports results through
 * handlePartialDataAvailable or handleDataAvailable. Both store the sorted program set and push a
 * list copy of it to every registered monitor. Callers use containsData and getOverlappingDuration
 * to decide whether an existing transaction already covers, or partly covers, a requested window.
 * Monitors stay registered after partial results and are cleared once the final result arrives.
 */
package com.evtato.lucasoiltv.android.common.grid;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgProgram;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

public abstract class GridDataFetcherTransaction {
    /**
     * Keyed by monitor, so adding the same monitor again replaces its entry instead of notifying
     * it twice.
     */
    private Map<DataFetcherMonitor, MonitorEntry> monitors = new HashMap<>();
    private boolean isCompleted;
    protected SortedSet<EpgProgram> cachedData;
    private Date startTime;
    private long duration;
    private final EpgChannel channel;

    public interface DataFetcherMonitor {
        void onDataAvailable(GridDataFetcherTransaction transaction, EpgChannel channel, List<EpgProgram> content);
    }

    private static class MonitorEntry {
        EpgChannel channel;
        Date startTime;
        long duration;

        private MonitorEntry(EpgChannel channel, Date startTime, long duration) {
            this.channel = channel;
            this.startTime = startTime;
            this.duration = duration;
        }
    }

    public abstract void startTransaction();

    /**
     * True only when the channel matches and the requested window lies wholly inside this
     * transaction's window; e.g. an own window of 10:00 for 2h covers 10:30 for 1h but not 11:30
     * for 1h.
     */
    public boolean containsData(EpgChannel channel, Date startTime, long duration) {
        return containsChannel(channel) && startTime.getTime() >= this.getStartTime().getTime() &&
                startTime.getTime() + duration <= this.getStartTime().getTime() + this.getDuration();
    }

    public boolean containsChannel(EpgChannel channel) {
        return channel.equals(this.channel);
    }

    public GridDataFetcherTransaction(Date startTime, long duration, EpgChannel channel, int channelCount) {
        this.startTime = startTime;
        this.duration = duration;
        this.channel = channel;
    }

    public void addMonitor(DataFetcherMonitor monitor, Date startTime, EpgChannel channel) {
        this.monitors.put(monitor, new MonitorEntry(channel, startTime, duration));
    }

    public void removeMonitor(DataFetcherMonitor monitor) {
        this.monitors.remove(monitor);
    }

    public Date getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public EpgChannel getChannel() {
        return channel;
    }

    public void changeDuration(long duration) {
        this.duration = duration;
    }

    public void changeStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Measures how much of a request that hangs off one end of this window falls inside it. A
     * request starting inside and ending past the end yields own end minus request start; e.g. own
     * 10:00–12:00 and request 11:00–13:00 give one hour. A request starting before and ending
     * inside yields request end minus own start. Full containment, a request spanning both ends,
     * and another channel all give 0.
     */
    public long getOverlappingDuration(EpgChannel channel, Date startTime, long duration) {
        long retVal = 0;
        if (!containsChannel(channel)) {
            return retVal;
        }
        if (startTime.getTime() >= this.getStartTime().getTime() &&
                startTime.getTime() + duration > this.getStartTime().getTime() + this.getDuration()) {
            retVal = (this.getStartTime().getTime() + this.getDuration()) - startTime.getTime();
        } else if (startTime.getTime() < this.getStartTime().getTime() &&
                startTime.getTime() + duration <= this.getStartTime().getTime() + this.getDuration()) {
            retVal = (startTime.getTime() + duration) - this.getStartTime().getTime();
        }
        return retVal;
    }

    /**
     * Final result: marks the transaction completed, notifies monitors, then drops them so later
     * results do not reach them.
     */
    protected void handleDataAvailable(SortedSet<EpgProgram> programs) {
        cachedData = programs;
        isCompleted = true;
        notifyMonitors(true);
    }

    /**
     * Intermediate result: monitors are notified but kept, so they also receive the final set
     * later; isCompleted is left unchanged.
     */
    protected void handlePartialDataAvailable(SortedSet<EpgProgram> programs) {
        cachedData = programs;
        notifyMonitors(false);
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * Every monitor gets the same ArrayList copy of cachedData, in the set's sorted order, along
     * with the channel it registered with. A monitor that mutates the list, as the row adaptor
     * does with removeAll, changes what later monitors in the same loop receive. cachedData must
     * already be set, since copying a null collection throws.
     */
    public void notifyMonitors(boolean removeMonitors) {
        List<EpgProgram> list = new ArrayList<>(cachedData);
        for (Map.Entry<DataFetcherMonitor, MonitorEntry> entry : monitors.entrySet()) {
            entry.getKey().onDataAvailable(this, entry.getValue().channel, list);
        }
        if (removeMonitors) {
            monitors.clear();
        }
    }
}

/*
 * Runnable that calls onProgressTick on every registered monitor each time it runs. Grid cells
 * register while selected, so each run refreshes their elapsed-time overlays. Monitors are held in
 * a HashSet, so duplicates are ignored and call order is unspecified.
 */
package com.evtato.lucasoiltv.android.common.grid;

import java.util.HashSet;
import java.util.Set;

public class GridProgressChecker implements Runnable {

    public interface GridProgressCheckerMonitor {
        void onProgressTick(GridProgressChecker checker);
    }

    private boolean isCancelled = false;

    private Set<GridProgressCheckerMonitor> monitors = new HashSet<GridProgressCheckerMonitor>();

    public GridProgressChecker() {
    }

    public void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    public void addMonitor(GridProgressCheckerMonitor monitor){
        monitors.add(monitor);
    }

    public void removeMonitor(GridProgressCheckerMonitor monitor){
        monitors.remove(monitor);
    }

    @Override
    public void run() {
        for(GridProgressCheckerMonitor monitor : monitors){
            monitor.onProgressTick(this);
        }
    }
}

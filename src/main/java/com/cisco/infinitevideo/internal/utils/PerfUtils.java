/*
 * Measures the wall-clock milliseconds elapsed since the object was made and logs them as verbose
 * lines through a LogUtils.
 */
package com.cisco.infinitevideo.internal.utils;

/**
 * Simple performance measurements 
 * of the time elapsed since creation
 *
 */
public class PerfUtils {
    private long t0;
    
    public PerfUtils() {
        t0 = System.currentTimeMillis();
    }

    public void check(LogUtils log, String step) {
        long delta = delta();
        log.v(String.format("****perf**** %d ms on: %s", delta, step));
    }
    
    /**
     * Not reset by calls, so each result counts from construction.
     */
    public long delta() {
        long delta = System.currentTimeMillis()-t0;
        return delta;
    }

}

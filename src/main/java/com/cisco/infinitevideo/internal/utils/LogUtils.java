/*
 * Writes verbose log lines under one tag, and only while the enabled flag, set at construction or
 * later, is true.
 */
package com.cisco.infinitevideo.internal.utils;

import android.util.Log;

/**
 * Log utilities that can be switched on and off
 *
 */
public class LogUtils {
    private String mTag;
    private boolean mEnabled = true;
    
    public LogUtils(String tag, boolean enabled) {
        mTag = tag;
        mEnabled = enabled;
    }
    
    /**
     * Drops the message while disabled.
     */
    public void v(String msg) {
        if (mEnabled) {
            Log.v(mTag, msg);
        }
    }
    
    public void setEnabled(boolean b) {
        mEnabled = b;
    }
    
}

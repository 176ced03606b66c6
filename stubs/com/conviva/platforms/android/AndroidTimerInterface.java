// Stand-in for Conviva 2.x SDK com.conviva.platforms.android.AndroidTimerInterface (not served by any registry).
package com.conviva.platforms.android;

import android.os.Handler;
import android.os.Looper;

import com.conviva.api.system.ICancelTimer;
import com.conviva.api.system.ITimerInterface;

public class AndroidTimerInterface implements ITimerInterface {

    @Override
    public ICancelTimer createTimer(final Runnable timerAction, final int intervalMs, String actionName) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable repeat = new Runnable() {
            @Override
            public void run() {
                timerAction.run();
                handler.postDelayed(this, intervalMs);
            }
        };
        handler.postDelayed(repeat, intervalMs);
        return new ICancelTimer() {
            @Override
            public void cancel() {
                handler.removeCallbacks(repeat);
            }
        };
    }
}

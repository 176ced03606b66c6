package com.cisco.infinitevideo.commonlib.players.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.Device;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Loads the channel from the OMS stand-in (Device's), as the splash does, and runs the app's clock, for the
 * tests of ads and analytics.
 */
public class StandInChannel {
    /**
     * Both fields are set by the callback and read through runUntil's condition.
     */
    private boolean mDone;
    private OmsObj mResult;

    /**
     * Loads the channel from the stand-in
     */
    public static void load() throws Exception {
        Device.getServer();
        AppConsts.onCreate(RuntimeEnvironment.getApplication());
        StandInChannel loader = new StandInChannel();
        Channel.initInstance(RuntimeEnvironment.getApplication(), AppConsts.CHANNEL_CODE, (result, fatal) -> {
            loader.mResult = result;
            loader.mDone = true;
        });
        // Allows up to 30 seconds for the channel to answer.
        assertTrue("no answer", runUntil(() -> loader.mDone, 30));
        assertTrue(OmsObj.isApiSuccess(loader.mResult));
    }

    /**
     * Runs the app's clock a second at a time until the condition holds: for at most the given seconds of
     * its clock, and no less of real time (the work behind the condition runs on threads of its own)
     */
    public static boolean runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        // 1000L keeps the product in long arithmetic.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The loop goes on until the condition holds, or until both limits have passed: at least
        // seconds rounds, and the real deadline. Each round sleeps 100 ms and advances the clock 1
        // second. With seconds = 30, that is about 300 rounds, so about 300 seconds of clock
        // before giving up.
        for (int i = 0; !condition.getAsBoolean() && (i < seconds || System.currentTimeMillis() < end); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Returns the condition's last reading, which is false when time ran out.
        return condition.getAsBoolean();
    }
}

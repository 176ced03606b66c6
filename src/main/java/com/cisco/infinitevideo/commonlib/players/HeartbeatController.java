/*
 * Posts playback heartbeats for one clip from a Timer that ticks every second. Each tick adds
 * TICK_UNIT to a millisecond counter, and a play beat with the player position in seconds is
 * posted once the counter reaches the configured heartbeat rate. Pause and stop beats bypass the
 * counter. A failed post goes to the callback as an error, and a reply that is not an API success
 * blocks every later beat.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.util.Log;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;

import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends periodic playback heartbeats for the current video
 */
class HeartbeatController {
    private final static String TAG = HeartbeatController.class.getName();
    /**
     * Tick period in milliseconds and the step added to counter per tick, so the heartbeat rate is
     * compared in the same unit.
     */
    private final static int TICK_UNIT = 1000;

    private int counter = 0;
    private boolean paused = false;
    /**
     * Set when a reply is not an API success and never cleared, so this controller sends nothing
     * afterwards.
     */
    private boolean revoked = false;
    private Timer timer;
    private IPlayerFactory.IPlayer player;
    private IPlayerFactory.PlayerCallback callback;
    private MovieClip theVideo;

    public void startTickle(IPlayerFactory.IPlayer player, IPlayerFactory.PlayerCallback callback, MovieClip bestUrl) {
        // Cancelling the earlier timer leaves one tick stream per controller; counter is kept, so
        // a restart carries over the time already counted.
        if (null != timer) {
            timer.cancel();
        }
        this.player = player;
        this.callback = callback;
        theVideo = bestUrl;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendBeat(MovieClip.eHeartbeatType.play);
            }
        }, 0, TICK_UNIT);
    }

    public void exit() {
        if (null != timer) {
            timer.cancel();
            // paused is cleared first because sendBeat drops every beat while paused, which would
            // swallow this stop beat.
            paused = false;
            sendBeat(MovieClip.eHeartbeatType.stop);
        }
        timer = null;
    }

    public void pause(boolean status) {
        if (status == true) {
            // Sent before paused becomes true, since sendBeat returns early once paused is set.
            sendBeat(MovieClip.eHeartbeatType.pause);
        }
        paused = status;
    }

    private void sendBeat(MovieClip.eHeartbeatType heartbeatType) {
        if (paused) {
            return;
        }
        if (AppConsts.getHeartbeatRate() == 0) {
            return;
        }
        if (revoked) {
            return;
        }
        // With a rate of 5000, each tick adds 1000, so the sixth tick finds 5000, posts and
        // resets, giving a play beat about every 6 s; pause and stop beats post at once and also
        // reset the counter.
        if ((heartbeatType != MovieClip.eHeartbeatType.play) || (AppConsts.getHeartbeatRate() == 0) || (counter >= AppConsts.getHeartbeatRate())) {
            Log.d(TAG, "Heartbeat: sent heartbeat");
            if (null != player) {
                theVideo.postHeartbeat(heartbeatType, (player.getCurrentPosition() / 1000), new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj obj, Exception fatal) {
                        if (fatal == null) {
                            if (!OmsObj.isApiSuccess(obj)) {
                                revoked = true;
                                Log.d(TAG, "heartbeat playing revoked");
                                callback.onError(-70000, 5, null);
                            }
                        } else if (fatal instanceof UnknownHostException) {
                            callback.onError(-70000, 8, null);
                        } else {
                            callback.onError(-70000, 0, fatal.getMessage());
                        }
                    }
                });
            }
            counter = 0;//reset counter
        } else {
            counter = counter + TICK_UNIT;
        }
    }
}

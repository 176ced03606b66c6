package com.cisco.infinitevideo.commonlib.players.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.cisco.infinitevideo.commonlib.players.Playlist;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.oms.OmsServer;
import com.evtato.lucasoiltv.android.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays a video of the OMS stand-in with the MediaPlayerManager in a player view, as the player screens do,
 * on the device's decoders (Device),
 * and runs the app's clock, for the tests of the ad engines.
 */
public class AdsPlayback {
    private static OmsServer sServer;

    public final MediaPlayerManager manager = new MediaPlayerManager(false, false);
    public View root;
    private OmsObj mResult;
    private boolean mDone;

    public static OmsServer getServer() throws Exception {
        if (sServer == null) {
            sServer = OmsServer.start(0);
        }
        System.setProperty("oms.server", sServer.getBaseUrl());
        return sServer;
    }

    /**
     * Loads the channel from the stand-in, as the splash does
     */
    public void loadChannel() throws Exception {
        getServer();
        AppConsts.onCreate(RuntimeEnvironment.getApplication());
        Channel.initInstance(RuntimeEnvironment.getApplication(), AppConsts.CHANNEL_CODE, this::done);
        assertTrue(OmsObj.isApiSuccess(await()));
    }

    /**
     * Loads the channel, the video and its streams answer, then plays the video from its start
     */
    public MovieClip play(int videoId) throws Exception {
        loadChannel();
        Channel.getInstance().findMovie(videoId, this::done);
        MovieClip clip = (MovieClip) await();
        clip.loadStreamUrl(this::done);
        assertTrue(OmsObj.isApiSuccess(await()));

        Device.addDecoders();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.player_view);
        root = activity.findViewById(android.R.id.content);
        manager.play(root, new Playlist(clip, false), 0, MovieClip.URL_PREFERENCE.RES_1080p, IPlayerFactory.ePlayerType.eNative, null, false);
        return clip;
    }

    /**
     * Runs the app's clock a second at a time until the condition holds, for at most the given seconds
     */
    public static boolean runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return condition.getAsBoolean();
    }

    /**
     * @return whether the stand-in has recorded the analytics event for the video (the server is the played video's)
     */
    public static boolean hasTrackEvent(String act, int videoId) {
        for (Map<String, String> event : sServer.getTrackEvents()) {
            if (act.equals(event.get("act")) && String.valueOf(videoId).equals(event.get("video_id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the tracking pixels the stand-in has served (the server is the played video's)
     */
    public static List<String> getPixelHits() {
        return sServer.getPixelHits();
    }

    private void done(OmsObj result, Exception fatal) {
        mResult = result;
        mDone = true;
    }

    private OmsObj await() throws InterruptedException {
        for (int i = 0; i < 1000 && !mDone; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", mDone);
        mDone = false;
        return mResult;
    }
}

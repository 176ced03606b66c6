package com.evtato.lucasoiltv.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.tv.details.AbstractTvDetailsFragment;
import com.evtato.lucasoiltv.android.tv.player.MediaControllerTV;
import com.evtato.lucasoiltv.android.tv.player.TVVideoProxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Plays the system's part in the jobs the platform starts: it runs a service the app, an alarm or a
 * broadcast receiver asked for, and waits for what the job does in the background.
 */
public final class Platform {

    /**
     * Only static helpers; never instantiated.
     */
    private Platform() {
    }

    /**
     * Starts the service of the given class the app asked for last, with the intent it was asked with,
     * and lets it handle that intent.
     */
    public static void runStartedService(Class<? extends IntentService> service) {
        // Each call takes the next intent off Robolectric's started-service queue, so intents for
        // other service classes met first are consumed and dropped.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    /**
     * Runs the main looper until the condition holds (30 seconds at most).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 1500 rounds of about 20 ms give the 30 seconds. idle() runs the main-thread tasks that
        // are due, and the sleep gives background threads time to post more.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked again so that a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * @return the clip whose details the TV home screen shows, or null
     */
    public static MovieClip getDetailsClip(Activity activity) {
        Fragment shown = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
        // Only a details fragment in the primary holder counts. Any other fragment, or none, gives
        // null.
        return shown instanceof AbstractTvDetailsFragment ? (MovieClip) shown.getArguments().getParcelable("clip") : null;
    }

    /**
     * @return the clip the TV home screen's player plays, or null
     */
    public static MovieClip getPlayingClip(Activity activity) {
        TVVideoProxy player = ((AbstractTVActivity) activity).getVideoProxy();
        // A clip that is loaded but paused or stopped counts as none.
        return player.getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.PLAYING ? player.getCurrentPlaybackClip() : null;
    }
}

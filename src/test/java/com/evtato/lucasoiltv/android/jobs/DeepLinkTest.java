/*
 * Checks two Fire TV launcher deep links: a video-id link starts playback, and a source-id link
 * opens the details screen. launch rebuilds the intent the launcher would send from the
 * capabilities broadcast the app made at start, so each link enters through the app's own declared
 * entry point. HOME is pressed first so each link arrives from outside the app.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class DeepLinkTest {

    @Test
    public void theFireTvLauncherPlaysByVideoIdAndOpensDetailsBySourceId() throws Exception {
        Device device = Device.start("firetv");

        device.press("HOME");
        launch("9aj8e8z9://video_id/107");
        device.settle();
        assertEquals(107, Platform.getPlayingClip(device.getActivity()).getId());

        device.press("HOME");
        launch("9AJ8E8Z9://source_id/LOT-200");
        device.settle();
        assertEquals(200, Platform.getDetailsClip(device.getActivity()).getId());
    }

    /** The launcher starts the intent the app's capabilities broadcast named, with a video of its catalogue */
    private static void launch(String video) {
        Application app = RuntimeEnvironment.getApplication();
        Intent capabilities = null;
        // The loop keeps the last matching broadcast, so a later one overrides an earlier one; if
        // none was sent, capabilities stays null and the next line throws.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.amazon.device.CAPABILITIES".equals(broadcast.getAction())) {
                capabilities = broadcast;
            }
        }
        // The play extras are used when the broadcast has them, otherwise the sign-in extras with
        // the same key pattern; for example, kind PLAY reads
        // amazon.intent.extra.PLAY_INTENT_CLASS.
        String kind = capabilities.hasExtra("amazon.intent.extra.PLAY_INTENT_ACTION") ? "PLAY" : "SIGNIN";
        // A broadcast without the flags extra gives 0, which adds no flags.
        app.startActivity(new Intent(capabilities.getStringExtra("amazon.intent.extra." + kind + "_INTENT_ACTION"), Uri.parse(video))
                .setClassName(capabilities.getStringExtra("amazon.intent.extra." + kind + "_INTENT_PACKAGE"),
                        capabilities.getStringExtra("amazon.intent.extra." + kind + "_INTENT_CLASS"))
                .addFlags(capabilities.getIntExtra("amazon.intent.extra." + kind + "_INTENT_FLAGS", 0)));
    }
}

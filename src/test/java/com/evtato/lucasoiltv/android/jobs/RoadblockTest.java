/*
 * Plays video 105 on the TV through App.startVideo. The server options ask for a profile before
 * purchase. With them, a user without the video's subscription gets TVRoadBlockActivity, whose
 * Subscribe leads to the terms and, once accepted, to profile creation. A subscriber who signs in
 * first reaches playback of clip 105 instead. call turns a Channel request that takes a listener
 * into a blocking call, and other tests reuse it.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.oms.OmsServer;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;
import com.evtato.lucasoiltv.android.tv.TVRoadBlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.function.Consumer;

/** Playing a video on an Android TV: the roadblock for a user without its SKU, playback for a subscriber. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class RoadblockTest {

    /** @return the server's answer to a request of the app's Channel */
    static OmsObj call(Consumer<Channel.OnRemoteResultListener> request) throws Exception {
        // Slot 0 holds the answer, which may be null. Slot 1 is set non-null only to mark that the
        // listener ran, so a null answer can be told apart from no answer yet.
        final OmsObj[] result = {null, null};
        request.accept((obj, fatal) -> {
            result[0] = obj;
            result[1] = Channel.getInstance(); // answered
        });
        // Waits until the listener has run, then the answer is read from slot 0.
        Platform.await(() -> result[1] != null);
        return result[0];
    }

    /** opens video 105 (monthly SKU) through the app's player router, as a card or a deep link does */
    static void play(Device device) throws Exception {
        // The answer of findMovie for an id is cast to MovieClip before it is passed to the
        // player.
        MovieClip clip = (MovieClip) call(l -> Channel.getInstance().findMovie(105, l));
        App.startVideo(device.getActivity(), clip, false, false);
        device.settle();
    }

    @Test
    public void notEntitledGetsTheRoadblockItsSkuTermsAndProfileStep() throws Exception {
        OmsServer server = Device.getServer();
        // These options are set before Device.start so the app sees them from the start. The
        // profile image URL is built on the test server's own base URL.
        server.setShowOption("inapp_create_profile_before_purchase", 1);
        server.setShowOption("inapp_request_user_create_profile", 1);
        server.setShowOption("profile_creation_image_url", server.getBaseUrl() + "/images/profile.png");
        Device device = Device.start("tv");
        play(device);
        assertTrue(device.getActivity() instanceof TVRoadBlockActivity);
        String screen = device.getText();
        // "1 of 1" means one subscription package is offered, with Subscribe focused.
        assertTrue(screen, screen.contains("Subscription Package 1 of 1\n> Subscribe\n  Log In\n"));

        // The first press opens the terms with Accept focused, and the second press accepts them.
        device.press("DPAD_CENTER");
        screen = device.getText();
        assertTrue(screen, screen.contains("Terms of Service\n> Accept\n  Decline\n  By using this service"));

        device.press("DPAD_CENTER");
        assertTrue(device.getText(), device.getText().contains("Create Profile"));
    }

    @Test
    public void subscriberPlaysWithoutRoadblock() throws Exception {
        Device device = Device.start("tv");
        // isApiSuccess checks the server's answer to the sign-in, so play starts already signed in
        // as the subscriber.
        assertTrue(OmsObj.isApiSuccess(call(l -> Channel.getInstance().logIn("subscriber@example.com", "password2", l))));
        play(device);
        // getPlayingClip shows that the player opened with clip 105, not the roadblock.
        assertEquals(105, Platform.getPlayingClip(device.getActivity()).getId());
    }
}

/*
 * Starts the app as a phone against the local OMS server and checks the mobile home. It expects
 * the spotlight widget, one carousel per category and the drawer's entries. It then signs a
 * catalogue viewer in, posts a 10-minute position for video 108 and restarts the app, after which
 * a Continue Watching row must lead the home. Finally the server fails the in-progress request and
 * the home must still show its carousels without that row. Server state such as sessions and
 * positions outlives each App.restartApp, which is why the restarts see the posted position.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.mobile.MobileContentActivity;
import com.evtato.lucasoiltv.android.mobile.widgets.content.spotlight.MobileSpotlightWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MobileHomeTest {

    @Test
    public void homeHasTheCategoriesInTheDrawerTheSpotlightsCarouselsAndTheViewersVideosInProgress() throws Exception {
        Device phone = Device.start("phone");
        assertTrue(phone.getActivity() instanceof MobileContentActivity);
        assertEquals("Home", phone.getActivity().getTitle());
        // the spotlights, then a carousel per category
        assertNotNull(Phone.find(phone.getActivity().getWindow().getDecorView(), MobileSpotlightWidget.class));
        String home = phone.getText();
        assertTrue(home, home.contains("  Featured\n  Pro Pulling Highlights\n  Dirt Late Models: Round 3\n  Off Road Racing\n"));
        assertFalse(home, home.contains("Continue Watching"));

        Phone.openDrawer(phone);
        String drawer = phone.getText();
        assertTrue(drawer, drawer.contains("  Featured\n  Off Road Racing\n  Shows\n  Live\n  Settings\n  Account\n  My List\n"));

        // a viewer who stopped Desert Sprint after 10 minutes
        final OmsObj[] found = new OmsObj[1];
        // The found array carries the clip out of the nested sign-in and lookup callbacks. Its
        // element is read only after settle has let those callbacks run.
        Channel.getInstance().logIn("viewer@example.com", "password1", (obj, fatal) -> Channel.getInstance().findMovie(108, (clip, e) -> found[0] = clip));
        phone.settle();
        ((MovieClip) found[0]).postLastPosition(600);
        phone.settle();
        // The restart goes back through the splash screen with a cleared task, so the home is
        // built again from fresh server answers.
        App.restartApp();
        phone.settle();
        home = phone.getText();
        assertTrue(home, home.contains("  Continue Watching\n  Desert Sprint\n"));
        assertTrue(home, home.contains("  Featured\n"));

        // the viewer's videos in progress can't be had: the home shows its carousels all the same
        Device.getServer().setFailingPath("videos/in_progress.json");
        App.restartApp();
        phone.settle();
        home = phone.getText();
        assertTrue(home, home.contains("  Featured\n  Pro Pulling Highlights\n") && !home.contains("Continue Watching"));
    }
}

/*
 * Checks that the TV home gains a Continue Watching row once a signed-in viewer has a saved
 * position on a video. The home is read before and after. Sign-in, posting the position and
 * loading the cache go through the API, and each is followed by a settle so its callback has run
 * before the next step.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.tv.content.TvContinueWatchingCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class ContinueWatchingTest {

    /**
     * Set by the sign-in callback and read after the settle; it stays null if the callback has not
     * run, which fails the success check.
     */
    private OmsObj mResult;

    @Test
    public void theHomeCarouselHasARowOfTheVideosTheViewerStarted() throws Exception {
        // the home category's rows: a carousel
        Device.getServer().setSubCategories(10, 11, 12);
        Device device = Device.start("tv");
        String screen = device.getText();
        assertTrue(screen, screen.contains("Pro 4 Unlimited") && screen.contains("Paddock Stories") && !screen.contains("Continue Watching"));

        // the viewer signs in and watches 5 minutes of a video, as the account and player screens do
        Channel.getInstance().logIn("viewer@example.com", "password1", (obj, fatal) -> mResult = obj);
        device.settle();
        assertTrue(OmsObj.isApiSuccess(mResult));
        Channel.getInstance().findMovie(109, (obj, fatal) -> ((MovieClip) obj).postLastPosition(300));
        device.settle();
        // The row is loaded after the position post has settled, so the load can see video 109 at
        // 300 s.
        TvContinueWatchingCache.getInstance().load();
        device.settle();

        // back to the home through the menu
        device.press("MENU");
        screen = device.getText();
        // The order checks use indexOf on the screen text: the row must come before Side by Side
        // Showdown, which must come before the last Off Road Racing. A missing title gives -1,
        // which fails its comparison.
        int row = screen.indexOf("Continue Watching");
        assertTrue(screen, row >= 0 && row < screen.indexOf("Side by Side Showdown")
                && screen.indexOf("Side by Side Showdown") < screen.lastIndexOf("Off Road Racing"));
    }
}

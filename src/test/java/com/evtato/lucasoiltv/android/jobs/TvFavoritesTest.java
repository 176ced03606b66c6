package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** The menu's My List: the viewer's favourites and the videos they started, or a way to log in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class TvFavoritesTest {

    /** starts the app on a TV; the viewer signs in, as the account screen does */
    private static Device signedIn() throws Exception {
        // Signs in through the SDK instead of through the screens. The wait has no bound, so a
        // call that never answers hangs the test.
        Device device = Device.start("tv");
        OmsObj[] result = {null};
        Channel.getInstance().logIn("viewer@example.com", "password1", (obj, fatal) -> result[0] = obj);
        Platform.await(() -> result[0] != null);
        assertTrue(OmsObj.isApiSuccess(result[0]));
        return device;
    }

    /** moves along the menu to the entry */
    static void menu(Device device, String entry) throws Exception {
        // the menu takes the focus (again, if the content takes it back)
        for (int i = 0; i < 12 && !device.getText().contains("> " + entry + "\n"); i++) {
            // With the menu focused, RIGHT steps to the next entry; otherwise MENU gives it the
            // focus. An entry four steps along takes one MENU and four RIGHTs, well within 12.
            device.press(((TVContentActivity) device.getActivity()).getMenu().hasFocus() ? "DPAD_RIGHT" : "MENU");
        }
        // Fails with the screen text if 12 presses did not reach the entry.
        assertTrue(device.getText(), device.getText().contains("> " + entry + "\n"));
    }

    @Test
    public void signedOutMyListAsksToLogIn() throws Exception {
        Device device = Device.start("tv");
        menu(device, "My List");
        device.press("DPAD_DOWN");
        // An exact match on the whole screen, not just a contains check.
        assertEquals("  Log in to see your My List.\n> Log In\n", device.getText());
    }

    @Test
    public void aVideoAddedFromItsDetailsIsListedUntilRemoved() throws Exception {
        Device device = signedIn();
        // Inside the Garage, found by the menu's search
        menu(device, "Search");
        // DOWN enters the search field. After typing, DOWN reaches the first result, CENTER opens
        // its details, and DOWN moves to the list button.
        device.press("DPAD_DOWN");
        device.type("garage");
        device.press("DPAD_DOWN");
        device.press("DPAD_CENTER");
        device.press("DPAD_DOWN");
        // The focused button is the last line of the screen text.
        assertTrue(device.getText(), device.getText().endsWith("> Add to My List\n"));
        device.press("DPAD_CENTER");
        assertEquals("Added to My List", ShadowToast.getTextOfLatestToast());
        // The same button now toggles back.
        assertTrue(device.getText(), device.getText().endsWith("> Remove from My List\n"));

        menu(device, "My List");
        String screen = device.getText();
        // The menu's entries come first, then the single card in the list.
        assertTrue(screen, screen.endsWith("> My List\n  TV Guide\n  My List\n  Continue Watching\n  Inside the Garage\n"));

        // from the list's card to its details, where it is removed, and back
        device.press("DPAD_DOWN");
        device.press("DPAD_DOWN");
        device.press("DPAD_CENTER");
        device.press("DPAD_DOWN");
        device.press("DPAD_CENTER");
        assertEquals("Removed from My List", ShadowToast.getTextOfLatestToast());
        device.press("BACK");
        // Back on the now empty list, which shows its empty message.
        assertTrue(device.getText(), device.getText().endsWith("  Add videos to My List to find them here.\n"));
    }

    @Test
    public void aVideoPlayedIntoIsListedUnderContinueWatching() throws Exception {
        Device device = signedIn();
        // 5 minutes of a video watched, as the player posts them
        TvDetailsTest.find(109).postLastPosition(300);
        device.settle();

        menu(device, "My List");
        device.press("DPAD_DOWN");
        device.press("DPAD_RIGHT");
        // RIGHT moves from the My List tab to the Continue Watching tab, whose single card is the
        // clip given the position.
        assertEquals("  My List\n> Continue Watching\n  Side by Side Showdown\n", device.getText());
    }
}

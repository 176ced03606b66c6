/*
 * Adds a video to favourites from its legacy details screen while signed in. It then checks the
 * video in the drawer's My List and in the favourites activity. The sign-in is awaited before any
 * press, so the favourite is made as a signed-in viewer.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;
import com.evtato.lucasoiltv.android.legacy.favorite.FavoriteActivity;
import com.evtato.lucasoiltv.android.legacy.favorite.FragmentBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class LegacyFavouritesTest {

    @Test
    public void aVideoAddedFromItsDetailsIsInMyList() throws Exception {
        Device.getServer().setShowOption("use_native_ui_screens", 0);
        Device device = Device.start("tv");
        // A one-slot array lets the lambda store the result, since a local captured by a lambda
        // must be effectively final.
        OmsObj[] signedIn = new OmsObj[1];
        Channel.getInstance().logIn("viewer@example.com", "password1", (obj, fatal) -> signedIn[0] = obj);
        // The wait ends only on a stored successful result; a failed sign-in keeps it waiting.
        Platform.await(() -> OmsObj.isApiSuccess(signedIn[0]));

        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER"); // the details of Pro Pulling Highlights
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER"); // its favourite button
        device.press("BACK");
        device.press("DPAD_LEFT"); // the drawer
        // Six steps down from the top of the drawer reach My List.
        for (int i = 0; i < 6; i++) {
            device.press("DPAD_DOWN"); // My List
        }
        // My List holds just the video added
        assertTrue(device.getText(), device.getText().startsWith("> Pro Pulling Highlights\n  Featured\n"));

        // The favourites activity is opened directly, and the settle lets it start before its
        // class is checked.
        FragmentBase.launchFavorite(device.getActivity());
        device.settle();
        assertEquals(FavoriteActivity.class, device.getActivity().getClass());
        assertTrue(device.getText(), device.getText().contains("Pro Pulling Highlights\n"));
    }
}

package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Searching on a TV: the menu's Search entry, a query typed into its field, the stand-in's matches as cards. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class TvSearchTest {

    /** starts the app and goes from the menu's Search entry down into the search field */
    private static Device openSearch() throws Exception {
        Device device = Device.start("tv");
        TvFavoritesTest.menu(device, "Search");
        device.press("DPAD_DOWN");
        // The screen text is the failure message, so a focus that landed elsewhere shows what it
        // reached. An empty field shows as its id in brackets; the same text at the end proves the
        // field was emptied.
        assertTrue(device.getText(), device.getText().endsWith("> [tv_search_edittext]\n"));
        return device;
    }

    @Test
    public void aQueryShowsItsMatchesAsCardsAndOneOpensItsDetails() throws Exception {
        Device device = openSearch();
        // each letter searches: the answers to "r", "ra" and "rac" give way to the last query's
        device.type("race");
        // "> " marks the focused field with the query. Exactly one matching card follows, and any
        // stale match from an earlier letter would add a line.
        assertEquals("> race\n  Night Race at Crandon\n", device.getText());

        // Down moves from the field to the single card, and center opens it; that card must be
        // clip 110.
        device.press("DPAD_DOWN");
        device.press("DPAD_CENTER");
        assertEquals(110, Platform.getDetailsClip(device.getActivity()).getId());
    }

    @Test
    public void aQueryWithoutMatchSaysSoAndAnEmptyQueryClearsTheCards() throws Exception {
        Device device = openSearch();
        device.type("race");
        // from the cards back up to the field
        device.press("DPAD_DOWN");
        device.press("DPAD_UP");
        device.type("x");
        assertEquals("> racex\n  No search results found.\n", device.getText());

        // "racex" has five letters, so five deletes leave the field empty; fewer would leave a
        // query and its results on screen.
        for (int i = 0; i < 5; i++) {
            device.press("DEL");
        }
        assertEquals("> [tv_search_edittext]\n", device.getText());
    }
}

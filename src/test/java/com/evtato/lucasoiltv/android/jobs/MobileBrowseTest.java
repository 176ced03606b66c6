/*
 * Browses on a phone screen fixed at 360 by 800 dp. The test opens a category from the drawer and
 * checks its videos in order. It opens one video's details, with the other videos of the category
 * listed below, and follows one of those to its own details. Last, it opens a series under Shows
 * and checks its description, season label, season selector and numbered episodes.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtato.lucasoiltv.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h800dp")
public class MobileBrowseTest {

    @Test
    public void aCategoryAVideosDetailsWithRelatedVideosAndASeries() throws Exception {
        Device phone = Device.start("phone");

        Phone.drawer(phone, "Off Road Racing");
        assertEquals("Off Road Racing", phone.getActivity().getTitle());
        // The five videos of the category appear in this order, one per line.
        assertTrue(phone.getText(), phone.getText().contains("  Pro 4 Unlimited\n  Desert Sprint\n  Side by Side Showdown\n  Night Race at Crandon\n  Baja Protected Cut\n"));

        phone.tap("Desert Sprint");
        String details = phone.getText();
        // The details show the title, then rating and length on one line, then Play, then the
        // description.
        assertTrue(details, details.contains("  Desert Sprint\n  TV-G    35mins  \n  Play\n  A hundred miles of sand and rock.\n"));
        // the related videos: the others of its category
        assertTrue(details, details.contains("  Pro 4 Unlimited\n  Side by Side Showdown\n  Night Race at Crandon\n"));
        // Tapping a related video shows its details, so the activity title becomes that video's
        // name.
        phone.tap("Night Race at Crandon");
        assertEquals("Night Race at Crandon", phone.getActivity().getTitle());
        assertTrue(phone.getText().contains("  The classic under the lights.\n"));

        Phone.drawer(phone, "Shows");
        phone.tap("Paddock Stories");
        String series = phone.getText();
        // The description comes first, then the current season, the selector, and episodes
        // numbered from 1.
        assertTrue(series, series.contains("  The people behind the teams.\n  Season 1\n  Select Season\n  1. The Rookie\n  2. The Engine Builder\n"));
    }
}

/*
 * Checks search on the phone. The test opens search from the search menu item, types a query, and
 * checks the matching video with its length. It opens that video's details, then checks that Back
 * returns to the results with the query still in the field. A second Back reaches Home.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MobileSearchTest {

    @Test
    public void theSearchScreenFindsAVideoAndBackFromItsDetailsComesToTheResults() throws Exception {
        Device phone = Device.start("phone");
        phone.getActivity().findViewById(R.id.mobile_menu_search).performClick();
        phone.settle();
        assertTrue(phone.getText().contains("  What are you looking for?\n"));

        phone.type("pulling");
        String results = phone.getText();
        // "> " marks the query field as focused, and its one result follows directly below.
        assertTrue(results, results.contains("> pulling\n  Pro Pulling Highlights\n  22mins\n"));

        phone.tap("Pro Pulling Highlights");
        assertTrue(phone.getText(), phone.getText().contains("The best pulls of the season, with commentary.\n"));
        phone.press("BACK");
        // the field keeps the query
        assertTrue(phone.getText(), phone.getText().replace("> ", "  ").contains("  pulling\n  Pro Pulling Highlights\n  22mins\n"));
        phone.press("BACK");
        // The second Back leaves search for the home screen it was opened from.
        assertEquals("Home", phone.getActivity().getTitle());
    }
}

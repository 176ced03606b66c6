/*
 * Robolectric tests on a TV configuration that open the details screen of a clip by id and read
 * the rendered screen text. The call helper turns the SDK's callback-style requests into a
 * blocking call by polling a flag while idling the main looper. find builds on call to fetch a
 * MovieClip, and details starts the app, closes the menu and sends a details intent for that clip.
 * The two tests check a video's title block, actions and related-row size, and a series' titles.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.TvIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.function.Consumer;

/** Opening the details of a video and of a series on an Android TV, as a card of the home screen does. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class TvDetailsTest {

    /** a call to the backend through the app's SDK, answered */
    static OmsObj call(Consumer<Channel.OnRemoteResultListener> request) throws Exception {
        // One-element arrays let the listener lambda write back, since locals it captures must be
        // effectively final.
        final OmsObj[] result = {null};
        final boolean[] done = {false};
        request.accept((obj, fatal) -> {
            result[0] = obj;
            done[0] = true;
        });
        // Polls at most 500 times at 10 ms, about 5 seconds in all; each pass idles the paused
        // main looper so callbacks posted to it run, and the loop ends as soon as the listener has
        // fired.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails when no answer came; a listener that fired with a null object still returns null
        // here.
        assertTrue("no answer", done[0]);
        return result[0];
    }

    static MovieClip find(int id) throws Exception {
        // The cast assumes findMovie answers with a MovieClip; any other OmsObj throws
        // ClassCastException.
        return (MovieClip) call(l -> Channel.getInstance().findMovie(id, l));
    }

    static Device details(int id) throws Exception {
        Device device = Device.start("tv");
        // the menu closes, as its timeout does, so that the focus it holds stays in the content
        ((TVContentActivity) device.getActivity()).getMenu().hideMenu();
        // Lets queued UI work run so the menu is closed before the intent arrives.
        device.idle(1);
        // The clip is fetched first by a blocking call, then handed to the same intent a card
        // sends, with the DETAILS action.
        TvIntent.sendMovieClipSelected(device.getActivity(), find(id), MovieClipClickHandler.ACTION.DETAILS);
        device.idle(1);
        return device;
    }

    @Test
    public void videoDetailsWithRelatedVideos() throws Exception {
        Device device = details(104);
        // Passing the screen text as the message shows the whole screen on failure; the snippet
        // holds the title, duration and rating lines as indented in that text.
        assertTrue(device.getText(), device.getText().contains("  Inside the Garage\n  15mins \n  TV-G\n"));
        assertTrue(device.getText().contains("Crew chiefs explain a race-day setup.\n  Play\n  Add to My List\n"));
        // the related row: the other videos of the Featured category
        View related = device.getActivity().findViewById(R.id.tv_details_related_widget_list);
        // The cast assumes this view is a RecyclerView; the adapter count is checked, so items not
        // laid out on screen count too.
        assertEquals(5, ((RecyclerView) related).getAdapter().getItemCount());
    }

    @Test
    public void seriesDetailsWithSeasonsAndEpisodes() throws Exception {
        // Opened through the same path as a video; only the id differs.
        Device device = details(200);
        String text = device.getText();
        assertTrue(text, text.contains("Paddock Stories"));
        // Each assertion needs both titles on screen at once.
        assertTrue(text, text.contains("The Rookie") && text.contains("The Engine Builder"));
        assertTrue(text, text.contains("Family Team") && text.contains("The Comeback"));
    }
}

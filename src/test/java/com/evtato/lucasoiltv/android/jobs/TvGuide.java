package com.evtato.lucasoiltv.android.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;
import com.evtato.lucasoiltv.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

/**
 * What the TV guide's tests share: opening the guide and reading it, and the stand-in's schedule.
 */
class TvGuide {

    /**
     * Starts the app on a TV and picks the menu's TV Guide entry.
     *
     * @return the live channels, in the guide's order
     */
    @SuppressWarnings("unchecked")
    static List<EpgChannel> open(Device device) throws Exception {
        // The listener appends every callback here, and the caller takes the first entry.
        final List<Object> results = new ArrayList<>();
        // The channels are fetched and awaited before the guide opens, so the list returned is in
        // the same sorted order as the guide's rows.
        EpgObtainer.getInstance(device.getActivity()).getEpgChannels(listener(results), false);
        Platform.await(() -> !results.isEmpty());
        // the D-pad reaches the menu's entry: it opens the guide, and the menu closes 5 seconds later, handing the focus down
        device.press("MENU");
        // Gives the entry focus directly rather than stepping to it. A missing entry makes find
        // return null and this call fail.
        find(device.getActivity().findViewById(R.id.tv_menu), "TV Guide").requestFocus();
        device.settle();
        // A copy as a list, so tests can pick channels by position.
        return new ArrayList<>((SortedSet<EpgChannel>) results.get(0));
    }

    /**
     * The same depth-first search as Phone.find, but matched on the exact characters of a
     * TextView's text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String bannerTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_grid_details_title)).getText().toString();
    }

    /** the titles shown in a channel row from x on */
    static List<String> titles(View row, int x) {
        ViewGroup shows = row.findViewById(R.id.shows);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < shows.getChildCount(); i++) {
            View cell = shows.getChildAt(i);
            TextView title = cell.findViewById(R.id.show_cell_program_title);
            // A cell counts if it reaches past x and starts inside the row. With x = 300, a cell
            // from 100 to 350 counts and one from 0 to 300 does not. Cells without a title view
            // are skipped.
            if (title != null && cell.getRight() > x && cell.getLeft() < shows.getWidth()) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** the stand-in's programme on the channel at the time */
    @SuppressWarnings("unchecked")
    static EpgProgram program(EpgChannel channel, Date time) throws Exception {
        final List<Object> results = new ArrayList<>();
        EpgObtainer.getInstance(AppConsts.getAppContext()).getPrograms(channel, time, 1, listener(results));
        Platform.await(() -> !results.isEmpty());
        // The earliest programme of the sorted answer. An empty answer throws here.
        return ((SortedSet<EpgProgram>) results.get(0)).first();
    }

    /**
     * Both callbacks append to the same list. Each helper makes a single request, so the first
     * entry is always its own answer.
     */
    private static EpgObtainer.EpgObtainerListener listener(final List<Object> results) {
        return new EpgObtainer.EpgObtainerListener() {
            @Override
            public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
                results.add(channels);
            }

            @Override
            public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
                results.add(programs);
            }
        };
    }
}

package com.cisco.infinitevideo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.commonlib.players.ads.StandInChannel;
import com.cisco.oms.OmsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppAnalyticsTest {

    @Test
    public void screenSessionCommerceAlexaDeviceAndApplicationPostsReachTheTrackEndpoint() throws Exception {
        final OmsServer server = StandInChannel.getServer();
        StandInChannel.load();
        Channel channel = Channel.getInstance();
        final String[][] expected = {{"type", "screen", "contentdesc", "Search"}, {"type", "session", "cat", "start"},
                {"type", "commerce", "itemcode", "LOT.FINALS"}, {"cat", "AlexaDirective", "act", "SearchAndPlay"},
                {"type", "info", "device", "AFTMM"}, {"type", "session", "appname", "Lucas Oil TV"}};
        final int[] before = new int[expected.length];
        for (int i = 0; i < expected.length; i++) {
            before[i] = count(server, expected[i]);
        }

        channel.postScreenTrack(channel.getSystemCategory(Category.SYSCAT_SEARCH));
        channel.postSessionStartTrack();
        channel.postInAppPurchasedGoogle(Robolectric.buildActivity(android.app.Activity.class).get(), 0, "LOT.FINALS", 0,
                "GPA.1", "sig", "token", "Off Road Finals", "9.99", "USD", null);
        channel.postAlexaTrack("SearchAndPlay", "Pro Pulling Highlights");
        channel.postDeviceInfo("AFTMM", "9");
        channel.postApplicationInfo("Lucas Oil TV", "3.1.224");

        // each reaches the stand-in once, in the dispatch thread's time
        assertTrue(StandInChannel.runUntil(() -> {
            for (int i = 0; i < expected.length; i++) {
                if (count(server, expected[i]) == before[i]) {
                    return false;
                }
            }
            return true;
        }, 30));
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][1] + " " + expected[i][3], before[i] + 1, count(server, expected[i]));
        }
    }

    private static int count(OmsServer server, String[] fields) {
        int found = 0;
        for (Map<String, String> event : server.getTrackEvents()) {
            if (fields[1].equals(event.get(fields[0])) && fields[3].equals(event.get(fields[2]))) {
                found++;
            }
        }
        return found;
    }
}

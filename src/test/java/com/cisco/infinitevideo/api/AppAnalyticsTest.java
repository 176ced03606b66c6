package com.cisco.infinitevideo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.commonlib.players.ads.StandInChannel;
import com.cisco.oms.OmsServer;
import com.evtato.lucasoiltv.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppAnalyticsTest {

    @Test
    public void screenSessionCommerceAlexaDeviceAndApplicationPostsReachTheTrackEndpoint() throws Exception {
        final OmsServer server = Device.getServer();
        StandInChannel.load();
        Channel channel = Channel.getInstance();
        int before = server.getTrackEvents().size();

        channel.postScreenTrack(channel.getSystemCategory(Category.SYSCAT_SEARCH));
        channel.postSessionStartTrack();
        channel.postInAppPurchasedGoogle(Robolectric.buildActivity(android.app.Activity.class).get(), 0, "LOT.FINALS", 0,
                "GPA.1", "sig", "token", "Off Road Finals", "9.99", "USD", null);
        channel.postAlexaTrack("SearchAndPlay", "Pro Pulling Highlights");
        channel.postDeviceInfo("AFTMM", "9");
        channel.postApplicationInfo("Lucas Oil TV", "3.1.224");

        assertTrue(StandInChannel.runUntil(() -> server.getTrackEvents().size() >= before + 6, 10));
        String[][] expected = {{"type", "screen", "contentdesc", "Search"}, {"type", "session", "cat", "start"},
                {"type", "commerce", "itemcode", "LOT.FINALS"}, {"cat", "AlexaDirective", "act", "SearchAndPlay"},
                {"type", "info", "device", "AFTMM"}, {"type", "session", "appname", "Lucas Oil TV"}};
        for (String[] fields : expected) {
            assertEquals(fields[1] + " " + fields[3], 1, count(server, fields));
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

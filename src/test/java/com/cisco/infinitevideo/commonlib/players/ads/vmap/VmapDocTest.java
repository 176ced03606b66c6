package com.cisco.infinitevideo.commonlib.players.ads.vmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.commonlib.players.ads.StandInChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VmapDocTest {
    /**
     * Three breaks: an inline VAST at "start", a custom source at a clock offset, and one at a
     * percentage offset.
     */
    private static final String VMAP = "<VMAP version=\"1.0\">"
            + "<AdBreak timeOffset=\"start\" breakType=\"linear\" breakId=\"pre\">"
            + "<AdSource><VASTAdData><VAST version=\"3.0\"><Ad id=\"a1\"><InLine>"
            + "<AdSystem>stand-in</AdSystem><AdTitle>Preroll</AdTitle><Impression>http://127.0.0.1/imp</Impression>"
            + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:15</Duration>"
            + "<TrackingEvents><Tracking event=\"firstQuartile\">http://127.0.0.1/q1</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://127.0.0.1/click</ClickThrough></VideoClicks>"
            + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">http://127.0.0.1/ad.mp4</MediaFile></MediaFiles>"
            + "</Linear></Creative></Creatives></InLine></Ad></VAST></VASTAdData></AdSource></AdBreak>"
            + "<AdBreak timeOffset=\"00:10:00\" breakType=\"linear\"><AdSource><CustomAdData>x</CustomAdData></AdSource></AdBreak>"
            + "<AdBreak timeOffset=\"50%\" breakType=\"linear\"><AdSource><CustomAdData>y</CustomAdData></AdSource></AdBreak>"
            + "</VMAP>";

    @Test
    public void parsesBreaksOffsetsAndMediaFiles() throws Exception {
        VmapDoc doc = load(VMAP);
        // The document loads asynchronously, so entryList is only read after load has waited for
        // loaded.
        assertEquals(3, doc.entryList.size());

        VmapDoc.AdBreak pre = doc.entryList.get(0);
        Vast3Doc vast = pre.getVastDoc(0, 1200);
        Vast3Doc.Creative creative = vast.ads.get(0).getOneCreative();
        // Duration 00:00:15 becomes 15, and skipoffset 00:00:05 becomes 5, both whole seconds.
        assertEquals(15, creative.duration);
        assertEquals(5, creative.skipoffset);
        // The media file is picked by the "mp4" of its type video/mp4.
        assertEquals("http://127.0.0.1/ad.mp4", creative.getMediaFile("mp4"));
        assertEquals("http://127.0.0.1/q1", creative.getTrackingEvent(Vast3Doc.Creative.TRACKING_FIRST_QUARTTILE));
        // The same break with 10 instead of 0 as first argument gives no VAST document.
        assertNull(pre.getVastDoc(10, 1200));

        // 00:10:00 is 10 × 60 = 600 seconds.
        assertEquals(600, doc.entryList.get(1).timeOffset);
        // "50%" is kept as the percentage 50, not turned into seconds.
        assertEquals(50, doc.entryList.get(2).timeOffsetPercentage);
        // CustomAdData gives the custom source type.
        assertSame(VmapDoc.AdSource.AdSourceType.custom, doc.entryList.get(2).adSource.getSourceType());
    }

    private static VmapDoc load(String content) throws Exception {
        VmapDoc doc = new VmapDoc();
        doc.load(content);
        // The load finishes off the test thread. runUntil drives the app's clock while it waits.
        assertTrue(StandInChannel.runUntil(() -> doc.loaded, 30));
        return doc;
    }
}

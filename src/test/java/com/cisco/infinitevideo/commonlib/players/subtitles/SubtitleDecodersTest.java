package com.cisco.infinitevideo.commonlib.players.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SubtitleDecodersTest {
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which load reads back from getAddress. Backlog
        // 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The path suffix picks the body. Any name ending in neither .srt nor .vtt gets the
            // TTML.
            byte[] body = (path.endsWith(".srt") ? SRT : path.endsWith(".vtt") ? VTT : TTML).getBytes(StandardCharsets.UTF_8);
            // The length is counted in UTF-8 bytes, not characters, so it matches what is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Stops at once, without a grace period, so each test's server is gone before the next one
        // starts.
        server.stop(0);
    }

    private static final String SRT = "1\n00:00:01,000 --> 00:00:04,500\n<b>One hundred</b>\nmiles to go.\n\n"
            + "2\n01:02:03,000 --> 01:02:05,000\nThe leaders.\n";
    private static final String VTT = "WEBVTT\n\nNOTE a comment\n\n1\n00:01.500 --> 00:04.000 align:start\n<v Ann>Welcome</v> &amp; hello\n\n"
            + "01:00:00.000 --> 01:00:02.000\nSecond\nline\n";
    private static final String TTML = "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:ttp=\"http://www.w3.org/ns/ttml#parameter\" ttp:tickRate=\"10\">"
            + "<body><div><p begin=\"00:00:01.000\" end=\"00:00:04.000\">One<br/>  two</p>"
            + "<p begin=\"50t\" dur=\"3s\"><span>Three</span></p><p begin=\"1.5m\" end=\"95500ms\">Four</p></div></body></tt>";

    private SubtitleController.SubtitleDecoder load(SubtitleController.SubtitleDecoder decoder, String name) throws Exception {
        decoder.load("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name);
        // Polls for up to 500 × 10 ms (about 5 seconds), pumping the main looper between checks.
        for (int i = 0; i < 500 && !decoder.isLoaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(decoder.isLoaded());
        return decoder;
    }

    @Test
    public void srtTimingAndText() throws Exception {
        SubtitleController.SubtitleDecoder srt = load(new SrtDecoder(), "a.srt");
        assertEquals(2, srt.getCount());
        // Times come out in whole seconds: 4,500 ms gives 4.
        assertEquals(1, srt.getBegin(0));
        assertEquals(4, srt.getEnd(0));
        // The <b> tags are dropped, and the cue's line break is kept.
        assertEquals("One hundred\nmiles to go.", srt.getText(0));
        // 01:02:03 is 3600 + 120 + 3 = 3723 seconds.
        assertEquals(3723, srt.getBegin(1));
        assertEquals(3725, srt.getEnd(1));
    }

    @Test
    public void webVttSkipsHeaderAndNotes() throws Exception {
        SubtitleController.SubtitleDecoder vtt = load(new WebVTTDecoder(), "a.vtt");
        // The WEBVTT header and the NOTE block don't count as cues.
        assertEquals(2, vtt.getCount());
        // 00:01.500 has no hour field and gives 1 second. The align setting after the times is
        // ignored.
        assertEquals(1, vtt.getBegin(0));
        assertEquals(4, vtt.getEnd(0));
        // The voice tag is removed and &amp; is decoded.
        assertEquals("Welcome & hello", vtt.getText(0));
        // This cue has no id line and is still read. 01:00:00.000 gives 3600.
        assertEquals(3600, vtt.getBegin(1));
        assertEquals(3602, vtt.getEnd(1));
        assertEquals("Second\nline", vtt.getText(1));
    }

    @Test
    public void ttmlClockAndOffsetTimes() throws Exception {
        SubtitleController.SubtitleDecoder ttml = load(new TtmlDecoder(), "a.ttml");
        assertEquals(3, ttml.getCount());
        assertEquals(1, ttml.getBegin(0));
        assertEquals(4, ttml.getEnd(0));
        // <br/> becomes a line break, and the spaces after it are dropped.
        assertEquals("One\ntwo", ttml.getText(0));
        // 50 ticks at tickRate 10 is 5 seconds. dur 3s makes the end 5 + 3 = 8.
        assertEquals(5, ttml.getBegin(1));
        assertEquals(8, ttml.getEnd(1));
        assertEquals("Three", ttml.getText(1));
        // 1.5m is 90 seconds, and 95500ms truncates to 95.
        assertEquals(90, ttml.getBegin(2));
        assertEquals(95, ttml.getEnd(2));
    }
}

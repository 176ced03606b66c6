/*
 * Plays clip 104 on a TV, opens the player's track dialog with the D-pad, picks the third caption
 * entry and the second audio entry, and checks the rendered caption text and the ExoPlayer audio
 * format's language. Entries are chosen by clicking the dialog's list views directly. After a seek
 * to 4 s, the test alternates advancing the main looper and sleeping until the caption view shows
 * the expected line.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.R;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Choosing the caption and audio languages of a video in the player's track dialog; its WebVTT captions shown. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class TvTracksTest {

    @Test
    public void spanishCaptionsAndAudioChosenInTheTrackDialog() throws Exception {
        Device device = TvPlaybackTest.play(104);
        device.press("DPAD_RIGHT");
        device.press("DPAD_RIGHT"); // the tracks button
        device.press("DPAD_CENTER");
        String text = device.getText();
        // The expected block fixes the entry order the indices below depend on: None, English and
        // Spanish at 0, 1 and 2 in the caption list, and the two audio tracks at 0 and 1.
        assertTrue(text, text.contains("None\n> English [CC]\n> Spanish [CC]\n  Audio 1 [English]\n  Audio 2 [Spanish]\n"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView captions = dialog.findViewById(R.id.caption_list_view);
        // Position 2 is the Spanish caption; passing getChildAt(2) assumes all three rows are laid
        // out.
        captions.performItemClick(captions.getChildAt(2), 2, 2);
        ListView audio = dialog.findViewById(R.id.audio_list_view);
        assertEquals(2, audio.getCount());
        // Position 1 is the second audio track, listed as Spanish.
        audio.performItemClick(audio.getChildAt(1), 1, 1);
        dialog.dismiss();
        // Lets the dismissal and the track choices reach the player before its formats are read.
        device.idle(1);

        SimpleExoPlayer exo = (SimpleExoPlayer) TvPlaybackTest.player(device).getPlayer();
        // 4000 ms is 4 s into the stream, where the caption line checked below is expected.
        TvPlaybackTest.player(device).seekTo(4000);
        TextView subtitle = device.getActivity().findViewById(R.id.subtitleRender);
        // the captions follow the player on a timer of real time: the app's clock goes along with it
        for (int i = 0; i < 100 && !"Hoy preparamos el coche para pista seca.".contentEquals(subtitle.getText()); i++) {
            // idleFor moves the paused looper's clock 100 ms and runs what falls due, while the
            // sleep lets real time pass for the player; at most 100 rounds, about 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals("Hoy preparamos el coche para pista seca.", subtitle.getText().toString());
        // The language code of the audio format ExoPlayer is now playing.
        assertEquals("es", exo.getAudioFormat().language);
    }
}

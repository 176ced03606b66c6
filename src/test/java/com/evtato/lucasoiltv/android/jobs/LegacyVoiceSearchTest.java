/*
 * Checks voice search on the legacy TV screens. With the microphone permission granted, opening
 * the Search page makes it listen. The test takes the most recent SpeechRecognizer through
 * Robolectric's shadow and hands it a single result, "race". It then checks that the page shows
 * the query, a "1 | 1" counter and the matching video.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.evtato.lucasoiltv.android.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class LegacyVoiceSearchTest {

    @Test
    public void whatTheViewerSaysIsSearched() throws Exception {
        Device.getServer().setShowOption("use_native_ui_screens", 0);
        Device device = Device.start("tv");
        // the viewer has let the app use the microphone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        for (int i = 0; i < 5; i++) {
            device.press("DPAD_DOWN"); // Search
        }
        device.press("DPAD_RIGHT"); // the search bar listens

        // the host's speech recogniser hears "race"
        Bundle heard = new Bundle();
        // RESULTS_RECOGNITION holds a list of candidate strings. Only one is given here, so "race"
        // is the only choice.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("race")));
        // getLatestSpeechRecognizer returns the recogniser created most recently, which needs
        // listening to have started at the RIGHT press. triggerOnResults passes the bundle to that
        // recogniser's listener.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        // settle lets the search started by the result finish before the screen is read.
        device.settle();
        assertTrue(device.getText(), device.getText().contains("race\n  1 | 1\n  Night Race at Crandon\n"));
    }
}

/*
 * Checks that a voice search-and-play command, delivered to a Fire TV as a messaging broadcast,
 * ends with the matched video playing. The broadcast is queued, the main looper delivers it to the
 * receiver, the service the receiver started is run, and the device settles before the playing
 * clip is read.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evtato.lucasoiltv.android.ADMMessageHandler;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class AlexaTest {

    @Test
    public void anAdmMessageWithAlexasSearchAndPlayPlaysTheMatchedVideo() throws Exception {
        Device device = Device.start("firetv");
        Application app = RuntimeEnvironment.getApplication();

        // Alexa's video skill sends the command down ADM; the device hands it to the app's receiver
        app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("command", "SearchAndPlay").putExtra("namespace", "Alexa.RemoteVideoPlayer")
                .putExtra("externalId", "9AJ8E8Z9://source_id/LOT-108"));
        // Robolectric holds broadcasts on the paused main looper, so idling it is what delivers
        // the intent; without it no service would be started yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not run started services by itself, so the service is run here to act
        // on the command.
        Platform.runStartedService(ADMMessageHandler.class);
        device.settle();
        assertEquals(108, Platform.getPlayingClip(device.getActivity()).getId());
    }
}

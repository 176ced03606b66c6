/*
 * Checks Android TV recommendations. On the TV, the test runs the recommendation service that the
 * splash started and waits for three notifications. It checks that the one for video 105 is a
 * recommendation carrying the video's title. Then, after going to the launcher's home, it sends
 * that notification's content intent and checks that the details screen for clip 105 opens.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;
import com.evtato.lucasoiltv.android.gtv.RecommendationsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class RecommendationsTest {

    @Test
    public void theSpotlightsAreRecommendedAfterStartUpAndOneOpensItsDetails() throws Exception {
        Device device = Device.start("tv");
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        // the splash asked for the recommendation service
        Platform.runStartedService(RecommendationsService.class);
        // The count is awaited rather than read once, since the service posts its notifications as
        // it works.
        Platform.await(() -> notifications.size() == 3);
        // Notifications are looked up by tag and id, and here the id is the clip id, 105.
        Notification recommendation = notifications.getNotification(RecommendationsService.RECOMMENDATION_TAG, 105);
        assertEquals(Notification.CATEGORY_RECOMMENDATION, recommendation.category);
        assertEquals("Championship Night", recommendation.extras.getString(Notification.EXTRA_TITLE));

        // picked on the launcher's home screen
        device.press("HOME");
        // HOME leaves the app first, so the details can only come from the intent.
        recommendation.contentIntent.send();
        device.settle();
        // getDetailsClip reads which clip the opened screen shows.
        assertEquals(105, Platform.getDetailsClip(device.getActivity()).getId());
    }
}

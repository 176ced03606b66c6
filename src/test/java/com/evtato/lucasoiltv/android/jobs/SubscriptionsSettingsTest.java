package com.evtato.lucasoiltv.android.jobs;

import static com.evtato.lucasoiltv.android.jobs.RoadblockTest.call;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.VerticalGridView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.settings.TVSettingWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;

/** The TV settings list the subscriptions the server says the user has. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class SubscriptionsSettingsTest {

    @Test
    public void settingsShowTheSubscriberSubscription() throws Exception {
        Device.start("tv");
        assertTrue(OmsObj.isApiSuccess(call(l -> Channel.getInstance().logIn("subscriber@example.com", "password2", l))));
        // the settings screen's list, as TVSettingsFragment shows it
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TVSettingWidget settings = new TVSettingWidget(host);
        host.setContentView(settings);
        settings.init(new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();
        // the user moves down the list to its second item
        ((VerticalGridView) settings.findViewById(R.id.settings_items_listview)).setSelectedPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String screen = text(settings);
        assertTrue(screen, screen.contains("SUBSCRIPTIONS\nLucas Oil TV Monthly\nAll races and shows, billed monthly.\n$ 4.99\nBilled Monthly"));
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView && ((TextView) view).length() > 0 ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}

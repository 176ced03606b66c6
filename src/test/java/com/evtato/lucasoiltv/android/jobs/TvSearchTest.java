package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertTrue;

import com.cisco.infinitevideo.api.Channel;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.TvIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class TvSearchTest {

    @Test
    public void search() throws Exception {
        Device device = Device.start("tv");
        ((TVContentActivity) device.getActivity()).getMenu().hideMenu();
        TvIntent.sendCategorySelected(device.getActivity(), Channel.getInstance().getSystemCategory(2));
        device.idle(1);
        System.out.println("S1\n" + device.getText());
        device.type("race");
        System.out.println("S2\n" + device.getText());
        device.press("DPAD_DOWN");
        System.out.println("S3\n" + device.getText());
        device.press("DPAD_UP");
        device.type("x");
        System.out.println("S4\n" + device.getText());
        for (int i = 0; i < 5; i++) device.press("DEL");
        System.out.println("S5\n" + device.getText());
        device.type("garage");
        device.press("DPAD_DOWN");
        device.press("DPAD_CENTER");
        System.out.println("S6\n" + device.getText());
    }
}

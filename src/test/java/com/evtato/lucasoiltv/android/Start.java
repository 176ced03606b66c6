package com.evtato.lucasoiltv.android;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

/**
 * Starts the app on the OMS stand-in and plays the device: the README's start command.
 * start.args holds the device kind (tv, firetv or phone), then key names (DPAD_DOWN, DPAD_CENTER,
 * BACK, ...), text:WORD to type and tap:TEXT to tap (the phone; _ for a space), done one by one; after
 * each step it prints the screen's text and writes target/screens/stepN.png: step 0 is the splash screen,
 * step 1 the screen 6 seconds later. start.show (key=value,...) sets show settings of the stand-in's channel.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Only the first word of start.args, the device kind, picks the test method, so it has to
        // be tv, firetv or phone.
        String kind = System.getProperty("start.args", "tv").trim().split("\\s+")[0];
        Result result = new JUnitCore().run(Request.method(Start.class, kind));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code tells a calling script whether every step ran: 0 on success, 1 on any
        // failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * tv and firetv both run under the TV qualifiers. phone keeps the default configuration.
     */
    @Test
    @Config(qualifiers = Device.TV)
    public void tv() throws Exception {
        play("tv");
    }

    @Test
    @Config(qualifiers = Device.TV)
    public void firetv() throws Exception {
        play("firetv");
    }

    @Test
    public void phone() throws Exception {
        play("phone");
    }

    private static void play(String kind) throws Exception {
        // steps[0] is the device kind, so the step loop starts at 1. With start.args unset there
        // are no steps after the first two screens.
        String[] steps = System.getProperty("start.args", kind).trim().split("\\s+");
        // An unset start.show splits to one empty string, which has no '=' and is skipped. These
        // options are set before boot so the app reads them at start.
        for (String option : System.getProperty("start.show", "").split(",")) {
            // a show setting of the stand-in's channel, e.g. use_native_ui_screens=0 (the legacy screens)
            if (option.contains("=")) {
                // Splits at the first '=' only, so a value may itself hold '='.
                String[] kv = option.split("=", 2);
                // Whole numbers, which may be negative, go in as Integer and anything else as
                // String: show_ads=1 gives 1, not "1".
                Device.getServer().setShowOption(kv[0].trim(), kv[1].matches("-?\\d+") ? (Object) Integer.valueOf(kv[1]) : kv[1]);
            }
        }
        Device device = Device.boot(kind);
        show(device, 0, "start " + kind);
        device.settle();
        show(device, 1, "6 seconds later");
        for (int i = 1; i < steps.length; i++) {
            if (steps[i].startsWith("text:")) {
                device.type(steps[i].substring(5));
            } else if (steps[i].startsWith("tap:")) {
                device.tap(steps[i].substring(4).replace('_', ' '));
            } else {
                device.press(steps[i]);
            }
            // Steps 0 and 1 are the splash and the settled screen, so argument i is written as
            // step i + 1.
            show(device, i + 1, steps[i]);
        }
    }

    private static void show(Device device, int step, String action) throws Exception {
        File png = new File("target/screens/step" + step + ".png");
        System.out.println("== step " + step + ": " + action + " =="
                + (device.getActivity() != null ? " " + device.getActivity().getClass().getSimpleName() : ""));
        System.out.print(device.getText());
        // The text is printed on every step, but a screenshot needs an activity, for example not
        // after the app has closed.
        if (device.getActivity() != null) {
            device.saveScreen(png);
            System.out.println("(" + png + ")");
        }
    }
}

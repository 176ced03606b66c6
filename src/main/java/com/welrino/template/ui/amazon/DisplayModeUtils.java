package com.welrino.template.ui.amazon;

import android.app.Activity;
import android.util.Log;
import android.view.Display;

/**
 * Helpers for switching the display to a mode whose physical height is 2160 and reporting the
 * outcome through OnUdhModeSwicthListener.
 */
public class DisplayModeUtils {

    static final String TAG = "amzn-uhd";

    /**
     * Switches the display to a 2160p mode when the current mode isn't one.
     * 1. Setting preferred display mode to the device display.
     * 2. Receiving modeChanged callback.
     *
     * @param ctx Activity context
     * @param listener {@link OnUdhModeSwicthListener}
     */
    public static void switchTo4KMode(final Activity ctx, final OnUdhModeSwicthListener listener) {
        final UhdHelper uhdHelper = new UhdHelper(ctx);

        Display.Mode currentMode = uhdHelper.getMode();

        // Already at 2160 lines: the else branch reports success at once, with no listener
        // registered and no mode request.
        if (currentMode.getPhysicalHeight() != 2160) {
            Display.Mode[] modes = uhdHelper.getSupportedModes();
            for (Display.Mode mode : modes) {
                // Captured per candidate so the callback can compare the mode reached with the one
                // requested.
                final int currModeId = mode.getModeId();
                // Only the first 2160 mode in the supported list is tried; the return below stops
                // the loop after that request.
                if (mode.getPhysicalHeight() == 2160) {
                    // register UhdHelperListener
                    uhdHelper.registerModeChangeListener(new UhdHelperListener() {

                        public void onModeChanged(Display.Mode mode) {
                            Log.i(TAG, "After Mode change " + uhdHelper.getMode());

                            // The result is read from uhdHelper.getMode(), not from the callback
                            // argument; success needs the current mode id to equal the requested
                            // id.
                            if (uhdHelper.getMode() == null) {
                                Log.v(TAG, "Mode changed Failure, Internal error occured.");
                                listener.onSwitched(false);
                            } else if (uhdHelper.getMode().getModeId() != currModeId) {
                                Log.v(TAG, "Mode changed Failure, Current mode id is " + currModeId);
                                listener.onSwitched(false);
                            } else {
                                Log.v(TAG, "Mode changed Success");
                                listener.onSwitched(true);
                            }
                        }
                    });
                    // Here we force change the UHD mode, if it's not already in UHD mode
                    uhdHelper.setPreferredDisplayModeId(ctx.getWindow(), mode.getModeId(), true);
                    return;
                }
            }
            // No supported mode has a height of 2160, so failure is reported synchronously without
            // touching the display.
            listener.onSwitched(false);
        } else {
            listener.onSwitched(true);
        }
    }

    public interface OnUdhModeSwicthListener {

        void onSwitched(boolean is4KSwitched);
    }
}

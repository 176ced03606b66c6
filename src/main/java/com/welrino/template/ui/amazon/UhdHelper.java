package com.welrino.template.ui.amazon;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * Reads the display modes of the default display and asks the platform to switch to one of them
 * through the window's preferred display mode. The listener hears the mode once the display has
 * switched to it, or null when the switch didn't happen.
 */
@TargetApi(Build.VERSION_CODES.M)
public class UhdHelper {

    static final String TAG = "amzn-uhd";

    // how long the display may take to switch before the request counts as failed
    private static final long MODE_SWITCH_TIMEOUT_MS = 15000;

    private final DisplayManager mDisplayManager;
    private final Display mDisplay;
    /**
     * The timeout runs on the main thread, and so do the display callbacks, since the listener is
     * registered with this handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UhdHelperListener mListener;
    /**
     * -1 while no switch is awaited. notifyModeChanged puts it back after every request.
     */
    private int mRequestedModeId = -1;

    private final DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            // Changes to other displays are ignored, and so are modes passed through on the way.
            // Only reaching the requested mode ends the wait.
            if (displayId == mDisplay.getDisplayId() && getMode().getModeId() == mRequestedModeId) {
                Log.i(TAG, "Display switched to mode " + mRequestedModeId);
                notifyModeChanged(getMode());
            }
        }
    };

    /**
     * Runs only if the display has not reached the mode within 15 seconds. notifyModeChanged
     * cancels it otherwise.
     */
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "Display did not switch to mode " + mRequestedModeId);
            notifyModeChanged(null);
        }
    };

    /**
     * The default display is read once here, and every later mode query reads from it.
     */
    public UhdHelper(Context context) {
        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public Display.Mode getMode() {
        return mDisplay.getMode();
    }

    public Display.Mode[] getSupportedModes() {
        return mDisplay.getSupportedModes();
    }

    public void registerModeChangeListener(UhdHelperListener listener) {
        mListener = listener;
    }

    /**
     * Asks the platform to show the window in the given mode.
     *
     * @param allowOverride false leaves the display alone when it already is in that mode
     */
    public void setPreferredDisplayModeId(Window window, int modeId, boolean allowOverride) {
        // An unknown id is reported as null at once, and the window is left unchanged.
        if (!isSupported(modeId)) {
            Log.e(TAG, "Mode " + modeId + " is not supported by the display");
            notifyModeChanged(null);
            return;
        }
        // The listener hears the current mode straight away. No listener or timeout is set up in
        // this case.
        if (!allowOverride && getMode().getModeId() == modeId) {
            notifyModeChanged(getMode());
            return;
        }

        // The listener and the timeout are in place before the window asks for the mode, so the
        // change is heard whenever it is reported.
        mRequestedModeId = modeId;
        mDisplayManager.registerDisplayListener(mDisplayListener, mHandler);
        mHandler.postDelayed(mTimeout, MODE_SWITCH_TIMEOUT_MS);

        WindowManager.LayoutParams params = window.getAttributes();
        params.preferredDisplayModeId = modeId;
        window.setAttributes(params);
    }

    private boolean isSupported(int modeId) {
        for (Display.Mode mode : getSupportedModes()) {
            if (mode.getModeId() == modeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The request is torn down before the listener is told. A listener that asks for another mode
     * then starts from a clean state.
     */
    private void notifyModeChanged(Display.Mode mode) {
        mHandler.removeCallbacks(mTimeout);
        mDisplayManager.unregisterDisplayListener(mDisplayListener);
        mRequestedModeId = -1;
        if (mListener != null) {
            mListener.onModeChanged(mode);
        }
    }
}

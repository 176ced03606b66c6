package com.evtato.lucasoiltv.android.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.R;

import java.time.Duration;

/**
 * The finger on the phone, for the tests of the phone app, beside Device's taps: picks an item of the drawer,
 * touches a view, fills a field, finds a view.
 */
final class Phone {

    /**
     * Only static helpers; never instantiated.
     */
    private Phone() {
    }

    /** opens the drawer, at once: its slide needs frames */
    static void openDrawer(Device device) throws Exception {
        ((DrawerLayout) device.getActivity().findViewById(R.id.mobile_content_drawer_layout)).openDrawer(GravityCompat.START, false);
        // Settling lets the closed-to-open change take effect before any item is tapped.
        device.settle();
    }

    /** opens the drawer and taps one of its items */
    static void drawer(Device device, String item) throws Exception {
        openDrawer(device);
        device.tap(item);
    }

    /** a finger's tap on the view, half way across and a third down; a tenth of a second passes, for the screen to be laid out */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share the down time, and the coordinates are relative to the view, so they
        // do not depend on where it sits on screen.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 3f, 0));
        // The up comes 50 ms after the down, which is well short of a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 3f, 0));
        // Advances the paused main looper by 100 ms and runs whatever is due in that time, such as
        // a click posted on the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The id must name an EditText in the current activity; another view type fails the cast.
     */
    static void fill(Device device, int field, String text) {
        ((EditText) device.getActivity().findViewById(field)).setText(text);
    }

    /** the first view of the class under the root */
    static <T extends View> T find(View root, Class<T> cls) {
        // The root itself is checked before its children, so a matching root is returned at once.
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        // Depth first, in child order. A view that is not a ViewGroup ends the loop before it
        // starts.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing under the root is of the class.
        return null;
    }
}

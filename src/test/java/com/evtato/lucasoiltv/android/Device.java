package com.evtato.lucasoiltv.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cisco.infinitevideo.internal.utils.ThreadPoolHelper;
import com.cisco.oms.OmsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Plays the device for the app in Robolectric: starts the OMS stand-in, boots the manifest's launcher
 * activity as an Android TV, a Fire TV or a phone, starts the services the app asks for, feeds key presses
 * and text to the screen shown and reads the screen back (its text, and a PNG). Used by Start and the tests,
 * which run with LazyApplication ON, so that the device is set up before the app starts.
 */
public class Device {

    /** Robolectric qualifiers of a TV: a 1920x1080 display */
    public static final String TV = "w960dp-h540dp-land-television-xhdpi";

    private static OmsServer sServer; // one per class loader: the app keeps its first server URL

    /**
     * The screens, oldest first; the last one is in front.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /**
     * Screens already paused and stopped. Adding first means a screen is never paused twice, and
     * removing first means it is never restarted twice.
     */
    private final Set<ActivityController<? extends Activity>> mStopped = new HashSet<>();
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>(); // the running services, by class name
    /**
     * Intent does not override equals, so each start is matched by identity. getAllStartedServices
     * lists every start made so far, and this set keeps each one delivered once.
     */
    private final Set<Intent> mServiceStarts = new HashSet<>(); // the app's startService calls handled
    private final ShadowLooper mLooper = shadowOf(Looper.getMainLooper());
    /**
     * Set by HOME and cleared by the next screen launched.
     */
    private boolean mHome; // the launcher is in front: the app's screens are stopped

    /**
     * Boots the app and runs it through its splash screen, which initialises the channel and waits 5 seconds.
     *
     * @param kind tv, firetv or phone
     */
    public static Device start(String kind) throws Exception {
        Device device = boot(kind);
        // settle() lets 6 seconds pass on the clock, which covers the splash's 5-second wait.
        device.settle();
        return device;
    }

    /**
     * Boots the app: its first screen, the splash, is shown.
     *
     * @param kind tv, firetv or phone
     */
    public static Device boot(String kind) throws Exception {
        getServer();
        // a TV has no touch screen: the D-pad moves the focus; a phone's screen is touched
        InstrumentationRegistry.getInstrumentation().setInTouchMode(kind.equals("phone"));
        if (!kind.equals("phone")) {
            // A Fire TV is a TV as well, so it gets the television mode too.
            shadowOf((UiModeManager) Shadow.newInstanceOf(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        if (kind.equals("firetv")) {
            ShadowBuild.setManufacturer("Amazon");
            ShadowBuild.setModel("AFTMM");
        }
        addDecoders();
        Application app = RuntimeEnvironment.getApplication();

        Intent main = new Intent(Intent.ACTION_MAIN).setPackage(app.getPackageName())
                .addCategory(kind.equals("phone") ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_LEANBACK_LAUNCHER);
        // The first matching activity is used. This throws when the manifest declares no launcher
        // of that kind.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Device device = new Device();
        // The class name gives the intent the component that launch needs.
        device.launch(main.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.mLooper.idle();
        return device;
    }

    /**
     * The device's decoders for the stand-in's streams (H.264 video, AAC audio): Robolectric has no codecs,
     * so they are registered with its media-codec shadows. Video hands each access unit on as a frame;
     * audio gives 1024 silent stereo 16-bit samples for each AAC frame.
     */
    private static void addDecoders() {
        addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, (in, out) -> out.put(in));
        addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, (in, out) -> {
            // The whole access unit is consumed. 1024 samples × 2 channels × 2 bytes = 4096 bytes
            // of output.
            in.position(in.limit());
            out.put(new byte[1024 * 2 * 2]);
        });
    }

    private static void addDecoder(String mimeType, ShadowMediaCodec.CodecConfig.Codec codec) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mimeType);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format);
        // Only video gets a profile level (AVC High, level 5.2) and a colour format.
        if (mimeType.startsWith("video")) {
            MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
            level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
            level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
            capabilities.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                    .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        String name = "device.decoder." + mimeType;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities.build()).build());
        // Both buffers take 10000 bytes, enough for the 4096 bytes each AAC frame gives.
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(10000, 10000, codec));
    }

    /**
     * @return the OMS stand-in, started on the first call
     */
    public static OmsServer getServer() throws Exception {
        if (sServer == null) {
            // Port 0 takes a free port.
            sServer = OmsServer.start(0);
            System.setProperty("oms.server", sServer.getBaseUrl());
        }
        return sServer;
    }

    public Activity getActivity() {
        // Null when no screen is left.
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /**
     * Presses and releases a key, e.g. DPAD_DOWN, DPAD_CENTER or BACK (an unhandled D-pad key moves the
     * focus, as the window does), then waits a second. HOME stops the app's screens until the platform
     * (a launcher intent, say) starts one.
     */
    public void press(String key) throws Exception {
        // The key is named without its prefix, e.g. "DPAD_DOWN" for KEYCODE_DPAD_DOWN.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            throw new IllegalArgumentException("no such key: " + key);
        }
        if (code == KeyEvent.KEYCODE_HOME) {
            // the system, not the app, takes HOME: the launcher comes to the front
            mHome = true;
            // This expects a screen to be open.
            if (mStopped.add(mStack.get(mStack.size() - 1))) {
                mStack.get(mStack.size() - 1).pause().stop();
            }
        } else {
            // Only an unhandled key-down moves the focus, see send.
            send(new KeyEvent(KeyEvent.ACTION_DOWN, code), new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        settle(1);
    }

    /**
     * Lets seconds pass on the app's clock, as someone would wait, then runs the app until it is quiet.
     */
    public void idle(int seconds) throws Exception {
        mLooper.idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /**
     * Runs the app, its clock going along with real time (as the player's and the app's timers do), until the
     * condition holds: 30 seconds at most.
     */
    public void await(BooleanSupplier condition) throws Exception {
        // 300 rounds of 100 ms: 30 seconds of clock, and at least 30 seconds of real time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            mLooper.idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("still waiting, on a screen showing:\n" + getText());
        }
    }

    /**
     * Types text into the focused field, then waits a second.
     */
    public void type(String text) throws Exception {
        KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
        send(events);
        settle(1);
    }

    /**
     * Taps with a finger the view showing the text or described by it (an icon): the clickable view holding
     * it, on the dialog shown last or the screen. For the phone, whose screens are touched.
     */
    public void tap(String text) throws Exception {
        if (!tap(getWindow().getDecorView(), text)) {
            throw new IllegalArgumentException("nothing to tap shows " + text);
        }
        settle();
    }

    private static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Children are tried last to first, so the one drawn on top wins. Depth first, so the
        // innermost match wins.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText())) || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            // Walks up to the nearest ancestor that has a click listener.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
                if (v.getParent() instanceof AdapterView) {
                    // an item of a list (a dialog's choices): the list hears the tap
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
            }
            // a view that handles its own clicks (the cast button)
            return view.isClickable() && view.performClick();
        }
        return false;
    }

    private void send(KeyEvent... events) {
        Window window = getWindow();
        for (KeyEvent event : events) {
            // Key-ups and handled keys never move the focus.
            if (!window.getCallback().dispatchKeyEvent(event) && event.getAction() == KeyEvent.ACTION_DOWN) {
                moveFocus(window.getDecorView(), event.getKeyCode());
            }
        }
    }

    private static void moveFocus(View root, int keyCode) {
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return;
        }
        View focused = root.findFocus();
        // With nothing focused, the root takes the focus. When no view lies in that direction, the
        // focus stays.
        View next = focused != null ? focused.focusSearch(direction) : null;
        if (next != null) {
            next.requestFocus(direction);
        } else if (focused == null) {
            root.requestFocus(direction);
        }
    }

    /** the window keys go to: the dialog shown last, else the activity's */
    private Window getWindow() {
        List<Dialog> dialogs = getDialogs();
        // Dialogs come in the order they were shown, so the last one is in front.
        return dialogs.isEmpty() ? getActivity().getWindow() : dialogs.get(dialogs.size() - 1).getWindow();
    }

    private List<Dialog> getDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs are skipped.
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /**
     * Runs the app until it is quiet, lets 6 seconds pass on its clock, as someone would wait, and runs it
     * until quiet again.
     */
    public void settle() throws Exception {
        settle(6);
    }

    /**
     * Runs the app until it is quiet, following the screens it opens and closes; then lets seconds pass once
     * on its clock, and runs it until quiet again.
     */
    private void settle(int seconds) throws Exception {
        // At most 20 rounds. The seconds pass only once: after that a quiet round with no screen
        // change ends the loop. With settle(6), that is quiet, then 6 s pass, then quiet again,
        // then stop.
        for (int round = 0; round < 20; round++) {
            runUntilQuiet();
            if (!followScreens()) {
                if (seconds == 0) {
                    break;
                }
                mLooper.idleFor(Duration.ofSeconds(seconds));
                seconds = 0;
            }
        }
        // the next frames lay the screen out and draw it, which runs the views' animations
        for (int frame = 0; frame < 2 && getActivity() != null; frame++) {
            // A 1×1 bitmap: drawing only runs layout and animations, and the pixels are thrown
            // away.
            draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            mLooper.idleFor(Duration.ofMillis(500));
            runUntilQuiet();
        }
    }

    /** runs the main looper until no task is due, on it or another looper (the player's), and no OMS call is running, for a while */
    private void runUntilQuiet() throws InterruptedException {
        ThreadPoolExecutor oms = ThreadPoolHelper.getThreadPoolExecutor();
        // Quiet means 10 checks in a row, 20 ms apart, with nothing to do. The loop is capped at
        // 3000 rounds.
        for (int quiet = 0, i = 0; quiet < 10 && i < 3000; i++) {
            if (!mLooper.isIdle()) {
                mLooper.idle();
                quiet = 0;
            } else {
                // A busy or queued OMS call, or another looper with work due, restarts the count.
                quiet = (oms.getActiveCount() > 0 || !oms.getQueue().isEmpty() || !loopersIdle()) ? 0 : quiet + 1;
                Thread.sleep(20);
            }
        }
    }

    private static boolean loopersIdle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (!shadowOf(looper).isIdle()) {
                return false;
            }
        }
        return true;
    }

    /** @return true when a screen opened or closed, or a service started */
    private boolean followScreens() throws ClassNotFoundException {
        boolean changed = false;
        Intent intent;
        // getNextStartedActivity takes each started intent off the queue, so each is launched
        // once.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // the system asks the user for a permission the app lacks: this one says no (the test grants
                // beforehand what its user allowed)
                String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                // Every requested permission is answered as denied.
                int[] results = new int[names.length];
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                shadowOf(getActivity()).receiveResult(intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                changed = true;
                // A permission request is not a screen, so nothing is launched.
                continue;
            }
            launch(intent);
            // A launched screen brings the app back from the launcher.
            mHome = false;
            changed = true;
        }
        changed |= startServices();
        // Top to bottom, so removing by index never shifts the entries still to visit.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (mStack.get(i).get().isFinishing()) {
                destroy(mStack.remove(i));
                changed = true;
            }
        }
        // The front screen is restarted only if it was stopped and the launcher is not in front.
        if (!mHome && !mStack.isEmpty() && mStopped.remove(mStack.get(mStack.size() - 1))) {
            mStack.get(mStack.size() - 1).restart().resume();
        }
        return changed;
    }

    /**
     * Starts the services the app asked for, as the system does: created once, then each start delivered. An
     * IntentService is left to the platform's jobs (Platform), which run the one they wait for.
     *
     * @return true when a service was started
     */
    @SuppressWarnings("unchecked")
    private boolean startServices() throws ClassNotFoundException {
        boolean started = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // The intent is recorded before the IntentService check, so those starts are skipped
            // on later rounds too.
            if (mServiceStarts.add(intent) && !IntentService.class.isAssignableFrom(cls)) {
                // A service is created once per class. The start id counts the starts handled so
                // far: 1, 2, 3...
                mServices.computeIfAbsent(cls.getName(), name -> Robolectric.buildService(cls, intent).create())
                        .withIntent(intent).startCommand(0, mServiceStarts.size());
                started = true;
            }
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            // A cleared task skips the singleTask search: every screen is destroyed and the new
            // one starts alone.
            boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            for (int i = mStack.size() - 1; i >= 0 && !clearTask; i--) {
                if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && cls.isInstance(mStack.get(i).get())) {
                    // the running instance gets the intent; the screens above it close
                    while (mStack.size() > i + 1) {
                        destroy(mStack.remove(mStack.size() - 1));
                    }
                    mStack.get(i).newIntent(intent);
                    if (mStopped.remove(mStack.get(i))) {
                        mStack.get(i).restart().resume();
                    }
                    return;
                }
            }
            // Screens below the new one are stopped once each.
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (clearTask) {
                    destroy(mStack.remove(i));
                } else if (mStopped.add(mStack.get(i))) {
                    mStack.get(i).pause().stop();
                }
            }
            mStack.add(show(Robolectric.buildActivity(cls, intent)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot start " + intent, e);
        }
    }

    private static ActivityController<? extends Activity> show(ActivityController<? extends Activity> controller) {
        // The focus listener is added right after create, so the focus is tracked from start on.
        final Activity activity = controller.create().get();
        // the window reports its focused view, as Activity.getCurrentFocus() does on a device
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(
                (oldFocus, newFocus) -> shadowOf(activity).setCurrentFocus(newFocus));
        // This follows the platform's lifecycle order up to a resumed, visible, top screen.
        return controller.start().postCreate(null).resume().visible().topActivityResumed(true);
    }

    private void destroy(ActivityController<? extends Activity> controller) {
        // the system finishes the screens it closes (a cleared task, say) before destroying them
        ReflectionHelpers.setField(Activity.class, controller.get(), "mFinished", true);
        // A stopped screen is not paused or stopped again.
        if (!mStopped.remove(controller)) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    /**
     * @return the text of the screen, a line per visible text; "> " marks the text of the focused view, or
     * names the focused view when it shows no text
     */
    public String getText() {
        if (getActivity() == null) {
            return "(the app has closed)\n";
        }
        StringBuilder text = new StringBuilder();
        for (View root : getRoots()) {
            collectText(root, text);
        }
        View focused = getWindow().getDecorView().findFocus();
        // The view is only named when no text line was marked as focused.
        if (focused != null && text.indexOf("> ") < 0) {
            // The id's resource name is used, or the class name when the view has no id.
            String name = focused.getId() != View.NO_ID ? focused.getResources().getResourceEntryName(focused.getId())
                    : focused.getClass().getSimpleName();
            text.append("> [").append(name).append("]\n");
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // A view with alpha 0 counts as hidden, and so do its children.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        // Texts clipped entirely out of view are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            boolean focused = false;
            // A text inside a focused ancestor counts as focused.
            for (View v = view; v != null && !focused; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                focused = v.isFocused();
            }
            // Newlines become spaces, so each view keeps one line.
            text.append(focused ? "> " : "  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private void draw(Canvas canvas) {
        List<View> roots = getRoots();
        // The activity's window is the screen. Each root is centred on it by half the size
        // difference: a 800×400 dialog on 1920×1080 moves by (560, 340).
        View screen = roots.get(0);
        for (View root : roots) {
            canvas.save();
            canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
    }

    private List<View> getRoots() {
        List<View> roots = new ArrayList<>();
        roots.add(getActivity().getWindow().getDecorView());
        for (Dialog dialog : getDialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * Draws the screen, dialogs centred on top, into a PNG file.
     */
    public void saveScreen(File png) throws Exception {
        View screen = getActivity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        // Creates missing folders of the target path.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

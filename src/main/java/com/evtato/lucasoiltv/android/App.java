/*
 * Starts the shared services when the process starts, then keeps process-wide static state that
 * screens read and write: the current activity, an "initialised" flag, a "favourites changed"
 * flag, the current playlist and a lazily loaded icon font. The device and layout checks choose
 * one of three families of screens. The new TV layout needs the leanback-like theme plus
 * AppConsts' new-TV flag, the new mobile layout needs the tablet theme, and anything else gets the
 * legacy screens. The navigation methods send home, details and playback to that family. Playback
 * always stores the static playlist before it starts a player, because the player intents carry no
 * clip.
 */
package com.evtato.lucasoiltv.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.Locales;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassSDK;
import com.cisco.infinitevideo.commonlib.drm.DrmService;
import com.cisco.infinitevideo.commonlib.players.LivePlaylist;
import com.cisco.infinitevideo.commonlib.players.Playlist;
import com.cisco.infinitevideo.commonlib.utils.BitmapUtils;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.PrefStore;
import com.cisco.infinitevideo.internal.utils.SystemUtils;
import com.evtato.lucasoiltv.android.common.splash.SplashActivity;
import com.evtato.lucasoiltv.android.legacy.category.CategoryActivity;
import com.evtato.lucasoiltv.android.legacy.detail.DetailActivity;
import com.evtato.lucasoiltv.android.legacy.player.PlayerActivity;
import com.evtato.lucasoiltv.android.mobile.MobileContentActivity;
import com.evtato.lucasoiltv.android.mobile.MobilePlayerActivity;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;

import java.util.Locale;

/**
 * The application: starts the SDK, knows the device and the layout in use (new TV, legacy or mobile),
 * the current activity and playlist, and opens the home, details and player screens of that layout.
 */
public class App extends Application {

    // key of the MovieClip extra read by the details screens (DeepLinkUtils)
    private static final String MOVIE_CLIP_EXTRA = "com.evtato.lucasoiltv.android.MovieClip";

    // this build is the Lucas Oil TV channel: the NFL features (splash ads, heartbeat, TOS login) are off
    private static final boolean IS_NFL = false;

    /**
     * Static fields live as long as the process. Only their setters, onCreate and the playlist and
     * restart methods change them.
     */
    private static Activity sCurrentActivity;
    private static boolean sIsAppInitalized = false;
    private static boolean sFavoriteListChanged = false;
    private static Playlist sPlaylist;
    private static AdobePassSDK sAdobePassSdk;
    private static Typeface sIconFont;

    @Override
    public void onCreate() {
        super.onCreate();
        AppConsts.onCreate(this);
        // Registered in Application.onCreate, which Android runs before any activity is created,
        // so the listener receives callbacks for every activity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        DrmService.init(this);
        BitmapUtils.init(this);
        ErrorUtils.initInstance();
        sAdobePassSdk = new AdobePassSDK();
    }

    /**
     * Null until onCreate has run. The getter keeps the field's "s" prefix in its name.
     */
    public static AdobePassSDK getsAdobePassSdk() {
        return sAdobePassSdk;
    }

    /**
     * @return the icon font of the player and favourite buttons
     */
    public static Typeface getIconFont() {
        // Created from the "player.ttf" asset on the first call and reused by every later call.
        if (sIconFont == null) {
            sIconFont = Typeface.createFromAsset(AppConsts.getAppContext().getAssets(), "player.ttf");
        }
        return sIconFont;
    }

    // layout and device

    public static boolean useNewTvLayout(Context ctx) {
        // Both conditions must hold, so the leanback-like theme with the new-TV flag off falls
        // through to the legacy screens. Callers test this before useNewMobileLayout, so the TV
        // layout wins if both were true.
        return AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike && AppConsts.useNewTVLayout();
    }

    public static boolean useNewMobileLayout(Context ctx) {
        return AppConsts.getGUITheme() == AppConsts.eGUITheme.eTablet;
    }

    public static boolean isFireTV(Context ctx) {
        return AppConsts.getDeviceType(ctx) == AppConsts.eDeviceType.eAmzFireTV;
    }

    public static boolean isGoogleTV(Context ctx) {
        return AppConsts.getDeviceType(ctx) == AppConsts.eDeviceType.eTV;
    }

    public static boolean isTablet(Context ctx) {
        // The mask keeps only the size class, whose constants rise from SMALL (1) through NORMAL
        // (2) and LARGE (3) to XLARGE (4). For example, an XLARGE screen gives 4 >= 3, so both
        // large and extra-large screens count as tablets.
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean is4kTv(Context ctx) {
        // Display.Mode exists only from API 23, so older devices always report false. Any
        // supported mode with a physical height of at least 2160 counts, so a panel that offers
        // 3840x2160 is treated as 4K even while it runs at 1080p.
        if (Build.VERSION.SDK_INT >= 23) {
            for (Display.Mode mode : getDisplay(ctx).getSupportedModes()) {
                if (mode.getPhysicalHeight() >= 2160) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isHdrTv(Context ctx) {
        // HDR capabilities exist only from API 24. A null capabilities object or an empty list of
        // HDR types both give false.
        if (Build.VERSION.SDK_INT >= 24) {
            Display.HdrCapabilities hdr = getDisplay(ctx).getHdrCapabilities();
            return hdr != null && hdr.getSupportedHdrTypes().length > 0;
        }
        return false;
    }

    private static Display getDisplay(Context ctx) {
        return ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public static boolean isNfl() {
        return IS_NFL;
    }

    // state

    public static Activity getsCurrentActivity() {
        return sCurrentActivity;
    }

    public static void setsCurrentActivity(Activity activity) {
        sCurrentActivity = activity;
    }

    public static boolean isIsAppInitalized() {
        return sIsAppInitalized;
    }

    public static void setIsAppInitalized(boolean isAppInitalized) {
        sIsAppInitalized = isAppInitalized;
    }

    public static boolean isFavoriteListChanged() {
        return sFavoriteListChanged;
    }

    public static void setFavoriteListChanged(boolean favoriteListChanged) {
        sFavoriteListChanged = favoriteListChanged;
    }

    /**
     * Starts the application again from the splash screen, which initialises the channel again.
     */
    public static void restartApp() {
        // A task is needed to start an activity from the application context. Clearing the task
        // leaves the splash screen as its only activity.
        Intent intent = new Intent(AppConsts.getAppContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        restartApp(intent);
    }

    public static void restartApp(Intent intent) {
        // Cleared before the splash screen starts, so anything that checks isIsAppInitalized sees
        // the app as uninitialised until the flag is set again.
        sIsAppInitalized = false;
        AppConsts.getAppContext().startActivity(intent);
    }

    // locale

    /**
     * Applies the preferred locale (the default one until the device's language changes) to the
     * resources and to the channel's language dependent values.
     */
    public static void setupLocale(Context ctx) {
        String preferred = PrefStore.getPreferedLocale(ctx);
        // With no stored preference, the default locale string is parsed instead, so locale is
        // never built from null.
        Locale locale = SystemUtils.parseLocale(preferred != null ? preferred : AppConsts.DEFAULT_PREFERED_LOCALE);

        // The result may be null, and the channel locale is saved only when it is not.
        Locales locales = Locales.getInstance().addStringLocalePreference(locale.getLanguage());
        if (locales != null) {
            locales.saveSetLocale(locales.getKey());
        }

        Configuration config = ctx.getResources().getConfiguration();
        config.setLocale(locale);
        // The locale is applied only to the resources of ctx, reloaded with that context's own
        // display metrics.
        ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
    }

    /**
     * The device's language changed: it becomes the preferred locale.
     */
    public static void setLocaleFromContext(Context ctx) {
        // Stores the device default in the form Locale.toString gives (for example "en_US"), which
        // setupLocale then parses back.
        PrefStore.setPreferedLocale(ctx, Locale.getDefault().toString());
        setupLocale(ctx);
    }

    // playlist

    public static Playlist getPlaylist() {
        return sPlaylist;
    }

    public static void setCurrentPlaylist(MovieClip clip, boolean resume) {
        // A live clip gets a LivePlaylist only when its set playlist exists and holds at least one
        // item. A live clip with an empty or missing set falls through to a plain Playlist that
        // honours resume, and LivePlaylist is built without the resume flag.
        if (clip.isLivePlayList() && clip.getSetPlaylist() != null && clip.getSetPlaylist().count() > 0) {
            sPlaylist = new LivePlaylist(clip);
        } else {
            sPlaylist = new Playlist(clip, resume);
        }
    }

    /**
     * Same as the full overload with playAll false.
     */
    public static void setCurrentPlaylist(ContentSet set, int index, boolean resume) {
        setCurrentPlaylist(set, index, resume, false);
    }

    public static void setCurrentPlaylist(ContentSet set, int index, boolean resume, boolean playAll) {
        // Replaces whatever playlist was current. No earlier playlist is kept.
        sPlaylist = new Playlist(set, index, resume, playAll);
    }

    // navigation

    /**
     * Opens the home screen of the layout in use in place of the given activity.
     */
    public static void startCategoryActivity(Activity activity) {
        // The checks run in the same order as in getDetailActivity and startPlayer: new TV, then
        // new mobile, then legacy.
        Class<?> home;
        if (useNewTvLayout(activity)) {
            home = TVContentActivity.class;
        } else if (useNewMobileLayout(activity)) {
            home = MobileContentActivity.class;
        } else {
            home = CategoryActivity.class;
        }
        activity.startActivity(new Intent(activity, home));
        // The calling activity is always finished, so Back from the home screen does not return to
        // it.
        activity.finish();
    }

    public static void startDetail(Context ctx, MovieClip clip) {
        startDetail(ctx, clip, true);
    }

    /**
     * Opens the details of a clip.
     *
     * @param backStack false closes the calling activity
     */
    public static void startDetail(Context ctx, MovieClip clip, boolean backStack) {
        // In the new layouts, details open in the same content activity as home, and the clip
        // travels as an extra under MOVIE_CLIP_EXTRA.
        Intent intent = new Intent(ctx, getDetailActivity(ctx));
        intent.putExtra(MOVIE_CLIP_EXTRA, clip);
        startActivity(ctx, intent, backStack);
    }

    /**
     * Opens the details of a deep link content://com.evtato.lucasoiltv.android/details/video_id/ID
     */
    public static void startDetail(Context ctx, Uri uri, boolean backStack) {
        // This variant carries the link as intent data with no clip extra, so the details screen
        // must resolve the content from the URI.
        Intent intent = new Intent(ctx, getDetailActivity(ctx));
        intent.setData(uri);
        startActivity(ctx, intent, backStack);
    }

    private static Class<?> getDetailActivity(Context ctx) {
        if (useNewTvLayout(ctx)) {
            return TVContentActivity.class;
        } else if (useNewMobileLayout(ctx)) {
            return MobileContentActivity.class;
        }
        return DetailActivity.class;
    }

    /**
     * Plays a clip.
     *
     * @param backStack false closes the calling activity
     * @param resume    true continues from the user's last position
     */
    public static void startVideo(Context ctx, MovieClip clip, boolean backStack, boolean resume) {
        // The playlist must be set first, because the player intent built by startPlayer carries
        // no clip.
        setCurrentPlaylist(clip, resume);
        startPlayer(ctx, backStack);
    }

    /**
     * Plays the clips of a set from index.
     */
    public static void startVideos(Activity activity, ContentSet set, int index, boolean resume, boolean playAll) {
        setCurrentPlaylist(set, index, resume, playAll);
        // Always keeps the calling activity on the back stack.
        startPlayer(activity, true);
    }

    private static void startPlayer(Context ctx, boolean backStack) {
        // On the new TV layout backStack is ignored. The new and cleared task removes every
        // activity, including the caller, and restarts TVContentActivity with the playback extra
        // set.
        if (useNewTvLayout(ctx)) {
            // the TV home screen plays the current playlist in full screen
            Intent intent = new Intent(ctx, TVContentActivity.class);
            intent.putExtra(TVContentActivity.DEEP_LINK_VIDEO_PLAYBACK_ACTION, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(intent);
        } else if (useNewMobileLayout(ctx)) {
            startActivity(ctx, new Intent(ctx, MobilePlayerActivity.class), backStack);
        } else {
            startActivity(ctx, new Intent(ctx, PlayerActivity.class), backStack);
        }
    }

    private static void startActivity(Context ctx, Intent intent, boolean backStack) {
        // An activity context can start the next screen directly and then finish itself when
        // backStack is false.
        if (ctx instanceof Activity) {
            ctx.startActivity(intent);
            if (!backStack) {
                ((Activity) ctx).finish();
            }
        } else {
            // A non-activity context (for example the application) needs a new task to start an
            // activity. Nothing is finished in that case, whatever backStack says.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }
}

/*
 * Defines action names and extra keys for broadcasts sent within the app through
 * LocalBroadcastManager, plus static helpers that build and send each broadcast. Each action name
 * is the class name plus a suffix, and receivers read the extras with the matching key constants.
 * Several sendMovieClipSelected overloads fill in default values and end in the five-argument
 * form.
 */
package com.evtato.lucasoiltv.android.tv;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.player.TVVideoWidget;

public class TvIntent {

    /**
     * Broadcast for a chosen clip, carrying the clip, action, initiator and resume extras keyed
     * below.
     */
    public static String MOVIE_CLIP_SELECTED_ACTION = TvIntent.class.getName()
            + ".MOVIE_CLIP_SELECTED";

    // Movie clip passed with this MOVIE_CLIP_KEY value
    public static String MOVIE_CLIP_KEY = "clip";
    public static String MOVIE_CLIP_ACTION_KEY = "action";
    /**
     * The shorter overloads set this to 0.
     */
    public static String MOVIE_CLIP_INITIATOR_KEY = "initiator";
    /**
     * The shorter overloads without explicitResume set this to false.
     */
    public static String MOVIE_CLIP_RESUME_KEY = "resume";


    public static String CATEGORY_SELECTED_ACTION = TvIntent.class.getName()
            + ".CATEGORY_SELECTED";
    // Category passed with this CATEGORY_KEY value
    public static String CATEGORY_KEY = "category";
    /**
     * sendCategorySelected without a flag sets this to true.
     */
    public static String CATEGORY_SHOW_SPOTLIGHTS_KEY = "show_spotlights";

    public static String NOTIFY_VIDEO_SCALE_CHANGED = TvIntent.class.getName()
            + ".VIDEO_SCALE_CHNAGED";
    /**
     * Shares the text "state" with NOTIFY_MENU_STATE_KEY; the two are told apart only by action,
     * and the values differ in type (scale enum vs boolean).
     */
    public static String NOTIFY_VIDEO_SCALE_STATE_KEY = "state";


    public static String NOTIFY_MENU_STATUS_CHANGED = TvIntent.class.getName()
            + ".MENU_STATE_CHANGED";
    public static String NOTIFY_MENU_STATE_KEY = "state";

    public static String NOTIFY_UP_NEXT = TvIntent.class.getName() + ".UP_NEXT";
    /**
     * Int extra holding the countdown passed to sendNotifyUpNext.
     */
    public static String NOTIFY_UP_NEXT_COUNTDOWN = "countdown";

    public static String CONTENT_ITEM_WIDGET_FOCUSED_ACTION = TvIntent.class.getName()
            + ".CONTENT_ITEM_WIDGET_FOCUSED";
    public static String CONTENT_ITEM_WIDGET_FOCUSED = "focused";

    /**
     * Full form of the clip-selected broadcast, to which the other overloads delegate.
     */
    public static void sendMovieClipSelected(final Context context, final MovieClip movieClip,
            MovieClipClickHandler.ACTION action, int initiator, boolean explicitResume) {
        Intent intent = new Intent(MOVIE_CLIP_SELECTED_ACTION);
        intent.putExtra(MOVIE_CLIP_KEY, movieClip);
        intent.putExtra(MOVIE_CLIP_ACTION_KEY, action);
        intent.putExtra(MOVIE_CLIP_INITIATOR_KEY, initiator);
        intent.putExtra(MOVIE_CLIP_RESUME_KEY, explicitResume);
        // Only receivers registered with this process's LocalBroadcastManager get the broadcast.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendMovieClipSelected(final Context context, final MovieClip movieClip,
            MovieClipClickHandler.ACTION action, int initiator) {
        sendMovieClipSelected(context, movieClip, action, initiator, false);
    }

    public static void sendMovieClipSelected(final Context context, final MovieClip movieClip,
            MovieClipClickHandler.ACTION action) {
        // Keeps the resume flag false by going through the four-argument overload.
        sendMovieClipSelected(context, movieClip, action, 0);
    }

    public static void sendMovieClipSelected(final Context context, final MovieClip movieClip,
            MovieClipClickHandler.ACTION action, boolean explicitResume) {
        sendMovieClipSelected(context, movieClip, action, 0, explicitResume);
    }

    public static void sendNotifyVideoScaleStateChanged(final Context context, TVVideoWidget.SCALED_VIDEO_STATE state) {
        Intent intent = new Intent(NOTIFY_VIDEO_SCALE_CHANGED);
        // An enum value is Serializable, so it is stored as a Serializable extra.
        intent.putExtra(NOTIFY_VIDEO_SCALE_STATE_KEY, state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public static void sendCategorySelected(final Context context, final Category category) {
        // Spotlights default to shown.
        sendCategorySelected(context, category, true);
    }

    public static void sendCategorySelected(final Context context, final Category category,
            boolean showSpotlights) {
        Intent intent = new Intent(CATEGORY_SELECTED_ACTION);
        intent.putExtra(CATEGORY_KEY, category);
        intent.putExtra(CATEGORY_SHOW_SPOTLIGHTS_KEY, showSpotlights);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendMenuStatusChanged(final Context context, boolean isMenuOpen) {
        Intent intent = new Intent(NOTIFY_MENU_STATUS_CHANGED);
        // True means the menu is open.
        intent.putExtra(NOTIFY_MENU_STATE_KEY, isMenuOpen);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendNotifyUpNext(final Context context, int countdown) {
        Intent intent = new Intent(NOTIFY_UP_NEXT);
        intent.putExtra(NOTIFY_UP_NEXT_COUNTDOWN, countdown);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendContentItemFocused(final Context context, boolean hasFocus){
        Intent intent = new Intent(CONTENT_ITEM_WIDGET_FOCUSED_ACTION);
        // Boolean telling whether a content item widget gained or lost focus.
        intent.putExtra(CONTENT_ITEM_WIDGET_FOCUSED, hasFocus);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}

/*
 * Builds flat key/value analytics records for sessions, screen views, playback, advertising, user,
 * commerce, voice-directive, device-info and exception events, and posts them to a backend. Each
 * record is a ContentValues whose "type" key selects the record kind, and whose other keys depend
 * on which send method built it. Every send method ends in sendPostTracker, which appends the
 * record to mTrackerQueue under that queue's monitor and wakes the waiting worker. The constructor
 * starts a DispatchThread that takes records from the head of the queue in arrival order and hands
 * each to Channel.getInstance().postAnalyticTrack. As a result, callers never block on the
 * network.
 */
package com.cisco.infinitevideo.api;

import android.content.ContentValues;
import android.util.Log;

import com.cisco.infinitevideo.internal.utils.LogUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Package-private analytics sender; each instance owns its own queue and starts its own dispatch
 * thread when constructed.
 */
class AppAnalytics {
    /*************************** Constants **************************************/
    // map from string UI event to supported analytic event
    static final String ANALYTICS_EVENT_PLAY = "Play";
    static final String ANALYTICS_EVENT_DEEPLINK = "Deep Link";
    static final String ANALYTICS_EVENT_PAUSE = "Pause";
    static final String ANALYTICS_EVENT_STOP = "Stop";
    static final String ANALYTICS_EVENT_REWIND = "Rewind";
    static final String ANALYTICS_EVENT_FORWARD = "Forward";
    static final String ANALYTICS_EVENT_BUY = "Buy";
    static final String ANALYTICS_EVENT_RESUME = "Resume";
    static final String ANALYTICS_EVENT_BITRATE = "Bitrate";
    static final String ANALYTICS_EVENT_BITRATELEVEL = "BitrateLevel";
    static final String ANALYTICS_EVENT_SUBTITLE_ON = "Subtitle On";
    static final String ANALYTICS_EVENT_SUBTITLE_OFF = "Subtitle Off";
    /**
     * Holds the same string as ANALYTICS_EVENT_PLAY, so the two constants compare equal and cannot
     * be told apart by value alone.
     */
    static final String ANALYTICS_EVENT_ADVERTISING_PLAY = "Play";
    static final String ANALYTICS_EVENT_ADVERTISING_PERCENTILE = "Ad";

    static final String ANALYTICS_EVENT_ADD = "Add";
    static final String ANALYTICS_EVENT_REMOVE = "Remove";
    static final String ANALYTICS_EVENT_LOGIN = "Login";
    static final String ANALYTICS_EVENT_LOGOUT = "Logout";
    static final String ANALYTICS_EVENT_SIGN_UP = "Signup";

    static final String ANALYTICS_EVENT_BUFFERING_START = "Buffering";
    static final String ANALYTICS_EVENT_BUFFERING_END = "Buffer Time";
    static final String ANALYTICS_EVENT_SEARCH = "Search";
    static final String ANALYTICS_EVENT_SPOTLIGHT = "Spotlight";
    static final String ANALYTICS_EVENT_SPOTLIGHT_FULLSCREEN = "Spotlight Fullscreen";

    // screen view consts
    static final String ANALYTICS_SCREEN_GUIDE  =              "Guide";
    /**
     * Same text as ANALYTICS_EVENT_SEARCH, which sendEventPlayback compares against ignoring case.
     */
    static final String ANALYTICS_SCREEN_SEARCH = "Search";
    static final String ANALYTICS_SCREEN_FAVORITES =           "Favorites";
    static final String ANALYTICS_SCREEN_PURCHASE =            "Purchase";
    static final String ANALYTICS_SCREEN_LIVE =                "Live";
    static final String ANALYTICS_SCREEN_PRODUCTS =            "Products";
    static final String ANALYTICS_SCREEN_ACCOUNT =             "Account";
    static final String ANALYTICS_SCREEN_HELP =                "Help";
    static final String ANALYTICS_SCREEN_SUPPORT =             "Support";
    static final String ANALYTICS_SCREEN_MORE =                "More";
    static final String ANALYTICS_SCREEN_TERM_OF_SERVICE =     "TOS";
    static final String ANALYTICS_SCREEN_SUB_CATEGORY =         "Sub+Category";
    static final String ANALYTICS_SCREEN_SIGNIN =               "Sign+In";

    static final String ANALYTICS_SCREEN_PARENTAL =             "Parental Pin";
    static final String ANALYTICS_SCREEN_ROADBLOCK =           "Roadblock";

    // session consts
    static final String ANALYTICS_SESSION_START = "start";
    static final String ANALYTICS_SESSION_END = "end";

    // facebook consts
    static final String ANALYTICS_EVENT_FACEBOOK_SHARE = "share";

    /** queue of tracker items to post to backend */
    Queue<ContentValues> mTrackerQueue;

    /**
     * Reports a crash's message as an exception record with value 1. It only enqueues the record;
     * the dispatch thread posts it later, so delivery depends on that thread still running.
     */
    Thread.UncaughtExceptionHandler mUeh = new Thread.UncaughtExceptionHandler(){

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            sendException(ex.getMessage(), 1);
        }

    };

    /**
     * A session record carries the status under "cat" and nothing else besides its type.
     */
    void sendSession(String status){
        ContentValues nameValuePairs = new ContentValues();
        nameValuePairs.put("type",      "session");
        nameValuePairs.put("cat",       status);

        sendPostTracker(nameValuePairs);
    }

    /**
     * this is what UI should call to send screen view begin event
     * @param viewName
     */
    void sendScreenView(String viewName, int categoryId, String title, boolean isSubcategory){
        // Example: categoryId 42 with title "News" gives video_id "42" and source_id "News"; with
        // a null title it gives cat_id "42" instead; a categoryId of 0 or below adds neither.
        ContentValues 	nameValuePairs = new ContentValues();

        nameValuePairs.put("type",      "screen");
        // Without the subcategory flag the screen record has no "cat" key at all.
        if (isSubcategory) {
            nameValuePairs.put("cat", ANALYTICS_SCREEN_SUB_CATEGORY);
        }
        nameValuePairs.put("contentdesc",       viewName);

        if((categoryId > 0) && (title != null))
        {
            nameValuePairs.put("video_id", String.valueOf(categoryId));
            nameValuePairs.put("source_id", title);
        }
        else if (categoryId > 0){
            nameValuePairs.put("cat_id", String.valueOf(categoryId));
        }

        sendPostTracker(nameValuePairs);
    }

    void sendEventDeepLink(String videoId, int locationId, String searchTerm) {
        ContentValues   nameValuePairs = new ContentValues();
        nameValuePairs.put("type",      "event");
        nameValuePairs.put("cat",       "Universal_Search");
        nameValuePairs.put("act",       ANALYTICS_EVENT_DEEPLINK);
        nameValuePairs.put("label",     searchTerm);
        nameValuePairs.put("video_id",  videoId);
        // Stored as an Integer rather than a String, unlike the id fields in the other records.
        nameValuePairs.put("source_id",  locationId);

        sendPostTracker(nameValuePairs);
    }

    void sendDeviceInformation(String deviceModel, String osVersion){
        ContentValues 	nameValuePairs = new ContentValues();
        nameValuePairs.put("type",      "info");
        nameValuePairs.put("device",    deviceModel);
        nameValuePairs.put("os_ver",    osVersion);

        sendPostTracker(nameValuePairs);
    }

    /**
     * Shares the "session" type with sendSession but carries app name and version instead of a
     * "cat" status.
     */
    void sendApplicationInformation(String applicationName, String applicationVersion){
        ContentValues 	nameValuePairs = new ContentValues();
        nameValuePairs.put("type",      "session");
        nameValuePairs.put("appname",   applicationName);
        nameValuePairs.put("appver",    applicationVersion);

        sendPostTracker(nameValuePairs);
    }

    /**
     * The action must be non-null, because it is compared with equalsIgnoreCase. Example: "Search"
     * yields only type, cat, act, label and clip ids; "Rewind" or "Forward" adds contentdesc and
     * vpos but no value; "Play" adds contentdesc, value and vpos.
     */
    void sendEventPlayback(String action, String label, int value, int vpos, MovieClip clip){

        ContentValues 	nameValuePairs = new ContentValues();

        nameValuePairs.put("type",    "event");
        nameValuePairs.put("cat",     "Video");
        nameValuePairs.put("act",     action);
        nameValuePairs.put("label",   label);

        if( !action.equalsIgnoreCase(ANALYTICS_EVENT_SEARCH) )
        {
            nameValuePairs.put("contentdesc",  label);
            if( !action.equalsIgnoreCase(ANALYTICS_EVENT_REWIND) && !action.equalsIgnoreCase(ANALYTICS_EVENT_FORWARD))
            {
                nameValuePairs.put("value",   Integer.toString(value));
            }
            nameValuePairs.put("vpos",    Integer.toString(vpos));
        }

        // Trailer clips are reported without video_id and source_id; a null clip is also skipped.
        if(clip != null && !(clip instanceof Trailer)){
            nameValuePairs.put("video_id", String.valueOf( clip.getId() ));
            nameValuePairs.put("source_id", clip.getSourceId());
        }

        sendPostTracker(nameValuePairs);
    }

    void sendEventAdvertising(String action, String label, String contentDesc, MovieClip clip){
        ContentValues 	nameValuePairs = new ContentValues();

        nameValuePairs.put("type",          "event");
        nameValuePairs.put("cat",           "Advertising");
        nameValuePairs.put("act",           action);
        nameValuePairs.put("label",         label);
        // A null or empty description leaves the key out rather than sending an empty field.
        if( contentDesc != null && !contentDesc.isEmpty() )
            nameValuePairs.put("contentdesc",           contentDesc);

        // Unlike playback records, advertising records attach ids for any non-null clip, Trailer
        // included.
        if(clip != null){
            nameValuePairs.put("video_id",      String.valueOf( clip.getId() ));
            nameValuePairs.put("source_id",     clip.getSourceId());
        }

        sendPostTracker(nameValuePairs);
    }

    void sendEventUser(String action) {
        ContentValues 	nameValuePairs = new ContentValues();

        nameValuePairs.put("type",          "event");
        nameValuePairs.put("cat",           "User");
        nameValuePairs.put("act",           action);
        // The action is sent twice, as both "act" and "contentdesc".
        nameValuePairs.put("contentdesc",           action);
        sendPostTracker(nameValuePairs);
    }

    void sendEventCommerce(String action, String transactionId, String itemCode, String itemName,
                           String price, String currencyCode, String storeId)
    {
        ContentValues nameValuePairs = new ContentValues();

        // Commerce records have no "cat". The action, transaction id, item code and store id are
        // always put, even when null; itemqty is always the Integer 1.
        nameValuePairs.put("type",          "commerce");
        nameValuePairs.put("act",           action);
        nameValuePairs.put("contentdesc",   action);
        nameValuePairs.put("transid",       transactionId);
        nameValuePairs.put("itemcode",      itemCode);
        nameValuePairs.put("itemqty",       1);
        nameValuePairs.put("appstore",  storeId);
        // Name, price and currency are each left out when null or empty.
        if (itemName != null && !itemName.isEmpty()) {
            nameValuePairs.put("itemname", itemName);
        }
        if(price != null && !price.isEmpty()) {
            nameValuePairs.put("itemprice", price);
        }
        if (currencyCode != null && !currencyCode.isEmpty()) {
            nameValuePairs.put("currcode", currencyCode);
        }

        sendPostTracker(nameValuePairs);
    }

    void sendEventAlexa(String action, String label) {
        ContentValues 	nameValuePairs = new ContentValues();

        nameValuePairs.put("type",    "event");
        nameValuePairs.put("cat",     "AlexaDirective");
        nameValuePairs.put("act",     action);
        nameValuePairs.put("label",   label);

        sendPostTracker(nameValuePairs);
    }

    void sendException(String errorDescription, int value){
        ContentValues 	nameValuePairs = new ContentValues();
        // The error text goes under "cat" and the numeric code, as a string, under "act".
        nameValuePairs.put("type",		"exception");
        nameValuePairs.put("cat",		errorDescription);
        nameValuePairs.put("act", 	    Integer.toString(value));

        sendPostTracker(nameValuePairs);
    }

    AppAnalytics(){
        // initialize dispatch thread
        mTrackerQueue  = new LinkedList<ContentValues>();

        DispatchThread dispatchThread = new DispatchThread();
        dispatchThread.start();
    }

    /** queue an item for the dispatch thread */
    void sendPostTracker(ContentValues values) {
        // Holding the queue's monitor makes add and notify atomic with the consumer's size check,
        // so a wakeup cannot be lost between its check and its wait.
        synchronized (mTrackerQueue) {
            mTrackerQueue.add(values);
            mTrackerQueue.notify();
        }
    }

    /**
     * Single consumer for mTrackerQueue; runs for the life of the process unless its loop throws.
     */
    class DispatchThread extends Thread {

        @Override
        public void run() {
            try {
                // Creates a LogUtils with the given arguments and enables it once, before the
                // dispatch loop starts.
                new LogUtils("1msga2", true).setEnabled(true);
                while (true) {
                    ContentValues values = null;
                    // take the next item from head of queue
                    synchronized (mTrackerQueue) {
                        // Rechecks the size after each wakeup, because wait can return without a
                        // notify.
                        while (mTrackerQueue.size() == 0) {
                            mTrackerQueue.wait();
                        }
                        // Takes the oldest record while still holding the lock. Posting then
                        // happens outside the lock, so producers are not blocked during the
                        // network call.
                        values = mTrackerQueue.remove();
                    }
                    // now send to backend
                    try {
                        // A failed post is logged and the record is dropped, not re-queued; the
                        // loop continues with the next record.
                        Channel.getInstance().postAnalyticTrack(values);
                    } catch (Exception e) {
                        Log.e(AppAnalytics.class.getName(), "Exception posting track :" + e, e);
                    }
                }
            } catch (Exception e) {
                // Reached when wait is interrupted or the loop throws. The thread then ends, and
                // later records stay in the queue with no consumer.
                Log.e(AppAnalytics.class.getName(), "Exception in run loop :" + e, e);
            }
        }

    }
}

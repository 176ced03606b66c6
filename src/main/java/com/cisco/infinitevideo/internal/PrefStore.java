/*
 * Static helpers that keep app and session values in one private SharedPreferences file named by
 * KEY; the class holds no state of its own, so that file is the only thing its methods share. Each
 * setter opens the file, writes one key through an editor and commits synchronously, returning
 * commit's success flag. Each getter reads one key and falls back to a fixed default when the key
 * is absent. getGuid is the one getter that writes, creating an id on first use, and clear wipes
 * every key, including that id.
 */
package com.cisco.infinitevideo.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.cisco.infinitevideo.api.epg.EpgChannel;

import java.util.List;
import java.util.UUID;

public class PrefStore {

    /**
     * Name of the preferences file every method opens; changing it leaves all earlier stored
     * values unreachable.
     */
    private static final String KEY = "welrino";

    /**
     * Keys inside that file, each written by a setter and read by a getter, so renaming one makes
     * values saved under the old key unreadable.
     */
    private static final String GUID = "uid";
    private static final String FBID = "fbid";
    private static final String TOKEN = "token";
    private static final String EXT_ID = "extid";
    private static final String NAME = "name";
    private static final String LAST_ROW = "row";
    private static final String CHANNEL = "channel";
    private static final String VOLUME = "volume";
    private static final String UPGRADELAUNCHES = "appupgradelaunches";
    private static final String APPRATELAUNCHES = "appratelaunches";
    private static final String LAST_SYNC = "last_sync";
    private static final String ADOBEPASS_MVPD = "mvpd";
    private static final String NOAPPRATE = "noapprate";
    private static final String APP_MESSAGE_EPOCH = "app_message_epoch";
    private static final String PREFERED_LOCALE = "preferred_locale";
    private static final String APPSTORE_EMAIL = "appstore_email";
    private static final String TERM_SERVICE_ACCEPTED = "appstore_tos";
    private static final String RECENT_EPG_CHANNELS = "recent_epg_channels";

    /**
     * commit() writes synchronously and returns true only once the value is persisted, which is
     * the flag returned here and by the other setters.
     */
    public static boolean setNoAppRate(boolean noshow, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putBoolean(NOAPPRATE, noshow);
        return editor.commit();
    }

    /**
     * putLong takes a primitive long, so the boxed argument is unboxed and must not be null or a
     * NullPointerException is thrown.
     */
    public static boolean setAppMessageEpoch(Long messageEpoc, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putLong(APP_MESSAGE_EPOCH, messageEpoc);
        return editor.commit();
    }

    /**
     * Same unboxing rule as setAppMessageEpoch: launchCount must be non-null.
     */
    public static boolean setAppRateLaunches(Long launchCount, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putLong(APPRATELAUNCHES, launchCount);
        return editor.commit();
    }

    /**
     * Uses a separate key from setAppRateLaunches, so the two launch counters never overwrite each
     * other; launchCount must be non-null.
     */
    public static boolean setAppUpgradeLaunches(Long launchCount, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putLong(UPGRADELAUNCHES, launchCount);
        return editor.commit();
    }

    /**
     * Replaces any id that getGuid generated earlier, so later getGuid calls return this value.
     */
    public static boolean setUid(String guid, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putString(GUID, guid);
        return editor.commit();
    }

    /**
     * last_sync is unboxed by putLong and must be non-null; getLastSync reads it back with 0 as
     * the default.
     */
    public static boolean setLastSync(Long last_sync, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putLong(LAST_SYNC, last_sync);
        return editor.commit();
    }

    public static boolean setFBID(String fbid, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putString(FBID, fbid);
        return editor.commit();
    }

    /**
     * The argument, despite its name, is stored under the TOKEN key, not under FBID.
     */
    public static boolean setToken(String fbid, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putString(TOKEN, fbid);
        return editor.commit();
    }

    /**
     * Stored as an int; getRow returns 0 when nothing has been saved.
     */
    public static boolean setRow(int row, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putInt(LAST_ROW, row);
        return editor.commit();
    }

    public static boolean setName(String name, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putString(NAME, name);
        return editor.commit();
    }

    public static boolean setExtID(String extid, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putString(EXT_ID, extid);
        return editor.commit();
    }

    public static boolean setChannelCode(String channelCode, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putString(CHANNEL, channelCode);
        return editor.commit();
    }

    /**
     * getVolume uses -1 as its default, so any value stored here, including 0, can be told apart
     * from never having been set.
     */
    public static boolean setVolume(int vol, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putInt(VOLUME, vol);
        return editor.commit();
    }

    /**
     * Returns 0 when no epoch has been stored yet.
     */
    public static long getAppMessageEpoch(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getLong(APP_MESSAGE_EPOCH, 0);
    }

    /**
     * Defaults to false, so the rating prompt counts as allowed until setNoAppRate(true, ...) is
     * called.
     */
    public static boolean getNoAppRate(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getBoolean(NOAPPRATE, false);
    }

    public static long getAppRateLaunches(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getLong(APPRATELAUNCHES, 0);
    }

    public static long getAppUpgradeLaunches(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getLong(UPGRADELAUNCHES, 0);
    }

    /**
     * Lazily creates the id: when the key is absent it stores a random UUID string through setUid
     * and then reads it back, so the first call and every later call return the same value until
     * clear or setUid replaces it.
     */
    public static String getGuid(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // contains is checked rather than null from getString, so a stored value is never
        // regenerated.
        if (!savedSession.contains(GUID)) {
            setUid(UUID.randomUUID().toString(), context);
        }
        return savedSession.getString(GUID, null);
    }

    public static long getLastSync(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getLong(LAST_SYNC, 0);
    }

    public static String getFBID(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getString(FBID, null);
    }

    public static String getToken(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getString(TOKEN, null);
    }

    public static int getRow(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getInt(LAST_ROW, 0);
    }

    public static String getName(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getString(NAME, null);
    }

    /**
     * -1 means no volume has been saved.
     */
    public static int getVolume(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getInt(VOLUME, -1);
    }

    public static String getExtID(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getString(EXT_ID, null);
    }

    public static String getChannelCode(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getString(CHANNEL, null);
    }

    /**
     * Removes every key in the file, including the generated id, so the next getGuid call creates
     * a new one; the commit result is discarded.
     */
    public static void clear(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.clear();
        editor.commit();
    }

    public static String getAdobePassProvider(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getString(ADOBEPASS_MVPD, null);
    }

    public static boolean setAdobePassProvider(String mvpd, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putString(ADOBEPASS_MVPD, mvpd);
        return editor.commit();
    }

    public static String getPreferedLocale(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getString(PREFERED_LOCALE, null);
    }

    /**
     * Takes the context as the first argument, unlike most setters here, which take it last.
     */
    public static boolean setPreferedLocale(Context context, String locale) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putString(PREFERED_LOCALE, locale);
        return editor.commit();
    }

    public static String getAppStoreEmail(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getString(APPSTORE_EMAIL, null);
    }

    public static boolean setAppStoreEmail(String email, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putString(APPSTORE_EMAIL, email);
        return editor.commit();
    }

    /**
     * Returns false until setTOSAccepted(true, ...) has been committed.
     */
    public static boolean getTOSAccepted(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getBoolean(TERM_SERVICE_ACCEPTED, false);
    }

    public static boolean setTOSAccepted(boolean accepted, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putBoolean(TERM_SERVICE_ACCEPTED, accepted);
        return editor.commit();
    }

    /**
     * Stores only the channel numbers, joined with commas in list order and with no trailing
     * comma; for channels numbered 5, 12 and 7 the stored value is "5,12,7". The list must be
     * non-null.
     */
    public static boolean setRecentEpgChannels(Context context, List<EpgChannel> channels) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < channels.size(); i++) {
            sb.append(channels.get(i).getChannelNumber());
            // The separator is appended after every element except the last.
            if (i < channels.size() - 1) {
                sb.append(',');
            }
        }
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putString(RECENT_EPG_CHANNELS, sb.toString());
        return editor.commit();
    }

    /**
     * Returns the raw comma-joined string written by setRecentEpgChannels, or null if it was never
     * written; callers must split it themselves.
     */
    public static String getRecentEpgChannels(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getString(RECENT_EPG_CHANNELS, null);
    }
}

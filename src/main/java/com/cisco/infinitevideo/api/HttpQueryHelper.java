package com.cisco.infinitevideo.api;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.Log;

import com.cisco.infinitevideo.internal.AppConsts;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * API Helper to allow for launching of web based queries.
 *
 * All (non-async) call return results on the calling thread.
 */
public class HttpQueryHelper {
    private static final String TAG = HttpQueryHelper.class.getName();
    /**
     * Shared by all helper instances; assigned only after a successful load.
     */
    private static Channel CHANNEL;


    /**
     * Does a search on the built-in search engine.
     *
     * @param query   String to query for
     * @return ContentSet of OmsObj sub-class objects of the query.
     */
    public ContentSet doSearch(Context context, String query) {
        Log.d(TAG, "doSearch(): " + query);
        // Creating the context may load the channel first, which can block this thread.
        OmsContext omsContext = createContext(context);
        OmsObj obj = new OmsObj(omsContext);
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("data", query);

        // No listener is passed, so the result comes back as the return value.
        return (ContentSet) obj.action(OmsObj.eActionType.KEYWORD_SEARCH, params, null);
    }

    public MovieClip findMovie(Context context, int videoId) {
        OmsContext omsContext = createContext(context);
        OmsObj obj = new OmsObj(omsContext);
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("data", videoId);

        return (MovieClip) obj.action(OmsObj.eActionType.KEYWORD_FINDMOVIE, params, null);
    }

    /**
     * gets a list of spotlights available for use with the current channel.
     *
     * @param context Application context
     */
    public ContentSet getSpotlight(Context context) {
        Log.d(TAG, "getSpotlight(): ");
        OmsContext omsContext = createContext(context);
        Channel obj = new Channel(omsContext);
        HashMap<String, Object> params = new HashMap<String, Object>();

        // An empty map is passed, not null.
        return (ContentSet) obj.action(OmsObj.eActionType.KEYWORD_CHANNEL_SPOTLIGHTS, params, null);
    }

    /**
     * @param bExportedOnly True if should only return channels marked export to client. False for all.
     */
    public ContentSet getEpgChannels(Context context, boolean bExportedOnly) {
        Log.d(TAG, "getEpgChannels(): ");
        OmsContext omsContext = createContext(context);
        Channel obj = new Channel(omsContext);
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("data", bExportedOnly);

        return (ContentSet) obj.action(OmsObj.eActionType.KEYWORD_EPG_CHANNELS, params, null);
    }

    /**
     * Returns the currently loaded channel. If the channel isn't loaded, this will attempt to load the channel. This API stores the channel object instance so it can reused.
     *
     * NOTE: If the channel is not loaded, this may block the calling thread!
     *
     * @param context Application context
     * @return Channel, null if this was unable to obtain a channel
     */
    @Nullable
    public Channel loadChannel(Context context) {
        Log.d(TAG, "loadChannel(): ");
        Channel channel = null;

        // Lookup order: the Channel's own instance, then the cached one here, and only then a
        // fresh load.
        if (Channel.getInstance() != null) {
            channel = Channel.getInstance();
        } else if (CHANNEL != null) {
            channel = CHANNEL;
        } else {
            OmsContext omsContext = new OmsContext(context, AppConsts.CHANNEL_CODE);
            Channel obj = new Channel(omsContext);

            try {
                obj.loadChannel();
                // Cached only after loadChannel succeeds, so a failed load leaves CHANNEL null and
                // the next call retries.
                CHANNEL = obj;
                channel = CHANNEL;
            } catch (Exception e) {
                Log.e(TAG, "loadChannel():", e);
            }
        }

        return channel;
    }

    /**
     * Fetches a URL for video streaming
     */
    public MovieClip getStreamsURL(int videoId, Context context) {
        OmsContext omsContext = createContext(context);
        OmsObj obj = new MovieClip(omsContext);
        // A fresh meta holding only the id; the load action is expected to fill in the rest.
        obj.meta = new JSONObject();
        try {
            obj.meta.put("id", videoId);
        } catch ( Exception e) {
            Log.e(TAG, "Un-expected JSON error", e);
        }

        // Bit mask of the details to load
        int types = 35;
        // Sent as the decimal string "35", which is binary 100011: bits 0, 1 and 5.
        HashMap<String, Object> loadParams = new HashMap<String, Object>();

        loadParams.put("data", Integer.toString(types));

        MovieClip mc = (MovieClip) obj.action(OmsObj.eActionType.KEYWORD_LOAD, loadParams, null);

        return mc;
    }

    /**
     * This is like a generic HttpGet using a freshly obtained OmsContext.
     */
    public String downloadFile(Context context, String URL) {
        Log.d(TAG, "downloadFile(): " + URL);
        OmsContext omsContext = createContext(context);

        String retVal = null;
        try {
            // Returns null on any failure; the error is only logged at debug level.
            retVal = omsContext.execHttpGetImpl(URL, null, null, false, true);
        } catch (Exception e) {
            Log.d(TAG, "donwnloadFile() error", e);
        }

        return retVal;
    }


    /**
     * Ensures the channel is loaded, then creates a new OmsContext for it.
     */
    private OmsContext createContext(Context context) {
        // The result is ignored; the call loads and caches the channel as a side effect, and a
        // context is created even if that fails.
        loadChannel(context);

        OmsContext retVal = new OmsContext(context, AppConsts.CHANNEL_CODE);

        return retVal;
    }


}

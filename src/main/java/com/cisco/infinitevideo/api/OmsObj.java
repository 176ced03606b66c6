/*
 * Wraps one node of the remote video catalogue, such as a channel, category, video set, video, EPG
 * entry or error, and runs every server call made on its behalf. Each instance holds its parsed
 * JSON in meta, child objects in contentArray and loaded sub-collections in contentDict, and all
 * requests go through the shared omsContext. Callers invoke action() with a keyword; actionImpl()
 * checks that the keyword suits this object's type and then calls one load or post method. Most
 * post methods pass the response to checkPostResult(), which returns this on success or a new
 * kApiErr object. Login and device methods cast this to Channel and rewrite the cached user in
 * AppConsts, PrefStore and the channel's entitlements.
 */
package com.cisco.infinitevideo.api;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.cisco.infinitevideo.api.drm.DrmMetadata;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.JSONAdapter;
import com.cisco.infinitevideo.internal.PrefStore;
import com.cisco.infinitevideo.internal.utils.HttpClientUtils;
import com.cisco.infinitevideo.internal.utils.PerfUtils;
import com.cisco.infinitevideo.internal.utils.ThreadPoolHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable base for the catalogue nodes: subclasses are told apart only by the type tag, and the
 * casts in actionImpl() depend on that tag matching the real subclass.
 */
public class OmsObj implements Parcelable {

    static final String ERROR_INVALID_PARAM = "Invalid param(s)";
    static final String ERROR_NETWORK_HTTP = "Http error(%d). Please contact server admin";

    /**
     * Keys under which loadEpg(), loadPlaylist(), loadRelated() and loadEpisodic() store the
     * ContentSet they build in this object's meta.
     */
    static final String MOVIE_EPG = "epg";
    static final String MOVIE_PLAYLIST = "playlist";
    static final String MOVIE_RELATED = "related_content";
    static final String MOVIE_SEASONS = "seasons";
    static final String MOVIE_EPG_TYPE = "mini_epg_layout" ;

    private static final String TAG = OmsObj.class.getName();
    /**
     * Values of a category's "geo_type" field, read in checkCountryCode(Category): 1 means geo_csv
     * lists the allowed countries, 2 the denied ones, and anything else applies no restriction.
     */
    private static final int GEO_TYPE_NONE = 0;
    private static final int GEO_TYPE_ALLOW = 1;
    private static final int GEO_TYPE_DENY = 2;

    /**
     * Type tag for each node; kApiErr marks an error result built by makeError(), and
     * isApiSuccess() treats any other tag as success.
     */
    public enum eObjType {
        kChannel, kCategory, kSet, kVideo, kEpg, kEntitlement, kSku, kAdobePassMvpd, kUnkown, kApiErr, kCallback
    }

    /**
     * Keys that actionImpl() dispatches on; many of them are accepted only when this object's type
     * is kChannel, kVideo or kSet.
     */
    public enum eActionType {
        KEYWORD_LOAD_CHANNEL, KEYWORD_LOAD, KEYWORD_NEXT, KEYWORD_PREV,
        KEYWORD_EPG_CHANNELS, KEYWORD_EPG, KEYWORD_PLAYLIST, KEYWORD_RELATED, KEYWORD_EPISODIC, KEYWORD_SEARCH,
        KEYWORD_FAVORITE, KEYWORD_IN_PROGRESS, KEYWORD_VPOS,
        KEYWORD_FAVORITE_ADD, KEYWORD_FAVORITE_REMOVE, KEYWORD_VPOS_SET,
        KEYWORD_SIGNIN, KEYWORD_SIGNOUT, KEYWORD_CHANNEL_SPOTLIGHTS, KEYWORD_INAPP, KEYWORD_INAPP_VERIFICATION, KEYWORD_RATING,
        KEYWORD_APP_HEARTBEAT, KEYWORD_VIDEO_HEARTBEAT, KEYWORD_SPLASHADS, KEYWORD_ADOBEPASS_AUTHN, KEYWORD_ADOBEPASS_PROVIDERS,
        KEYWORD_ADOBEPASS_REG_CODE, KEYWORD_ADOBEPASS_REG_USER, KEYWORD_ANALYTIC_TRACK, KEYWORD_AUTHORIZATION, KEYWORD_FINDMOVIE,KEYWORD_FINDMOVIE_SOURCE_ID,
        KEYWORD_GET_LAUNCH_VIDEO,KEYWORD_GET_CONTNUE_WATCHING,
        KEYWORD_SIGNIN_OTP, KEYWORD_SIGNUP, KEYWORD_EMAIL_CODE, KEYWORD_RESET_PASSWORD
    }

    /**
     * Rebuilds an object from the fields written by writeToParcel(); if the stored meta or
     * contentDict text does not parse as JSON, the error is logged and null is returned in place
     * of an object.
     */
    public static final Creator<OmsObj> CREATOR = new Creator<OmsObj>() {
        @Override
        public OmsObj createFromParcel(Parcel source) {
            OmsObj obj;
            try {
                obj = new OmsObj(source);
            } catch (JSONException e) {
                Log.e(TAG, "createFromParcel() error:" + e, e);
                obj = null;
            }
            return obj;
        }

        @Override
        public OmsObj[] newArray(int size) {
            return new OmsObj[size];
        }
    };

    /**
     * Flag values placed in the login Bundle; partnerLoginTask() compares the "signin" entry
     * against localTrue.
     */
    private static String localTrue = "true";
    private static String localFalse = "false";

    /**
     * Shared request context that supplies base URLs, channel code, token, country code and the
     * Android Context used by every network call here.
     */
    protected OmsContext omsContext;
    protected JSONObject meta;
    protected JSONObject errorObject = null;
    protected List<OmsObj> contentArray;
    protected JSONObject contentDict;
    protected eObjType type;
    protected Exception lastError;
    /**
     * Set by loadEpisodic() from the season data of each episode; because it is rewritten per
     * episode, the value left over reflects the last episode parsed.
     */
    private boolean mIsSeriesSeasonSupported = true;

    /**
     * The context is taken from the Channel singleton, and stays null if no Channel instance
     * exists yet; makeError() builds its error objects through this constructor.
     */
    protected OmsObj() {
        meta = new JSONObject();
        contentArray = new ArrayList<OmsObj>();
        contentDict = new JSONObject();
        type = eObjType.kUnkown;
        lastError = null;
        omsContext = Channel.getInstance() != null ? Channel.getInstance().omsContext : null;
    }

    /**
     * Reads fields in the same order writeToParcel() writes them: type name, meta text, child
     * list, contentDict text; the two methods must be changed together or parcels will decode
     * wrongly.
     */
    protected OmsObj(Parcel in) throws JSONException {
        meta = new JSONObject();
        contentArray = new ArrayList<OmsObj>();
        contentDict = new JSONObject();
        type = eObjType.kUnkown;
        lastError = null;
        omsContext = Channel.getInstance() != null ? Channel.getInstance().omsContext : null;

        // Enum.valueOf throws IllegalArgumentException if the parcel holds a name that is not an
        // eObjType constant.
        this.type = Enum.valueOf(eObjType.class, in.readString());
        this.meta = new JSONObject(in.readString());
        in.readTypedList(this.contentArray, CREATOR);
        this.contentDict = new JSONObject(in.readString());
    }

    protected OmsObj(OmsContext omsCtx) {

        meta = new JSONObject();
        contentArray = new ArrayList<OmsObj>();
        contentDict = new JSONObject();
        type = eObjType.kUnkown;
        lastError = null;
        omsContext = omsCtx;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(meta.toString());
        dest.writeTypedList(contentArray);
        dest.writeString(contentDict.toString());
    }

    /**
     * With a listener, the work runs on the shared thread pool, this method returns null at once,
     * and the listener later gets the result and any exception on the main thread through
     * onPostExecute(). Without a listener the call blocks on the current thread; an exception is
     * logged, saved in lastError and null is returned, so synchronous callers must check lastError
     * rather than rely on a thrown exception.
     */
    protected OmsObj action(final eActionType keyword, final HashMap<String, Object> params,
                            final Channel.OnRemoteResultListener listener) {
        OmsObj rc = null;
        lastError = null;
        if (listener != null) {
            new AsyncTask<Void, Void, OmsObj>() {
                // Written in doInBackground and read in onPostExecute; AsyncTask orders the two,
                // so no extra synchronisation is used.
                Exception fatal = null;

                @Override
                protected OmsObj doInBackground(Void... voids) {
                    OmsObj rc = null;

                    try {
                        rc = actionImpl(keyword, params);
                    } catch (Exception e) {
                        Log.e(OmsObj.class.getName(), "action() doInBackground():" + e, e);
                        fatal = e;
                    }
                    return rc;
                }

                @Override
                protected void onPostExecute(OmsObj rc) {
                    listener.onResult(rc, fatal);
                }
            }.executeOnExecutor(ThreadPoolHelper.getThreadPoolExecutor(), new Void[0]);
        } else {
            try {
                rc = actionImpl(keyword, params);
            } catch (Exception e) {
                Log.e(OmsObj.class.getName(), "action():" + e);
                lastError = e;
            }
        }

        return rc;
    }

    /**
     * Chooses one load or post method for the keyword and times it with PerfUtils, logging the
     * elapsed time through Channel.sLog. When the keyword does not fit this object's type, an
     * OmsException with ERROR_INVALID_PARAM is thrown; a keyword without a case returns null. Keys
     * read from params differ by keyword, mostly "data", plus "authToken" for video loads and
     * "email" for email verification.
     */
    private OmsObj actionImpl(final eActionType keyword, final HashMap<String, Object> params) throws IOException, JSONException {
            OmsObj outObj = null;

        PerfUtils stopwatch = new PerfUtils();

        switch (keyword) {
            case KEYWORD_LOAD_CHANNEL:
                outObj = loadChannel();
                break;
            case KEYWORD_LOAD:
                // For a channel, a meta that already holds "next" means the channel was
                // initialised before, so only the home category is reloaded. Otherwise the channel
                // is registered and configured first, then its meta is pointed at the home
                // category JSON for this device and that category is loaded into this same object.
                if (type == eObjType.kChannel) {
                    if (meta.has("next")) {
                        outObj = loadCategory(true);
                        stopwatch.check(Channel.sLog, "home loaded, " + outObj.meta.getString("next"));
                    } else {
                        outObj = loadChannel();
                        String device = OmsContext.getDevice(omsContext.ctx);
                        String url = omsContext.getStaticUrl() + "/categories/v2/home." + device + ".json";
                        meta.put("label", "Home");
                        meta.put("next", url);
                        loadCategory(true);
                        stopwatch.check(Channel.sLog, "channel init");
                    }
                    // The navigation tree is built for every GUI theme except the leanback-like
                    // one.
                    if (AppConsts.getGUITheme() != AppConsts.eGUITheme.eLeanbackLike) {
                        loadNavigationHierarchy();
                    }
                } else if (type == eObjType.kCategory) {
                    outObj = loadCategory(false);
                    if (isApiSuccess(outObj)) {
                        Category category = (Category) outObj;
                        stopwatch.check(Channel.sLog, String.format("category loaded %s, %s", category.getLabel(), outObj.meta.getString("next")));
                    }
                } else if (type == eObjType.kVideo) {
                    // params "data" holds a decimal string that loadVideo() reads as a bit mask;
                    // for example "49" is 0x31, which loads streams (1), related content (0x10)
                    // and the bookmark position (0x20).
                    String types = (String) params.get("data");
                    String authorizationToken = (String) params.get("authToken");
                    outObj = loadVideo(Integer.parseInt(types), authorizationToken);
                    if (isApiSuccess(outObj)) {
                        MovieClip movie = (MovieClip) outObj;
                        stopwatch.check(Channel.sLog, String.format("video loaded %s, %s", movie.getId(), movie.getTitle()));
                    }
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_EPISODIC:
                if (type == eObjType.kVideo) {
                    // A kVideo object is cast to Series here, so KEYWORD_EPISODIC must only be
                    // sent to series objects or a ClassCastException follows.
                    Series series = (Series) this;
                    outObj = loadEpisodic(series);
                    ContentSet set = (ContentSet) outObj;
                    stopwatch.check(Channel.sLog, String.format("series loaded %s, total %d", series.getId(), set.count()));
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_PLAYLIST:
                if (type == eObjType.kVideo) {
                    outObj = loadPlaylist();
                    MovieClip movie = (MovieClip) this;
                    ContentSet set = (ContentSet) outObj;
                    stopwatch.check(Channel.sLog, String.format("playlist loaded %s, total %d", movie.getId(), set.count()));
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_RELATED:
                if (type == eObjType.kVideo) {
                    outObj = loadRelated();
                    MovieClip movie = (MovieClip) this;
                    ContentSet set = (ContentSet) outObj;
                    stopwatch.check(Channel.sLog, String.format("related loaded %s, total %d", movie.getId(), set.count()));
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_EPG:
                if (type == eObjType.kVideo) {
                    outObj = loadEpg();
                    MovieClip movie = (MovieClip) this;
                    ContentSet set = (ContentSet) outObj;
                    stopwatch.check(Channel.sLog, String.format("epg loaded %s, total %d", movie.getId(), set.count()));
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_EPG_CHANNELS:
                // A missing "data" value is treated as false, which loads the full channel list
                // rather than the export-only one.
                Boolean exportOnly  = (Boolean) params.get("data");
                outObj = loadEpgChannels(exportOnly == null ? false : exportOnly.booleanValue());
                ContentSet set = (ContentSet) outObj;
                stopwatch.check(Channel.sLog, String.format("epg channels loaded total %d", set == null ? 0 : set.count()));
                break;
            case KEYWORD_NEXT:
                if (type == eObjType.kSet) {
                    outObj = loadPage(true);
                    stopwatch.check(Channel.sLog, String.format("movie set next loaded %s", meta.getString("next")));
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_PREV:
                if (type == eObjType.kSet) {
                    outObj = loadPage(false);
                    stopwatch.check(Channel.sLog, String.format("movie set previous loaded %s", meta.getString("prev")));
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_SEARCH:
                outObj = loadSearch((String) params.get("data"));
                stopwatch.check(Channel.sLog, String.format("search retrieved, total %d", outObj.meta.optInt("found")));
                break;
            case KEYWORD_FAVORITE:
                outObj = loadFavorite();
                set = (ContentSet) outObj;
                stopwatch.check(Channel.sLog, "favorite downloaded, total " + set.count());
                break;
            case KEYWORD_VPOS:
                if (type == eObjType.kVideo) {
                    outObj = loadBookmark();
                    stopwatch.check(Channel.sLog, "vpos loaded");
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_FAVORITE_ADD:
                if (type == eObjType.kSet) {
                    // For favourites, params "data" holds the MovieClip to add or remove, and this
                    // object must be the favourites set whose contentArray mirrors the server
                    // list.
                    OmsObj childObj = (OmsObj) params.get("data");
                    outObj = postAddFavorite(childObj);
                    set = (ContentSet) this;
                    stopwatch.check(Channel.sLog, "added to favorite, total " + set.count());
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_FAVORITE_REMOVE:
                if (type == eObjType.kSet) {
                    OmsObj childObj = (OmsObj) params.get("data");
                    outObj = postRemoveFavorite(childObj);
                    set = (ContentSet) this;
                    stopwatch.check(Channel.sLog, "removed from favorite, total " + set.count());
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_VPOS_SET:
                outObj = postBookmark((ContentValues) params.get("data"));
                stopwatch.check(Channel.sLog, "vpos posted: " + params.get("data"));
                break;
            case KEYWORD_SIGNIN:
                outObj = postSignIn((ContentValues) params.get("data"));
                stopwatch.check(Channel.sLog, "user signed in ");
                break;
            case KEYWORD_SIGNUP:
                outObj = postSignUp((ContentValues) params.get("data"));
                stopwatch.check(Channel.sLog, "user signed up ");
                break;
            case KEYWORD_SIGNIN_OTP:
                outObj = postOtpLogin((ContentValues) params.get("data"));
                stopwatch.check(Channel.sLog, "user signed in with mobile number");
                break;
            case KEYWORD_SIGNOUT:
                outObj = postSignOut();
                stopwatch.check(Channel.sLog, "user signed out");
                break;
            case KEYWORD_IN_PROGRESS:
                outObj = loadBookmark();
                set = (ContentSet) outObj;
                stopwatch.check(Channel.sLog, "in progress (watched) downloaded, total " + set.count());
                break;
            case KEYWORD_RATING:
                if (type == eObjType.kVideo) {
                    outObj = postRating((Float) params.get("data"));
                    stopwatch.check(Channel.sLog, "rating posted");
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_CHANNEL_SPOTLIGHTS:
                if (type == eObjType.kChannel) {
                    outObj = loadChannelSpotlights();
                    set = (ContentSet) outObj;
                    stopwatch.check(Channel.sLog, "channel spotlights downloaded, total " + set.count());
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_INAPP:
                if (type == eObjType.kChannel) {
                    outObj = postInApp((ContentValues) params.get("data"));
                    stopwatch.check(Channel.sLog, "inapp purchase verified");
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_INAPP_VERIFICATION:
                if (type == eObjType.kChannel) {
                    outObj = loadEmailVerification((ContentValues) params.get("email"));
                    stopwatch.check(Channel.sLog, "inapp email verified");
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_APP_HEARTBEAT:
                if (type == eObjType.kChannel) {
                    outObj = postAppHeartbeat((ContentValues) params.get("data"));
                    stopwatch.check(Channel.sLog, "app heartbeat");
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_VIDEO_HEARTBEAT:
                if (type == eObjType.kVideo) {
                    outObj = postVideoHeartbeat((ContentValues) params.get("data"));
                    stopwatch.check(Channel.sLog, "video heartbeat");
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_SPLASHADS:
                outObj = loadSplashAds((String) params.get("data"));
                stopwatch.check(Channel.sLog, "splash ads donwloaded");
                break;
            case KEYWORD_ADOBEPASS_AUTHN:
                if (type == eObjType.kChannel) {
                    outObj = postAdobePassAuthZ((ContentValues) params.get("data"));
                    stopwatch.check(Channel.sLog, "adobe pass authN token");
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_ADOBEPASS_PROVIDERS:
                if (type == eObjType.kChannel) {
                    outObj = loadAdobePassProviders();
                    stopwatch.check(Channel.sLog, "adobe pass providers");
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_ADOBEPASS_REG_CODE:
                if (type == eObjType.kChannel) {
                    outObj = postAdobePassRegCode();
                    stopwatch.check(Channel.sLog, "adobe pass registraton code");
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_ADOBEPASS_REG_USER:
                if (type == eObjType.kChannel) {
                    outObj = loadAdobePassUser((String) params.get("data"));
                    stopwatch.check(Channel.sLog, "adobe pass registraton user");
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_ANALYTIC_TRACK:
                outObj = postAnalyticTrack((ContentValues) params.get("data"));
                stopwatch.check(Channel.sLog, "analytic track posted");
                break;
            case KEYWORD_AUTHORIZATION:
                if (type == eObjType.kChannel) {
                    outObj = loadAuthorization();
                    stopwatch.check(Channel.sLog, "get authorization");
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_EMAIL_CODE:
                outObj = postEmailCode((ContentValues) params.get("data"));
                stopwatch.check(Channel.sLog, "post email code");
                break;
            case KEYWORD_RESET_PASSWORD:
                outObj = postResetPassword((ContentValues) params.get("data"));
                stopwatch.check(Channel.sLog, "post reset password");
                break;
            case KEYWORD_FINDMOVIE:
                outObj = findMovie((Integer) params.get("data"));
                stopwatch.check(Channel.sLog, "find movie");
                break;
            case KEYWORD_GET_CONTNUE_WATCHING:
                if (type == eObjType.kChannel) {
                    outObj = getContinueWatchingList();
                    stopwatch.check(Channel.sLog, "Get Continue watching list");
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_FINDMOVIE_SOURCE_ID:
                if (type == eObjType.kChannel) {
                    outObj = findMovie((String) params.get("data"));
                    stopwatch.check(Channel.sLog, "find movie");
                } else {
                    throw new OmsException(ERROR_INVALID_PARAM);
                }
                break;
            case KEYWORD_GET_LAUNCH_VIDEO:
                outObj = getLaunchVideo();
                stopwatch.check(Channel.sLog, "get launch movie");
                break;
            default:
                break;
        }
        return outObj;

    }

    /**
     * Fetches the static JSON for one video id and builds a MovieClip from it; the "spotlight"
     * entry is dropped first, as addVideoArrayVideo() also does when spotlights are not wanted.
     */
    protected OmsObj findMovie(Integer vid) throws IOException, JSONException
    {
        String url = String.format(Locale.US, "%s/videos/%d.json", omsContext.getStaticUrl(), vid);
        JSONObject json = omsContext.execHttpGet(url, null, true, true);

        if(json.has("spotlight"))
            json.remove("spotlight");
        // Now convert to movie clip and return
        MovieClip omsvideo = MovieClip.create(omsContext, json);
        return omsvideo;

    }
    /**
     * Looks a video up through the API by its source id, which is sent both as a path segment and
     * as the source_id query parameter.
     */
    protected OmsObj findMovie(String sourceId) throws IOException, JSONException
    {
        String url = String.format(Locale.getDefault(), "%svideos/%s?source_id=%s", omsContext.getApiUrl(),sourceId,sourceId); 
        JSONObject json = omsContext.execHttpGet(url, null, true, true);
        
        if(json.has("spotlight"))
            json.remove("spotlight");
		// Now convert to movie clip and return
        MovieClip omsvideo = MovieClip.create(omsContext, json);
        return omsvideo;

    }

    /**
     * Needs two requests: the launch endpoint names a video id, and findMovie(int) then fetches
     * that video. optString turns a boolean true into "true", so both boolean and string success
     * flags pass the check.
     */
    protected OmsObj getLaunchVideo() throws IOException, JSONException{
        String url = String.format(Locale.getDefault(), "%schannels/%s/users/launch_to_play.json",omsContext.getApiUrl(), omsContext.channelCode);
        JSONObject json = omsContext.execHttpGet(url, null, true, true);

        if("true".equals(json.optString("success")) && json.has("video")){
            int id = json.getJSONObject("video").getInt("id");
            return findMovie(id);
        }else if(json.has("error")){
            // Any other response, with or without an "error" object, ends in an OmsException, so
            // callers get a clip or an exception, never null.
            throw new OmsException("Failed to obtain Launch to video details : "+ json.getJSONObject("error").getString("message"));
        }else {
            throw new OmsException("Failed to obtain Launch to video details for unknown reason");
        }
    }

    /**
     * Reads the current user's in-progress videos and returns them in reverse server order with
     * spotlight data removed; for a response [a, b, c] the set holds c, b, a, and a response
     * without "videos" gives an empty set.
     */
    protected OmsObj getContinueWatchingList() throws IOException, JSONException{
        String url = String.format(Locale.getDefault(), "%svideos/in_progress.json", omsContext.getApiUrl(), omsContext.channelCode);

        JSONObject json = omsContext.execHttpGet(url, null, false, true);
        ContentSet clips = new ContentSet(omsContext);
        if(json.has("videos")){
            addVideoArrayVideo(clips,json.getJSONArray("videos"), true ,false);
        }
        return clips;
    }



    /**
     * Builds the navigation tree under contentDict "navigation". The full category list is
     * filtered down to the categories in the root set (or, for a rollup home, the home's own
     * sub-categories), then walked breadth-first to turn nested "subcats" arrays into Category
     * objects. If the list cannot be fetched, the root category set is used as the navigation
     * instead.
     */
    protected void loadNavigationHierarchy() throws IOException, JSONException {
        String url = omsContext.getStaticUrl() + "/categories/v2/categories.json";
        JSONArray json;

        try {
            json = omsContext.execHttpGetArray(url, null, true);
        } catch (IOException ex) {
            Channel.sLog.v("loadNavigationHierarchy() : " + ex);

            // On a network failure the flat root category set stands in for the tree, so the UI
            // still has navigation; JSON errors are not caught here and propagate.
            contentDict.put("navigation", ((Channel) this).getCategorySet(true));
            return;
        }

        ContentSet retVal = new ContentSet(omsContext);
        Map<JSONArray, Category> queueParentMap = new HashMap<>();
        Queue<JSONArray> queue = new LinkedList<>();
        ContentSet rootCategories = ((Category) this).getCategorySet(true);
        JSONArray filteredCategories = new JSONArray();

        // The first root category is treated as Home; the filtering below relies on it being at
        // index 0.
        Category homeCategory = (Category) rootCategories.item(0); //Home Category

        // For a rollup Home, Home becomes the single top-level node, and the matching non-system
        // categories are collected as its children in a fresh "subcats" array.
        if (homeCategory.isRollupCategory()) {
            filteredCategories.put(homeCategory.meta);
            //Make the "Home" cat the root of the actual cards/cats in the json hierarchy
            filteredCategories.getJSONObject(0).put("subcats", new JSONArray());
        }

        for (int i = 0; i < json.length(); i++) {
            Category c = new Category(omsContext);
            JSONObject jsonObject = json.getJSONObject(i);
            c.meta = jsonObject;

            if (homeCategory.isRollupCategory() && !c.isSystemCategory()) {
                if (homeCategory.getCategorySet(false).contains(c) != -1) {
                    filteredCategories.getJSONObject(0).getJSONArray("subcats").put(jsonObject);
                }
            } else {
                if (rootCategories.contains(c) != -1) {
                    filteredCategories.put(jsonObject);
                }
            }
        }

        // The synthetic root stores one ContentSet under both "syscats" and "subcats", so
        // top-level system and ordinary categories both end up in retVal, which becomes the
        // navigation.
        Category root = new Category(omsContext);
        root.contentDict.put("syscats", retVal);
        root.contentDict.put("subcats", retVal);
        queue.add(filteredCategories);
        queueParentMap.put(filteredCategories, root);

        // Breadth-first walk: each queued array is a list of sibling categories, and
        // queueParentMap gives the Category whose sets receive them; every child array is queued
        // with its new Category as parent.
        while (queue.isEmpty() == false) {
            JSONArray categories = queue.remove();
            Category parent = queueParentMap.get(categories);

            for (int i = 0; i != categories.length(); ++i) {
                Category c = new Category(omsContext);
                // initCategory() runs before meta is assigned so each node starts with empty
                // syscats, subcats, spotlights and videos sets for the walk to fill.
                initCategory(c);
                JSONObject jsonCategory = categories.getJSONObject(i);
                c.meta = jsonCategory;
                int index = rootCategories.contains(c);

                if (index != -1) {
                    //this category is a look-alike of one in the root categories
                    //now copy its layout from it
                    c.contentDict.put("layout", rootCategories.item(index).contentDict.optJSONObject("layout"));
                }
                // A category without a "next" URL gets the URL of the first page of its static
                // category file, built from its numeric id; a category with id 42, for example,
                // points at "category.42.001.json" under the static base URL.
                if (!c.meta.has("next")) {
                    url = omsContext.getStaticUrl() + "/categories/v2/category." + c.meta.getInt("id") + ".001.json";
                    c.meta.put("next", url);
                }
                // A category blocked for the current country is skipped together with its whole
                // subtree, since its children are never queued.
                if (checkCountryCode(c)) {
                    if (c.isSystemCategory()) {
                        ((ContentSet)parent.contentDict.get("syscats")).contentArray.add(c);
                    } else {
                        ((ContentSet)parent.contentDict.get("subcats")).contentArray.add(c);
                    }

                    JSONArray subcats = jsonCategory.optJSONArray("subcats");

                    if (subcats != null && subcats.length() > 0) {
                        queue.add(subcats);
                        queueParentMap.put(subcats, c);
                    }
                } else {
                    Channel.sLog.v("loadNavigationHierarchy() skipping category becouse of geo restriction = " + c.getLabel());
                }
            }
        }
        contentDict.put("navigation", retVal);
    }

    /**
     * Parse JSON for the application skus and store the values valid for this platform in the Channel object
     * @param shows Show.json
     */
    public void loadApplicationSkus(JSONObject shows) {
        Channel channel = ((Channel) this);
        // Reads the "skus" array of the show JSON through the JSONAdapter path syntax and rebuilds
        // the channel's application SKU list from it; the list is cleared first, so a parse error
        // part way through leaves only the SKUs read before it.
        JSONArray show_skus = (JSONArray) JSONAdapter.getInstance().getNode(shows, "skus[]");
        channel.applicationSkus.clear();
        try{
            for (int i =0 ; i<show_skus.length() ; i++)
            {
                JSONObject skuJson = show_skus.getJSONObject(i).getJSONObject("sku");
                SkuGeneric ombjSku = new SkuGeneric(omsContext, skuJson);

                // One fixed SKU identifier is left out of the list; the comparison ignores case.
                if (!"CABSPB9O.XBMS".equalsIgnoreCase(ombjSku.getSku())) 
                {
                    channel.applicationSkus.add(ombjSku);
                }
            }
        }catch(JSONException ex){
            Log.e(OmsObj.class.getName(), "error parsing application Skus", ex);
        }
    }

    /**
     * Checks an email address with the server; the address is URL-encoded into the query string.
     * The raw response replaces this object's meta either way. On failure a "Signup" analytics
     * event is sent and the error object is returned; on success this object is returned.
     */
    protected OmsObj loadEmailVerification(ContentValues nameValuePairs) throws IOException, JSONException {
        String url = omsContext.getApiUrl() + "users/validate.json" +
                "?email=" + URLEncoder.encode(nameValuePairs.getAsString("email"), "UTF-8");
        JSONObject json = omsContext.execHttpGet(url, null, false, true);

        OmsObj getResult = checkPostResult(json);
        meta = json;

        if (isApiSuccess(getResult) == false) {
            Channel.sAppAnalytics.sendEventUser("Signup");
        } else {
            getResult = this;
        }
        return getResult;
    }

    /**
     * Fetches the signed-in user's record and rebuilds the channel's entitlements from its "skus";
     * this object must be a Channel. The user's email is cached only when no app store email is
     * already set and the server value is neither empty nor the literal text "null".
     */
    protected OmsObj loadAuthorization() throws IOException, JSONException {
        String url = omsContext.getApiUrl() + "users/current/auth.json";
        JSONObject json = omsContext.execHttpGet(url, null, false, true);
        
        OmsObj getResult = checkPostResult(json);

        if (isApiSuccess(getResult)) {
            if((AppConsts.getAppstoreEmail()==null)||AppConsts.getAppstoreEmail().isEmpty()){
                String usr_email = json.getJSONObject("user").optString("email");

                if(usr_email != null && !usr_email.isEmpty() && !usr_email.equals("null")){
                    AppConsts.setAppstoreEmail(usr_email);
                    PrefStore.setAppStoreEmail(AppConsts.getAppstoreEmail(),omsContext.ctx);

                }
            }

            JSONArray jArray = json.getJSONObject("user").getJSONArray("skus");

            Channel channel = ((Channel) this);
            // Existing entitlements are cleared before the server list is added, so the channel
            // ends up holding exactly the SKUs of this response.
            channel.entitlements.removeAll(null);
            Log.d(TAG, "[User entitlements] : " + jArray);
            for (int i = 0; i<jArray.length() ; i++)
            {
                Channel.Entitlement omsobj = new Channel.Entitlement(omsContext);

                // Each array element wraps the SKU data under a "sku" key, and that inner object
                // becomes the entitlement's meta.
                omsobj.meta = jArray.getJSONObject(i).getJSONObject("sku");
                channel.entitlements.add(omsobj, null);
            }
            getResult = this;
        }
        return getResult;
    }

    protected OmsObj postEmailCode(ContentValues nameValuePairs) throws IOException, JSONException {
        String url = omsContext.getApiUrl() + "users/get_email_code.json";
        JSONObject json = omsContext.execHttpPost(url, nameValuePairs);
        return checkPostResult(json);
    }

    protected OmsObj postResetPassword(ContentValues nameValuePairs) throws IOException, JSONException {
        String url = omsContext.getApiUrl() + "users/reset_password.json";
        JSONObject json = omsContext.execHttpPost(url, nameValuePairs);
        return checkPostResult(json);
    }

    /**
     * Each element of the locales array is an object with a single key, the locale key, mapped to
     * its details; these are flattened into one object holding that key plus the detail fields and
     * handed to the Locales singleton. A missing or mistyped field ends the loop, so locales after
     * a bad entry are not added, while earlier ones stay.
     */
    private void loadListOfSupportedLocales(JSONArray jsonLocales){
        try{
            if (jsonLocales == null || jsonLocales.length() == 0) {
                return;
            }
            for (int i = 0; i < jsonLocales.length(); ++i) {

                JSONObject objLocale = new JSONObject();

                // Only the first key of each element is read; any other keys in the same element
                // are ignored.
                String key = jsonLocales.getJSONObject(i).keys().next();

                JSONObject obj = jsonLocales.getJSONObject(i).getJSONObject(key);
                objLocale.put("key", key);
                objLocale.put("language", obj.getString("language"));
                objLocale.put("lcode",obj.getString("lcode"));
                objLocale.put("lcode3",obj.getString("lcode3"));
                objLocale.put("directionality",obj.getInt("directionality"));
                objLocale.put("display",obj.getString("display"));
                objLocale.put("default",obj.getBoolean("default"));
                Locales.getInstance().addSupportedListOfLocales(objLocale);
            }
        }catch(JSONException ex){
            Log.e(OmsObj.class.getName(), "error retrieving supported locales ", ex);
        }
    }

    public JSONObject getErrorObject() {
        return errorObject;
    }

    /**
     * Posts an analytics event; the response is not examined, so the method returns this whenever
     * the request does not throw.
     */
    protected OmsObj postAnalyticTrack(ContentValues nameValuePairs) throws IOException, JSONException {
        String url = String.format(Locale.getDefault(), "%schannels/%s/track/",
                omsContext.getApiUrl(), omsContext.channelCode);
        Log.d(TAG, "postAnalyticTrack(): " + (nameValuePairs != null ? nameValuePairs.toString() : "null"));
        omsContext.execHttpPost(url, nameValuePairs);
        return this;
    }

    /**
     * Polls whether the user has finished registering with the given registration code. A
     * successful response whose user has a "token" caches the provider image and the user, using a
     * fixed placeholder when no email is given; a successful response without a token is turned
     * into an error object carrying the user's error message under "data".
     */
    protected OmsObj loadAdobePassUser(String regcode) throws IOException, JSONException {
        String url = String.format(Locale.getDefault(), "%schannels/%s/users/check_authentication.json?reg_code=%s",
                omsContext.getApiUrl(), omsContext.channelCode, regcode);
        JSONObject json = omsContext.execHttpGet(url, null,false, true);
        OmsObj getResult = checkPostResult(json);

        if (isApiSuccess(getResult)) {
            JSONObject usr = json.getJSONObject("user");

            //check if this user has token, meaning, the login was successfull
            if (usr.has("token")) {
                PrefStore.setAdobePassProvider(json.getString("provider_image_hd"), omsContext.ctx);
                setCachedUser(usr.optString("email", "ADOBEPASS"), usr, true);
            } else {
                getResult = makeError();
                String message = usr.getJSONObject("error").optString("message");
                getResult.meta.put("data", message);
            }
        }
        return getResult;
    }

    /**
     * Requests a registration code; on success a new plain object is returned with the
     * registration URL under "next" and the code under "data", and the server's error object is
     * returned otherwise.
     */
    protected OmsObj postAdobePassRegCode() throws IOException, JSONException {
        String url = String.format(Locale.getDefault(), "%schannels/%s/users/registration_code.json",
                omsContext.getApiUrl(), omsContext.channelCode);
        JSONObject json = omsContext.execHttpPost(url, null);
        OmsObj postResult = checkPostResult(json);
        if (isApiSuccess(postResult)) {
            postResult = new OmsObj(omsContext);
            postResult.meta.put("next", json.getString("reg_url"));
            postResult.meta.put("data", json.getString("reg_code"));
        }
        return postResult;
    }

    /**
     * Builds one kAdobePassMvpd entry per provider, holding a logo image URL under "next" and the
     * display name under "title"; the URL is formed from the static base, the lowercased provider
     * id and a fixed suffix.
     */
    protected OmsObj loadAdobePassProviders() throws IOException, JSONException {
        String url = String.format(Locale.getDefault(),
                "%schannels/%s/users/provider_list.json",
                omsContext.getApiUrl(),
                omsContext.channelCode);
        JSONObject json = omsContext.execHttpGet(url, null,false, true);

        ContentSet mvpds = new ContentSet(omsContext);
        JSONArray providers = json.getJSONArray("providers");
        for (int i = 0; i < providers.length(); ++i) {
            JSONObject mvpd = providers.getJSONObject(i);
            OmsObj omsobj = new OmsObj(omsContext);
            omsobj.type = eObjType.kAdobePassMvpd;
            omsobj.meta.put("next", String.format("%s/images/providers/%s.tve.%s.png",
                    AppConsts.STATIC_URL,
                    mvpd.getString("id").toLowerCase(),
                    "atv"));
            omsobj.meta.put("title", mvpd.getString("display_name"));
            mvpds.contentArray.add(omsobj);
        }
        return mvpds;
    }

    protected OmsObj postAdobePassAuthZ(ContentValues nameValuePairs) throws IOException, JSONException {
        String url = String.format(Locale.getDefault(), "%susers/adobepass.json", omsContext.getApiUrl());
        JSONObject json = omsContext.execHttpPost(url, nameValuePairs);
        OmsObj postResult = checkPostResult(json);
        // Identity comparison works because checkPostResult() returns this object itself on
        // success and a new error object on failure.
        if (postResult == this) {// logged in
            JSONObject user = json.getJSONObject("user");
            AppConsts.setSkyToken(user.getString("token"));
            omsContext.token = AppConsts.getToken();
            Channel.sLog.v("authN: token received");
        }
        return postResult;
    }

    /**
     * optString returns an empty string rather than null when the key is missing.
     */
    public String getString(String key) {
        return meta.optString(key);
    }

    /**
     * A null result counts as failure, and any object not tagged kApiErr counts as success,
     * whatever its other contents.
     */
    public static boolean isApiSuccess(OmsObj omsobj) {
        return omsobj != null && omsobj.type != eObjType.kApiErr;
    }

    /**
     * Fetches the ad body as raw text; if it starts with "http", the body is taken as a redirect
     * URL and fetched once more, and a second redirect is not followed. The final text is returned
     * under meta "data".
     */
    protected OmsObj loadSplashAds(String url) throws JSONException, IOException {
        // Detect redirect
        String adHtml = HttpClientUtils.instance().getJsonUrlRaw(url);
        if (adHtml.indexOf("http") == 0) {
            Channel.sLog.v("ads redirected url:" + adHtml);
            adHtml = HttpClientUtils.instance().getJsonUrlRaw(adHtml);
        }
        OmsObj splashAds = new OmsObj(omsContext);
        splashAds.meta.put("data", adHtml);
        return splashAds;
    }

    protected OmsObj postVideoHeartbeat(ContentValues nameValuePairs) throws IOException, JSONException {
        String url = String.format(Locale.getDefault(), "%schannels/%s/heartbeat.json", omsContext.getApiUrl(), omsContext.channelCode);
        JSONObject json = omsContext.execHttpPost(url, nameValuePairs);
        return checkPostResult(json);
    }

    protected OmsObj postAppHeartbeat(ContentValues nameValuePairs) throws IOException, JSONException {
        String url = String.format(Locale.getDefault(), "%schannels/%s/app_heartbeat.json", omsContext.getApiUrl(), omsContext.channelCode);
        JSONObject json = omsContext.execHttpPost(url, nameValuePairs);
        return checkPostResult(json);
    }

    /**
     * After a verified purchase the user's authorization is reloaded so the channel's entitlements
     * include the new SKU; the result of that reload is not checked, and the purchase result is
     * returned.
     */
    protected OmsObj postInApp(ContentValues nameValuePairs) throws IOException, JSONException {
        String url = omsContext.getApiUrl() + "users/current/inapp.json";
        JSONObject json = omsContext.execHttpPost(url, nameValuePairs);

        OmsObj postResult = checkPostResult(json);
        if (isApiSuccess(postResult)) {
            loadAuthorization();
        }
        return postResult;
    }

    /**
     * A response without a "channel" object gives an empty set; otherwise the videos under
     * channel.rows.videos are added with their spotlight data kept.
     */
    protected OmsObj loadChannelSpotlights() throws IOException, JSONException {
        ContentSet spotlights = new ContentSet(omsContext);
        String url = String.format(Locale.getDefault(), "%s/spotlighted.json", omsContext.getStaticUrl());
        JSONObject json = omsContext.execHttpGet(url, null,false, true);
        if (json.has("channel")) {
            addVideoArrayVideo(spotlights, json.getJSONObject("channel").getJSONObject("rows").getJSONArray("videos"));
        }
        return spotlights;
    }

    protected OmsObj postRating(float rating) throws IOException, JSONException {
        MovieClip clip = (MovieClip) this;
        // Locale.US keeps a dot as the decimal separator in the URL; a rating of 4.5 is sent as
        // "4.500000" after the clip id.
        String url = String.format(Locale.US, "%smetrics/ratings/%d/%f", omsContext.getApiUrl(), clip.getId(),  rating);
        JSONObject json = omsContext.execHttpPost(url, null);
        return checkPostResult(json);
    }

    /**
     * Resets the signed-in state in three places, the stored preferences, the AppConsts statics
     * and the channel's entitlements and context token; this object must be a Channel.
     */
    private void clearCachedUser() {
        PrefStore.setRow(0, omsContext.ctx);
        PrefStore.setExtID(null, omsContext.ctx);
        PrefStore.setToken(null, omsContext.ctx);
        PrefStore.setAppStoreEmail(null, omsContext.ctx);
        PrefStore.setAdobePassProvider(null, omsContext.ctx);
        PrefStore.setTOSAccepted(false, omsContext.ctx);
        Channel channel = ((Channel) this);
        channel.entitlements.removeAll(null);
        omsContext.token = null;
        AppConsts.setExternalId(null);
        AppConsts.setAppstoreEmail(null);
        AppConsts.setToken(null);
    }

    /**
     * Stores the user's email and token and rebuilds the channel's entitlements from the user's
     * "skus". For the registration-code flow each SKU is a plain string wrapped as {"sku": value};
     * otherwise each element already wraps an object under "sku". A missing "skus" array leaves
     * the channel with no entitlements.
     */
    private void setCachedUser(String email, JSONObject usr, boolean isAdobePass) throws JSONException {
        AppConsts.setLinked(email);
        AppConsts.setSkyToken(usr.getString("token"));
        omsContext.token = AppConsts.getToken();

        JSONArray jArray = usr.optJSONArray("skus");
        Log.d(TAG, "[User entitlements] : " + jArray);
        Channel channel = ((Channel) this);
        channel.entitlements.removeAll(null);
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            Channel.Entitlement omsobj = new Channel.Entitlement(omsContext);
            if (isAdobePass) {
                String sku = jArray.getString(i);
                omsobj.meta = new JSONObject();
                omsobj.meta.put("sku", sku);
            } else {
                omsobj.meta = jArray.getJSONObject(i).getJSONObject("sku");
            }
            channel.entitlements.add(omsobj, null);
        }
    }

    /**
     * The cached user is cleared only when the server confirms the logout; on failure the local
     * sign-in state is kept.
     */
    protected OmsObj postSignOut() throws IOException, JSONException {
        String url = omsContext.getApiUrl() + "channels/" + omsContext.channelCode + "/" + "users/logout.json";
        JSONObject json = omsContext.execHttpPost(url, null);

        OmsObj postResult = checkPostResult(json);
        if (isApiSuccess(postResult)) {
            Channel.sAppAnalytics.sendEventUser("Logout");
            clearCachedUser();

        }
        return postResult;
    }

    public OmsContext getOmsContext() {
        return omsContext;
    }

    /**
     * Shared POST path for sign-in and sign-up. A "signin" entry equal to localTrue selects the
     * sign-in endpoint, while a "signupcode" entry selects AppConsts.SIGNUP_URL; the flag entry is
     * removed so it is not sent, and every remaining Bundle entry becomes a form field. On success
     * the returned user is cached under the Bundle's "email" value.
     */
    protected OmsObj partnerLoginTask(Bundle params) throws IOException, JSONException {
        int actionType = -1;    // 1 = signin, 4 = signup
        String postUrl = null;
        if (params.containsKey("signin")) {
            String s = params.getString("signin");
            if (s.equals(localTrue)) {
                postUrl = omsContext.getApiUrl() + "users/signin.json";
                params.remove("signin");
                actionType = 1;
            }
        }
            else if (params.containsKey("signupcode")) {
            String s = params.getString("signupcode");
            postUrl = AppConsts.SIGNUP_URL;
            actionType = 4;
            params.remove("signupcode");
        }

        // Values are read with getString, so every entry placed in the Bundle must be a String.
        ContentValues nameValuePairs = new ContentValues();
        Set<String> keys = params.keySet();
        for (String key:keys) {
            nameValuePairs.put(key, params.getString(key));
        }

        JSONObject json = omsContext.execHttpPost(postUrl, nameValuePairs);
        OmsObj postResult = checkPostResult(json);
        if (isApiSuccess(postResult)) {
            if (actionType == 1) {
                Channel.sAppAnalytics.sendEventUser("Login");
            }
            if ((actionType == 1) || (actionType == 4) || (actionType == 5)) {
                JSONObject usr = json.getJSONObject("user");

                setCachedUser(params.getString("email"), usr, false);
            }
        }
        return postResult;
    }

    /**
     * Maps the caller's "usr" and "pwd" fields to the server's "email" and "password" names and
     * marks the request as coming from a partner source.
     */
    protected OmsObj postSignIn(ContentValues nameValuePairs) throws JSONException, IOException {
        Bundle parms = new Bundle();
        parms.putString("email", nameValuePairs.getAsString("usr"));
        parms.putString("password", nameValuePairs.getAsString("pwd"));
        parms.putString("signin", localTrue);
        parms.putString("source", "partner");

        return partnerLoginTask(parms);
    }

    protected OmsObj postSignUp(ContentValues nameValuePairs) throws JSONException, IOException {
        Bundle parms = new Bundle();
        parms.putString("email", nameValuePairs.getAsString("usr"));
        parms.putString("password", nameValuePairs.getAsString("pwd"));
        parms.putString("signupcode", localTrue);
        parms.putString("source", "partner");

        return partnerLoginTask(parms);
    }

    /**
     * Only the "mobile_no" value is forwarded; a successful login sends an analytics event but,
     * unlike partnerLoginTask(), caches no user or token.
     */
    protected OmsObj postOtpLogin(ContentValues nameValuePairs) throws JSONException, IOException {
        String postUrl = AppConsts.OTP_URL;
        ContentValues nameValuePairs_local = new ContentValues();
        nameValuePairs_local.put("mobile_no", nameValuePairs.getAsString("mobile_no"));
        JSONObject json = omsContext.execHttpPost(postUrl, nameValuePairs_local);

        OmsObj postResult = checkPostResult(json);
        if (isApiSuccess(postResult)) {
            Channel.sAppAnalytics.sendEventUser("Login");
        }
        return postResult;
    }

    /**
     * Registers the device and returns the server result. A new token, IP address and channel code
     * are stored only when the stored channel differs from the current one or no token is held,
     * and the old user is cleared first. A country code from a successful response is stored
     * whenever it is not empty. The context token is reloaded from preferences at the end, so it
     * reflects what is stored rather than only this response.
     */
    private OmsObj registerDevice() throws IOException, JSONException {
        String url = omsContext.getApiUrl() + "users/device.json";
        JSONObject json = omsContext.execHttpPost(url, null);
        OmsObj postResult = checkPostResult(json);
        String chCode = OmsContext.getSharedPreferences(omsContext.ctx, "channel");

        if (!omsContext.channelCode.equalsIgnoreCase(chCode) || (omsContext.token == null)) {
            if (isApiSuccess(postResult)) {
                clearCachedUser();
                OmsContext.setSharedPreferences(omsContext.ctx, "token", json.getString("token"));
                OmsContext.setSharedPreferences(omsContext.ctx, "ipaddress", json.getString("ipaddress"));
                OmsContext.setSharedPreferences(omsContext.ctx, "channel", omsContext.channelCode);
            } else {
                // A failed registration when a new token was needed returns at once, before any
                // country code or token update.
                Log.w(TAG, "registerDevice(): Failed: " + postResult);
                return postResult;
            }
        }
        if (isApiSuccess(postResult)) {
            String country = json.getString("countryCode");

            if (country != null && !country.isEmpty()) {
                omsContext.countryCode = country;
                OmsContext.setSharedPreferences(omsContext.ctx, "countryCode", omsContext.countryCode);
            }
        }
        omsContext.token = OmsContext.getSharedPreferences(omsContext.ctx, "token");
        return postResult;
    }

    /**
     * Reading the advertising id from Play services can block, so this must run off the main
     * thread, as it does when actionImpl() is reached through action() with a listener. If Play
     * services fails, the value stored in the secure settings under "advertising_id" is used,
     * which may be null.
     */
    private String loadAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException exception) {
            // Unrecoverable error connecting to Google Play services; fall back to the settings value below.
        }
        return adInfo != null ? adInfo.getId() : Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    /**
     * Startup sequence for a channel: advertising id, device registration, user authorization,
     * then the device-specific show configuration. The first failed step's error object is
     * returned and later steps are skipped; when every step succeeds this object is returned, with
     * the show JSON kept under contentDict "showJson".
     */
    protected OmsObj loadChannel() throws IOException, JSONException {
        omsContext.advertisingId = loadAdvertisingId(omsContext.ctx);

        Log.d(TAG, "sky-adid: " + omsContext.advertisingId);
        OmsObj result = registerDevice();
        if (result == null || isApiSuccess(result)) {
            result = loadAuthorization();
            if (isApiSuccess(result)) {
                String device = OmsContext.getDevice(omsContext.ctx);
                String url = omsContext.getStaticUrl() + "/show." + device + ".json";
                JSONObject json = omsContext.execHttpGet(url, null,false, true);
                AppConsts.loadAppValues(json);
                loadApplicationSkus(json);
                loadListOfSupportedLocales(json.optJSONArray("locales"));
                AppConsts.setChromecastAppId(json.optString("chromecast_app_id"));
                // "show_cont_watching" defaults to 1 when absent; a non-numeric value throws
                // NumberFormatException, which is not caught here.
                AppConsts.setContinueWatchingLocation(Integer.parseInt(json.optString("show_cont_watching",String.valueOf(1))));
                AppConsts.setConvivaServiceUrl(json.optString("conviva_service_url"));
                JSONAdapter.getInstance().setShowJson(json);
                contentDict.put("showJson", json);
                result = this;
            }
        }
        return result;
    }

    /**
     * Turns a JSON video array into MovieClips added to the set. Each element may wrap the video
     * under a "video" key, and videos blocked for the current country are skipped. When
     * haveSpotlight is false the "spotlight" entry is removed from the JSON node itself, so the
     * source JSON is changed too. With reverse true the array is read from its end, so [a, b, c]
     * is added as c, b, a.
     */
    private void addVideoArrayVideo(ContentSet set, JSONArray videos, boolean reverse, boolean haveSpotlight) throws JSONException {
        if (reverse) {
            for (int i = videos.length() - 1; i >= 0; --i) {
                JSONObject node = videos.getJSONObject(i);
                if (node.has("video")) {
                    node = node.getJSONObject("video");
                }
                if (checkCountryCode(node)) {
                    if (haveSpotlight == false && node.has("spotlight")) {
                        node.remove("spotlight");
                    }
                    MovieClip omsvideo = MovieClip.create(omsContext, node);
                    set.contentArray.add(omsvideo);
                }
            }
        } else {
            for (int i = 0; i < videos.length(); ++i) {
                JSONObject node = videos.getJSONObject(i);
                if (node.has("video")) {
                    node = node.getJSONObject("video");
                }
                if (checkCountryCode(node)) {
                    if (haveSpotlight == false && node.has("spotlight")) {
                        node.remove("spotlight");
                    }
                    MovieClip omsvideo = MovieClip.create(omsContext, node);
                    set.contentArray.add(omsvideo);
                }
            }
        }
    }

    /**
     * Default form: source order, spotlight data kept.
     */
    private void addVideoArrayVideo(ContentSet set, JSONArray videos) throws JSONException {
        addVideoArrayVideo(set, videos, false, true);
    }

    /**
     * Splits a category page's children into ordinary categories (cat_type 0, 4 or 5) and system
     * categories. For each new system category with a usable "next" URL that page is fetched and
     * its children are merged into the same two sets, which flattens nested levels. A failed fetch
     * or parse is logged and that branch skipped; a category already in a set is neither added
     * again nor fetched again.
     */
    private void addSubCats(ContentSet subcats, ContentSet syscats, JSONObject root) throws JSONException {
        JSONArray cats = null;

        // Pages are read from either a root "page" object or a bare "category" object, so both
        // response shapes work.
        if (root.has("page")) {
            cats = root.getJSONObject("page").getJSONObject("category").getJSONArray("categories");
        } else {
            cats = root.getJSONObject("category").getJSONArray("categories");
        }

        for (int i = 0; i < cats.length(); ++i) {
            JSONObject cat = cats.getJSONObject(i).getJSONObject("category");
            Category omscat = new Category(omsContext);
            omscat.meta = cat;
            // The layout sits beside the "category" object in each element, not inside it.
            omscat.contentDict.put("layout", cats.getJSONObject(i).optJSONObject("layout"));

            if (!checkCountryCode(omscat)) {
                Channel.sLog.v("addSubCats() skipping category becouse of geo restriction = "+ omscat.getLabel());
                continue;
            }

            switch (cat.getInt("cat_type")) {
                case 0:
                case 4:
                case 5:
                    if (subcats.contentArray.contains(omscat) == false) {
                        subcats.contentArray.add(omscat);
                    }
                    break;
                default:
                    if (syscats.contentArray.contains(omscat) == false) {
                        syscats.contentArray.add(omscat);

                        // Load subcategories, including sub-sub-categories
                        String url = cat.getString("next");
                        // "next" may hold the literal text "null"; that case and an empty value
                        // mean no further page is fetched.
                        if ((url != null) && (url.isEmpty() == false) && (url.equals("null") == false)) {
                            //flatten sub level
                            try {
                                JSONObject node = omsContext.execHttpGet(url, null,true, true);
                                addSubCats(subcats, syscats, node);
                            } catch (JSONException | IOException e) {
                                Log.e(OmsObj.class.getName(), "addSubCats(): error", e);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Loads the category page named by meta "next" into this Category: its layout, system and
     * ordinary sub-categories, spotlights and first page of videos. Parent categories (the home
     * page or any category with sub-categories) keep the results in contentDict; leaf categories
     * put them into CategoryDataCache under this object's hashCode instead.
     */
    protected OmsObj loadCategory(boolean home) throws IOException, JSONException {
        Category category = (Category) this;
        ContentValues nameValuePairs = new ContentValues();
        // A "max-age=21600" value kept in meta, or 0, is passed with the request; when a category
        // refresh interval is set, the value left in nameValuePairs after the request is copied
        // back into meta.
        nameValuePairs.put("max-age=21600", meta.optLong("max-age=21600", 0));
        JSONObject json = omsContext.execHttpGet(meta.getString("next"), nameValuePairs,true, true);

        if (AppConsts.getCategoryRefreshIntervalMs() > 0) {
            meta.put("max-age=21600", nameValuePairs.get("max-age=21600"));
        }

        ContentSet syscats = new ContentSet(omsContext);
        ContentSet subcats = new ContentSet(omsContext);
        ContentSet spotlights = new ContentSet(omsContext);
        ContentSet videos = new ContentSet(omsContext);

        JSONObject subcatsContainer = contentDict;
        JSONObject jsonLayout = json.getJSONObject("page").optJSONObject("layout");

        // An existing layout is kept, such as one copied in by loadNavigationHierarchy(); the
        // page's layout is used only when none is set.
        if (!contentDict.has("layout")) {
            contentDict.put("layout", jsonLayout);
        }

        boolean rollupOverride = false;

        // Only for the home page on the "android_tablets" device: if the layout asks for
        // "rollup_view" for tablets or phones, the home page is shown through one synthetic
        // category. jsonLayout is read without a null check, so the home page must carry a layout
        // here.
        if (home && "android_tablets".equals(OmsContext.getDevice(omsContext.ctx))) {
            rollupOverride = "rollup_view".equalsIgnoreCase(jsonLayout.optString("android_tablets"));

            if (rollupOverride == false) {
                rollupOverride = "rollup_view".equalsIgnoreCase(jsonLayout.optString("android_phones"));
            }
        }

        // The synthetic category copies the page's own category, is marked visible, shares this
        // object's "next" URL and uses a grid layout. It becomes the only entry in this object's
        // "subcats", and the real sub-categories are later stored inside it because
        // subcatsContainer now points at its contentDict.
        if (rollupOverride) {
            Category cat = new Category(omsContext);
            initCategory(cat);
            cat.meta = json.getJSONObject("page").getJSONObject("category");
            cat.meta.put("visible", true);
            cat.meta.put("next", meta.getString("next"));
            cat.contentDict.put("layout", new JSONObject("{\"android_tablets\":\"grid_view\"}"));
            subcatsContainer.put("subcats", new ContentSet(omsContext));
            ((ContentSet)subcatsContainer.get("subcats")).contentArray.add(cat);
            subcatsContainer = cat.contentDict;
        }

        addSubCats(subcats, syscats, json);

        // A rollup category takes its spotlights from the channel-wide spotlighted.json, and a
        // failure there only leaves the spotlights empty; other categories use the page's own
        // spotlight array, whose absence throws.
        if (category.isRollupCategory()) {
            try {
                String url = String.format(Locale.getDefault(), "%s/spotlighted.json", omsContext.getStaticUrl());
                JSONObject spotlightJson = omsContext.execHttpGet(url, null,true, true);
                JSONArray spotlightVideoJson = spotlightJson.getJSONObject("channel").getJSONObject("rows").getJSONArray("videos");
                addVideoArrayVideo(spotlights, spotlightVideoJson);
            } catch (Exception ex) {
                Channel.sLog.v("Failed to load rollup spotlights:" + ex);
            }
        } else {
            JSONArray videoJson = json.getJSONObject("page").getJSONArray("spotlights");
            addVideoArrayVideo(spotlights, videoJson);
        }

        JSONArray videoJson = json.getJSONObject("page").getJSONObject("category").getJSONArray("videos");
        addVideoArrayVideo(videos, videoJson);
        videos.meta.put("next", json.getJSONObject("page").getJSONObject("category").getString("next"));
        // Putting null into an org.json object removes the key, so this video set starts with no
        // "prev" page.
        videos.meta.put("prev", null);

        // Example: a non-home category whose page lists no ordinary sub-categories goes to the
        // cache branch, even if it has system categories.
        if (home || (subcats.count() > 0))
        {
            Log.v(TAG, "parent category detected, do not cache category data for: " + category.getLabel());
            contentDict.put("syscats", syscats);
            subcatsContainer.put("subcats", subcats);
            contentDict.put("spotlights", spotlights);
            contentDict.put("videos", videos);
        }
        else
        {
            Log.v(TAG, "child category detected, caching category data for: " + category.getLabel());
            CategoryDataCache.getInstance().put(hashCode(),new CategoryDataCache.CategoryData(syscats, subcats, spotlights, videos));
        }
        return this;
    }

    /**
     * Existing syscats and subcats sets are kept, since nodes may already hold children, while
     * spotlights and videos are always replaced with empty sets.
     */
    private void initCategory(OmsObj category) throws JSONException {
        if (!category.contentDict.has("syscats")) {
            category.contentDict.put("syscats", new ContentSet(omsContext));
            category.contentDict.put("subcats", new ContentSet(omsContext));
        }

        category.contentDict.put("spotlights", new ContentSet(omsContext));
        category.contentDict.put("videos", new ContentSet(omsContext));
    }

    /**
     * Loads a video's detail in stages chosen by the bits of types: 1 streams and DRM data, 2 EPG,
     * 4 episodes, 8 playlist, 0x10 related content, 0x20 bookmark position. The extra stages run
     * through actionImpl() and only when meta has a "video_type"; the EPG stage runs only for
     * single live videos, episodes only for series and playlists only for the two playlist types.
     */
    protected OmsObj loadVideo(int types, String authorizationToken) throws IOException, JSONException {
        String url = omsContext.getApiUrl() + "videos/streams.json?vid=" + meta.getInt("id");

        if ((1 & types) != 0) {
            ContentValues requestProperties = new ContentValues();
            requestProperties.put("Authorization", authorizationToken);
            // The Authorization header carries the caller's token; the streams response then
            // replaces contentDict completely.
            JSONObject json = omsContext.execHttpGet(url, null, requestProperties, false, true);
            contentDict = json;
            OmsObj getResult = checkPostResult(json);
            if (isApiSuccess(getResult)) {
                MovieClip clip = (MovieClip) this;
                // The movie detail is read after contentDict was replaced, so it reflects the
                // stream response just received.
                MovieClip.MovieDetail movieDetail = clip.getMovieDetail();
                if (movieDetail.getAdsType() == MovieClip.MovieDetail.AdsEngineType.ssai) {
                    clip.adBreaks = movieDetail.getSsaiAdBreaks();
                }
                clip.meta.put("rating_logo_large", contentDict.optString("rating_logo_large"));
                clip.meta.put("rating_logo_medium", contentDict.optString("rating_logo_medium"));
                String hlsPlaylistUrl = contentDict.optString("hls", null);
                // The HLS value may be absent, empty or the literal text "null"; in those cases no
                // redirect is resolved and no DRM metadata is built.
                if ((hlsPlaylistUrl != null) && (hlsPlaylistUrl.length() > 0) && (hlsPlaylistUrl.equalsIgnoreCase("null") == false)) {
                    // A URL that does not already name an .m3u8 playlist is resolved through its
                    // redirect, and the final URL is stored back under "hls".
                    if (hlsPlaylistUrl.toUpperCase(Locale.getDefault()).contains(".M3U8") == false) {
                        contentDict.put("hls", HttpClientUtils.instance().getRedirect(hlsPlaylistUrl));
                    }

                    clip.drmMetadata = DrmMetadata.create(contentDict);
                    Channel.sLog.v("DrmMetadata = " + clip.drmMetadata);
                }
            }
        }
        int videoType = meta.optInt("video_type", -1);
        if (videoType != -1) {
            if (videoType == MovieClip.TYPE_SERIES) {// Series
                if ((4 & types) != 0) {
                    actionImpl(eActionType.KEYWORD_EPISODIC, null);
                }
            } else if (videoType == MovieClip.TYPE_PLAYLIST || videoType == MovieClip.TYPE_LIVE_PLAYLIST) {// Playlist
                if ((8 & types) != 0) {
                    actionImpl(eActionType.KEYWORD_PLAYLIST, null);
                }
            } else if (videoType == MovieClip.TYPE_LIVE_SINGLE) {// EPG
                // EPG failures of any kind are logged and ignored, so the rest of the video still
                // loads.
                if ((2 & types) != 0) {
                    try {
                        actionImpl(eActionType.KEYWORD_EPG, null);
                    } catch (Exception e) {
                        Log.e(OmsObj.class.getName(), "Failed to get EPG data: " + e);
                    }
                }
            }
            if ((0x10 & types) != 0) {
                actionImpl(eActionType.KEYWORD_RELATED, null);
            }
            if ((0x20 & types) != 0) {
                // Only network errors from the bookmark request are swallowed; a JSON error still
                // propagates to the caller.
                try {
                    actionImpl(eActionType.KEYWORD_VPOS, null);
                } catch (IOException ex) {
                    Log.e(OmsObj.class.getName(), " Failed to get vPos", ex);
                }
            }
        }
        return this;
    }

    /**
     * Loads a series' episodes and groups them into seasons by the whole part of each episode's
     * "sort" value, so sort 2.05 belongs to season 2. A new season starts whenever that number
     * differs from the previous episode's, so sorts 1.1, 1.2, 2.1 give two seasons, while 1.1,
     * 2.1, 1.2 give three. Without usable season data all episodes share one unlabeled set.
     */
    protected OmsObj loadEpisodic(Series series) throws IOException, JSONException {
        String url = String.format(Locale.US, "%s/episodes-%d.json", omsContext.getStaticUrl(), meta.getInt("id"));
        JSONArray seriesArray = omsContext.execHttpGetArray(url, null, true);

        ContentSet seasons = new ContentSet(omsContext);
        int lastMajor = -1;
        ContentSet season = null;

        for (int i = 0; i < seriesArray.length(); ++i)
        {
            // This local meta is the episode's JSON and hides the meta field inside the loop; the
            // put after the loop writes to the series' own meta.
            JSONObject meta = seriesArray.getJSONObject(i).getJSONObject("video");
            MovieClip omsvideo = MovieClip.create(omsContext, meta, series);
            double sort = omsvideo.meta.getDouble("sort");
            int major = (int) Math.floor(sort);

            // Group episodes into seasons only when valid season info is present

            if (meta.has("season_number") && !meta.getString("season_number").isEmpty()) {
                // A season number of "-1" or a negative sort value marks the series as having no
                // seasons.
                mIsSeriesSeasonSupported = !(meta.getString("season_number").equals("-1") || major < 0);
            } else { // backend is not returning valid season details
                mIsSeriesSeasonSupported = false;
            }

            if (!mIsSeriesSeasonSupported && (season == null)) {
                season = new ContentSet(omsContext);
                seasons.contentArray.add(season);
            } else if ((major != lastMajor) && mIsSeriesSeasonSupported) {
                season = new ContentSet(omsContext);
                seasons.contentArray.add(season);
                // Season labels join a localised prefix string with the season number, for example
                // the prefix followed by "2".
                season.meta.put("label", getOmsContext().ctx.getString(R.string.seasons_label) + major);
                lastMajor = major;
            }
            // Episodes blocked for the current country are dropped, but their season header is
            // still created, so a season can end up empty.
            if (season != null && omsvideo.checkCountryCode()) {
                season.contentArray.add(omsvideo);
            }
        }
        meta.put(MOVIE_SEASONS, seasons);
        return seasons;
    }

    /**
     * Loads a playlist's items from the static epgm file; items without a thumbnail inherit the
     * playlist video's "thumbnail", and the optional start time is copied to the set's meta.
     */
    protected OmsObj loadPlaylist() throws IOException, JSONException {
        String url = String.format(Locale.US, "%s/epgm-%d.json", omsContext.getStaticUrl(), meta.getInt("id"));
        JSONObject playlistJson = omsContext.execHttpGet(url, null,true, true);

        ContentSet playlist = new ContentSet(omsContext);
        if (playlistJson.has("items")) {
            addVideoArrayVideo(playlist, playlistJson.getJSONArray("items"));
        }

        for (int i = 0; i != playlist.count(); ++i) {
            if (!playlist.item(i).meta.has("thumbnail")) {
                playlist.item(i).meta.put("thumbnail", meta.get("thumbnail"));
            }
        }

        if (playlistJson.has("start_time")) {
            playlist.meta.put("start_time", playlistJson.getLong("start_time"));
        }

        meta.put(MOVIE_PLAYLIST, playlist);
        return playlist;
    }

    /**
     * Fetches the video's static JSON, copies its "skus" into meta when meta lacks them, then
     * follows the "related" URL and adds the videos of that category with spotlight data removed;
     * without a "related" link the set is empty.
     */
    protected OmsObj loadRelated() throws IOException, JSONException {
        ContentSet related = new ContentSet(omsContext);
        String url = String.format(Locale.US, "%s/videos/%d.json", omsContext.getStaticUrl(), meta.getInt("id"));
        JSONObject json = omsContext.execHttpGet(url, null,true, true);
        if(json.has("skus") && (!meta.has("skus"))){
            meta.put("skus", json.getJSONArray("skus"));
        }
        if (json.has("related")) {
            //step 1 get the related link from the response and get that link
            url = json.getString("related");
            JSONObject related_object = omsContext.execHttpGet(url, null,false, false);
            //step 2 get the videos from the response
            JSONArray videoJson = related_object.getJSONObject("category").getJSONArray("videos");
            //step 3 add the videos to the related content array

            addVideoArrayVideo(related, videoJson, false, false);
        }

        meta.put(MOVIE_RELATED, related);
        return related;
    }

    /**
     * Export-only mode reads a bare JSON array and wraps it as {"videos": array} so both sources
     * are parsed the same way below. Any network or JSON failure on the first source falls back to
     * channels.json under the main static URL, and a failure of that fallback propagates.
     */
    protected OmsObj loadEpgChannels(boolean export_only) throws IOException, JSONException {
        ContentSet channels = new ContentSet(omsContext);
        JSONObject json = null;
        try {
            if (export_only) {
                String url = String.format(Locale.getDefault(), "%s/epg_live_channel.json", omsContext.getStaticUrl());
                JSONArray jsonResponse = omsContext.execHttpGetArray(url, null,false);
                json = new JSONObject();
                json.put("videos", jsonResponse);
            } else {
                String url = String.format(Locale.getDefault(), "%s/channels.json", omsContext.getStaticEpgUrl());
                json = omsContext.execHttpGet(url, null,false, true);
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Fallback to legacy EPG file.");
            String url = String.format(Locale.getDefault(), "%s/channels.json", omsContext.getStaticUrl());
            json = omsContext.execHttpGet(url, null,false, true);
        }
        if (json.has("videos")) {
            JSONArray videos = json.getJSONArray("videos");
            addVideoArrayVideo(channels, videos);
        }
        return channels;
    }

    /**
     * The mini-guide EPG types are served by loadLiveEpg(); every other type parses the epgm
     * file's "items" into programs linked to this video and stores them under meta "epg".
     */
    protected OmsObj loadEpg() throws IOException, JSONException {
        ContentSet epgs = new ContentSet(omsContext);

		if((AppConsts.getEpgType() != AppConsts.EPG_MINI_GUIDE_NOW) && (AppConsts.getEpgType() != AppConsts.EPG_MINI_GUIDE_NOW_NEXT_LATER)) {
			String url = String.format(Locale.US, "%s/epgm-%d.json", omsContext.getStaticUrl(), meta.getInt("id"));
			JSONObject json = omsContext.execHttpGet(url, null,false, true);

			if (json.has("items")) {

				JSONArray items = json.getJSONArray("items");

				for (int i = 0; i < items.length(); ++i) {
					JSONObject item = items.getJSONObject(i);
					EpgProgram omsepg = new EpgProgram(omsContext, item, (MovieClip) this);
					epgs.contentArray.add(omsepg);
				}
			}

			meta.put(MOVIE_EPG, epgs);
		}else{
			epgs = (ContentSet) loadLiveEpg(AppConsts.getEpgType());
		}
        return epgs;
    }

    /**
     * Type 1 reads programs through loadNowTypeEpg(); any other type reads epg.json, an array of
     * channel entries, and tags each program's meta with its channel's "id" as a string. Both
     * paths leave the result under meta "epg".
     */
    protected OmsObj loadLiveEpg(int epgType) throws IOException, JSONException{
		OmsObj loadEPG=new ContentSet(omsContext);

		if(epgType == 1){
			loadEPG = loadNowTypeEpg();
		}else {
			String url = String.format(Locale.getDefault(), "%s/epg.json", omsContext.getStaticUrl(), meta.getInt("id"));
			JSONArray jsonArray = omsContext.execHttpGetArray(url, null, false);
			for (int ii = 0; ii < jsonArray.length(); ++ii) {

				JSONObject json = jsonArray.getJSONObject(ii);

				JSONArray video = json.getJSONArray("videos");

				for (int x = 0; x < video.length(); x++) {
					EpgProgram omsepg = new EpgProgram(omsContext, video.getJSONObject(x), null);
					omsepg.meta.put("id", json.getString("id"));
					((ContentSet) loadEPG).contentArray.add(omsepg);
				}
			}
			meta.put(MOVIE_EPG, loadEPG);
		}
		return loadEPG;
	}

	/**
	 * Builds a program list from the home category file of one fixed device name: the first
	 * sub-category's "next" URL is fetched and its videos become EPG programs. Without that URL
	 * the set stays empty; an empty categories array makes getJSONObject(0) throw.
	 */
	protected OmsObj loadNowTypeEpg() throws IOException, JSONException{
		String nflUrl="";
		OmsObj loadNowEpg=new ContentSet(omsContext);
		String url = String.format(Locale.getDefault(), "%s/categories/v2/home"+"."+"amazon_fire_tv" + ".json", omsContext.getStaticUrl(), meta.getInt("id"));
		JSONObject epgVideosJson = omsContext.execHttpGet(url, null,false, true);

		JSONArray fetchVideoURL = epgVideosJson.getJSONObject("page").getJSONObject("category").getJSONArray("categories");

		if (fetchVideoURL.getJSONObject(0).getJSONObject("category").has("next")) {
			nflUrl = fetchVideoURL.getJSONObject(0).getJSONObject("category").getString("next");
		}

		if(!nflUrl.isEmpty()){
			JSONArray video =  omsContext.execHttpGet(nflUrl, null,false, true).getJSONObject("page").getJSONObject("category").getJSONArray("videos");
			for (int x = 0; x < video.length(); x++) {
				JSONObject IndividualEpg=(video.getJSONObject(x)).getJSONObject("video");
				EpgProgram omsepg = new EpgProgram(omsContext, IndividualEpg, null);
				((ContentSet) loadNowEpg).contentArray.add(omsepg);
			}
		}

		meta.put(MOVIE_EPG, loadNowEpg);

		return loadNowEpg;
	}

    /**
     * Loads the next or previous page named in meta; an empty or missing URL returns an empty set
     * without a request.
     */
    protected OmsObj loadPage(boolean next) throws IOException, JSONException {
        ContentSet sibling = new ContentSet(omsContext);

        String url;

        if (next) {
            url = meta.optString("next");
        } else {
            url = meta.optString("prev");
        }


        if ((url != null) && (url.isEmpty() == false)) {

            JSONObject json = omsContext.execHttpGet(url, null,false, true);

            // Search pages are told apart by a "found" key. The new set keeps the search URL as
            // its title, and its "prev" takes the current title, so it holds the previous page's
            // URL rather than a server value.
            if (json.has("found")) /*incase of search, this key will be present*/
            {
                JSONArray videos = json.getJSONArray("videos");
                addVideoArrayVideo(sibling, videos);
                sibling.meta.put("next", json.getString("next"));
                sibling.meta.put("prev", meta.get("title"));
                sibling.meta.put("found", json.optInt("found"));
                //set the search string containing url as title
                sibling.meta.put("title", url);

            } else {
                JSONArray videos = json.getJSONObject("page").getJSONObject("category").getJSONArray("videos");

                addVideoArrayVideo(sibling, videos);
                sibling.meta.put("next", json.getJSONObject("page").getJSONObject("category").getString("next"));
                sibling.meta.put("prev", json.getJSONObject("page").getJSONObject("category").getString("prev"));
            }
        }

        return sibling;
    }

    /**
     * The query is URL-encoded, and the full request URL is kept as the set's title so that
     * loadPage() can label later pages the same way.
     */
    protected OmsObj loadSearch(String title) throws IOException, JSONException {
        ContentSet search = new ContentSet(omsContext);
        String url = String.format(Locale.getDefault(), "%svideos/search.json?q=%s",
                omsContext.getApiUrl(), URLEncoder.encode(title, "UTF-8"));
        JSONObject json = omsContext.execHttpGet(url, null,false, true);
        addVideoArrayVideo(search, json.getJSONArray("videos"), false, false);
        search.meta.put("found", json.optInt("found"));
        search.meta.put("next", json.optString("next"));
        search.meta.put("prev", json.optString("prev"));
        search.meta.put("title", url);

        return search;
    }

    protected OmsObj loadFavorite() throws IOException, JSONException {
        ContentSetFavorite favorite = new ContentSetFavorite(omsContext);
        String url = String.format(Locale.getDefault(), "%susers/current/iqueues.json", omsContext.getApiUrl());
        JSONObject json = omsContext.execHttpGet(url, null,false, true);
        addVideoArrayVideo(favorite, json.getJSONArray("videos"), false, false);
        return favorite;
    }

    /**
     * Reads the saved play position for this video, 0 when absent, and records the local time of
     * the read beside it; this object is returned.
     */
    protected OmsObj loadBookmark() throws IOException, JSONException {
        String url = String.format(Locale.US, "%svideos/vpos.json?vid=%d", omsContext.getApiUrl(), meta.getInt("id"));
        JSONObject json = omsContext.execHttpGet(url, null,false, true);
        meta.put("position", json.optInt("position", 0));
        meta.put("position_timestamp", System.currentTimeMillis());
        return this;
    }

    /**
     * The child is added to the local favourites list only after the server confirms it, so a
     * failed post leaves the list unchanged.
     */
    protected OmsObj postAddFavorite(OmsObj child) throws IOException, JSONException {
        ContentValues nameValuePairs = new ContentValues();
        nameValuePairs.put("vid", ((MovieClip) child).getId());
        String url = String.format(Locale.getDefault(), "%susers/current/iqueues.json", omsContext.getApiUrl());
        JSONObject json = omsContext.execHttpPost(url, nameValuePairs);
        OmsObj postResult = checkPostResult(json);
        if (isApiSuccess(postResult)) {
            contentArray.add(child);
        }
        return postResult;
    }

    /**
     * The first local entry with the same "id" is removed; the break is needed because removing
     * during a for-each loop would make the next iteration throw ConcurrentModificationException.
     */
    protected OmsObj postRemoveFavorite(OmsObj child) throws IOException, JSONException {
        MovieClip mv = (MovieClip) child;
        String url = String.format(Locale.US, "%susers/current/iqueues/%d.json", omsContext.getApiUrl(), mv.getId());
        JSONObject json = omsContext.execHttpDelete(url, null);
        OmsObj postResult = checkPostResult(json);
        if (isApiSuccess(postResult)) {
            for (OmsObj v : contentArray) {
                if (v.meta.getInt("id") == child.meta.getInt("id")) {
                    contentArray.remove(v);
                    break;
                }
            }
        }
        return postResult;
    }

    protected OmsObj postBookmark(ContentValues nameValuePairs) throws IOException, JSONException {
        String url = String.format(Locale.getDefault(), "%svideos/vpos.json", omsContext.getApiUrl());
        JSONObject json = omsContext.execHttpPost(url, nameValuePairs);
        return checkPostResult(json);
    }

    /**
     * A response without a true "success" flag becomes an error object carrying error.message
     * under "data" and error.status under "status" (0 when absent). Such a response must contain
     * an "error" object, or getJSONObject throws. On success this object itself is returned, which
     * callers rely on for identity checks.
     */
    private OmsObj checkPostResult(JSONObject json) throws JSONException {
        OmsObj postResult;
        boolean ok = json.optBoolean("success", false);

        if (ok == false) {
            postResult = makeError();
            // extract message & status from the error object.
            String errorMsg =json.getJSONObject("error").optString("message");
            int status = json.getJSONObject("error").optInt("status");
            postResult.meta.put("data", errorMsg);
            postResult.meta.put("status", status);
        } else {
            postResult = this;
        }
        return postResult;
    }

    protected boolean isSeasonSeriesSupported() {
        return mIsSeriesSeasonSupported;
    }

    @SuppressLint("DefaultLocale")
    private boolean checkCountryCode(JSONObject node) {
        boolean allowByCountryCode = true;
        try {
            if ((omsContext.countryCode == null) || (omsContext.countryCode.isEmpty())) {
                return true;
            }

            String countryCode = omsContext.countryCode.toLowerCase();

            if (node.has("allow_csv")) {
                String allow_csv = node.getString("allow_csv");
                if (allow_csv != null && allow_csv.equalsIgnoreCase("null") == false) {
                    // check if allow is configured & country code exists there
                    if (allow_csv.toLowerCase().contains(countryCode) == false) {
                        // allowed geo is configured but the country code doesn't exist in allowed location csv
                        // so return false
                        return false;
                    }
                }
            }

            if (node.has("deny_csv")) {
                String deny_csv = node.getString("deny_csv");
                if (deny_csv != null && deny_csv.equalsIgnoreCase("null") == false) {
                    // check if deny is configured & country code exists there
                    if (deny_csv.toLowerCase().contains(countryCode) == true) {
                        // denied geo is configured and the country code exists in the denied location csv
                        // so return false
                        allowByCountryCode = false;
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(OmsObj.class.getName(), "checkCountryCode() error : ", e);
            allowByCountryCode = false;
        }

        return allowByCountryCode;
    }

    @SuppressLint("DefaultLocale")
    public boolean checkCountryCode() {
        boolean allowByCountryCode = true;
        try {
            if ((omsContext.countryCode == null) || (omsContext.countryCode.isEmpty())) {
                return true;
            }

            String allowed_geo = "", denied_geo = "";

            String countrycode = omsContext.countryCode.toLowerCase();

            // get allowed geo information for the current content
            if (meta.has("allow_csv"))
                allowed_geo = meta.getString("allow_csv");
            else if (meta.has("allow_regions"))
                allowed_geo = meta.getString("allow_regions");
            else if (meta.has("allow_countries"))
                allowed_geo = meta.getString("allow_countries");

            if ((allowed_geo != null) && !allowed_geo.isEmpty() && (allowed_geo.equalsIgnoreCase("null") == false))
                allowByCountryCode = allowed_geo.toLowerCase().contains(countrycode);

            // get denied geo information for the current content
            if (meta.has("deny_csv"))
                denied_geo = meta.getString("deny_csv");
            else if (meta.has("deny_regions"))
                denied_geo = meta.getString("deny_regions");
            else if (meta.has("deny_countries"))
                denied_geo = meta.getString("deny_countries");

            if ((denied_geo != null) && (denied_geo.equalsIgnoreCase("null") == false))
                allowByCountryCode &= !denied_geo.toLowerCase().contains(countrycode);

        } catch (JSONException e) {
            Log.e(OmsObj.class.getName(), "checkCountryCode() error : ", e);
            allowByCountryCode = false;
        }

        return allowByCountryCode;
    }

    @SuppressLint("DefaultLocale")
    private boolean checkCountryCode(Category category) {
        boolean allowByCountryCode = true;
        try {
            if ((omsContext.countryCode == null) || (omsContext.countryCode.isEmpty())) {
                return true;
            }

            String countryCode = omsContext.countryCode.toLowerCase();

            if (category.meta.has("geo_csv")) {
                String geoCsv = category.meta.getString("geo_csv");

                if (geoCsv != null && geoCsv.equalsIgnoreCase("null") == false) {
                    int geoType = category.meta.optInt("geo_type", GEO_TYPE_NONE);
                    boolean hasCountryCode = geoCsv.toLowerCase().contains(countryCode);

                    if (geoType == GEO_TYPE_ALLOW && !hasCountryCode) {
                        allowByCountryCode = false;
                    } else if (geoType == GEO_TYPE_DENY && hasCountryCode) {
                        allowByCountryCode = false;
                    }
                }
            }

        } catch (JSONException e) {
            Log.e(OmsObj.class.getName(), "checkCountryCode() error : ", e);
            allowByCountryCode = false;
        }

        return allowByCountryCode;
    }

    /**
     * Error results come from the no-argument constructor, so they carry the context of the
     * Channel singleton rather than that of the calling object.
     */
    static OmsObj makeError() {
        OmsObj result = new OmsObj();
        result.type = eObjType.kApiErr;
        return result;
    }

}

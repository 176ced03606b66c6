/*
 * Wraps one video's metadata JSON (the inherited meta) and its stream response (the inherited
 * contentDict), and turns them into display values, playback URLs, caption and ad data, resume
 * positions and purchase options. Instances come from create, which builds a Series when
 * video_type is TYPE_SERIES, or from a Parcel, which restores only meta. The load methods send
 * KEYWORD_LOAD actions with a bit mask that picks which extra data the server returns. Stream,
 * caption and ad getters read contentDict and so give useful results only after such a load;
 * display getters read meta. The postPlayTrack and heartbeat methods report playback events
 * through Channel.sAppAnalytics or server actions.
 */
package com.cisco.infinitevideo.api;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.cisco.infinitevideo.api.drm.DrmMetadata;
import com.cisco.infinitevideo.internal.AppConsts;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieClip extends OmsObj implements Parcelable {
    /**
     * Values compared against getSpotlightVideoType, which reads spotlight_video_type from meta.
     */
    public static final int TYPE_SPOTLIGHT_VIDEO_DISABLED = 0 ;
    public static final int TYPE_SPOTLIGHT_VIDEO_STREAM_URL = 1 ;
    public static final int TYPE_SPOTLIGHT_VIDEO_MY_ID = 2 ;
    public static final int TYPE_SPOTLIGHT_VIDEO_OTHER_ID = 3 ;

    /**
     * Values of video_type in meta; isLive, isEpisodic, isPlaylist, create and getVideoTypeString
     * all branch on them.
     */
    public static final int TYPE_VOD = 0;
    public static final int TYPE_LIVE_SINGLE = 2;
    public static final int TYPE_LIVE_ALWAYS = 3;
    public static final int TYPE_AUDIO = 4;
    public static final int TYPE_PLAYLIST = 5;
    public static final int TYPE_LIVE_PLAYLIST = 6;
    public static final int TYPE_SERIES = 7;
    public static final int TYPE_SERIES_EPISODE = 8;
    public static final int TYPE_IMAGE = 9;
    public static final int TYPE_TRAILER = 10;

    /**
     * Thumbnail shapes matching the orientation value returned by getThumbnailAspectRatio.
     */
    public static final int ASPECT_SPOTLIGHT = 0 ;
    public static final int ASPECT_TV_LANDSCAPE = 1 ;
    public static final int ASPECT_MOVIE_PORTRAIT = 2 ;
    public static final int ASPECT_SQUARE = 3 ;
    /**
     * Resolution codes collected into the set returned by getStreamDefinitionType; SD is always
     * present.
     */
    public static final int SD = 0;
    public static final int HD = 1;
    public static final int UHD_4K = 2;
    public static final int UHD_8K = 3;
    public static final int HDR = 4;

    private final static String TAG = MovieClip.class.getName();
    private Series seriesParent;
    /**
     * When set, getUrl returns this object's consumable URL instead of picking a URL from
     * contentDict.
     */
    protected DrmMetadata drmMetadata = null;

    /**
     * Bit flags OR-ed into the decimal "data" parameter of KEYWORD_LOAD; for example
     * STREAM_DETAIL|EPG|VPOS is 1+2+32 = 35.
     */
    static final int LOAD_TYPE_STREAM_DETAIL = 1 ;
    static final int LOAD_TYPE_EPG = 1 << 1 ;
    static final int LOAD_TYPE_EPISODES = 1 << 2 ;
    static final int LOAD_TYPE_PLAYLIST = 1 << 3 ;
    static final int LOAD_TYPE_RELATED = 1 << 4 ;
    static final int LOAD_TYPE_VPOS = 1 << 5 ;

    public enum eAdsPlayPercentage {Ad00, Ad25, Ad50, Ad75, Ad100};

    /**
     * Each constant carries its percent value, which postPlayTrackQuartile passes to analytics
     * next to the constant's name.
     */
    public enum eQuartilePlayPercentage {
        Play10(10),
        Play25(25),
        Play50(50),
        Play75(75),
        Play95(95) ;

        public final int percentage ;
        eQuartilePlayPercentage(int percentage) { this.percentage = percentage ; }
    }

    public enum eHeartbeatType {play, pause, stop} ;
    /**
     * Stream kinds that getStreamType chooses between; each maps to a contentDict key of the same
     * name in getUrl.
     */
    public enum eStreamType {unknown, hls, hls_4k, hls_hdr, mp4, mp4_4k, mp4_hdr, dash, dash_4k, dash_hdr, playReadySmooth, wvm_4k, wvm, wvm_hdr} ;

    public enum CONVIVA_TAGS { PROPERTY_ID, VIEWER_ID, CDN_NAME } ;

    /**
     * Quality preference that steers getStreamType toward HDR keys, 4k keys, or the plain keys.
     */
    public enum URL_PREFERENCE { RES_1080p, RES_4k, RES_HDR } ;

    /**
     * Read-only view over one JSON object, either contentDict or meta as picked by getMovieDetail,
     * exposing captions, cookies, license URL and ad data.
     */
    public static class MovieDetail {
        public enum eClosedCaptionType { none, vtt, srt, ttml };
        public enum AdsEngineType {ima, vmap, ssai} ;
        private JSONObject detailJson;

        /**
         * One server-side ad break in the stream timeline; calcCurrentPlaybackPosition and hasAds
         * compare positions against its start and end.
         */
        public static class SsaiAdBreak {
            public int startTime;
            public int endTime;
            public int duration;
            public String title;
        };

        public static class SsaiAdBeacon {
            public int startTime;
            public String url;
        };

        /**
         * Keeps a reference to the given JSON rather than a copy, so later changes to it show
         * through.
         */
        MovieDetail(JSONObject video) { this.detailJson = video; }

        /**
         * Returns the error object's status, or 0 when there is no "error" key or the status is
         * absent, so 0 means usable.
         */
        public int isValid() {
            return (detailJson.has("error") ? detailJson.optJSONObject("error").optInt("status", 0) : 0) ;
        }

        /**
         * vtt is checked first, so when both vtt and srt arrays are non-empty the result is vtt;
         * empty arrays count as absent.
         */
        public eClosedCaptionType getClosedCaptionType() {
            try {
                if (detailJson.has("vtt")) {
                    JSONArray arr = detailJson.getJSONArray("vtt");
                    if (arr.length() > 0)
                        return eClosedCaptionType.vtt;
                }

                if (detailJson.has("srt")) {
                    JSONArray array = detailJson.getJSONArray("srt");
                    if (array.length() > 0)
                        return eClosedCaptionType.srt;
                }
            }
            catch (Exception e) {
                Log.e(TAG, "getClosedCaptionType() error:" + e, e);
            }

            return eClosedCaptionType.none;
        }

        /**
         * Builds a language-to-URL map; a repeated language keeps the URL of its last entry.
         */
        public Hashtable<String, String> getClosedCaption() {
            Hashtable<String, String> captions = new Hashtable<>();
            try {
                // The srt branch runs only when getClosedCaptionType picked srt, that is, when vtt
                // is empty or missing.
                if (getClosedCaptionType() == eClosedCaptionType.srt) {
                    JSONArray array = detailJson.getJSONArray("srt");
                    if (array.length() > 0) {
                        for (int ii = 0; ii < array.length(); ii++) {
                            JSONObject srt = array.getJSONObject(ii);
                            captions.put(srt.getString("language"), srt.getString("url"));
                        }

                        return captions;
                    }
                }

                if (getClosedCaptionType() == eClosedCaptionType.vtt) {
                    JSONArray arr = detailJson.getJSONArray("vtt");
                    if (arr.length() > 0) {
                        for (int ii = 0; ii < arr.length(); ii++) {
                            JSONObject vtt = arr.getJSONObject(ii);
                            captions.put(vtt.getString("language"), vtt.getString("url"));
                        }
                    }
                }
            }
            catch (Exception e) {
                Log.e(TAG, "getClosedCaption() error:" + e, e);
                // Cleared so a failure halfway through never returns a partial map.
                captions.clear();
            }
            return captions ;
        }

        /**
         * Unlike getClosedCaption this keeps duplicates and skips malformed entries instead of
         * failing, using the vtt key whenever the type is not srt.
         */
        public List<String> getCaptionLanguages() {
            List<String> captions = new ArrayList<>();
            String jsonElement = getClosedCaptionType() == eClosedCaptionType.srt ? "srt" : "vtt" ;
            if (detailJson.has(jsonElement)) {
                JSONArray arr = detailJson.optJSONArray(jsonElement);
                if (arr != null) {
                    for (int ii = 0; ii < arr.length(); ii++) {
                        JSONObject vtt = arr.optJSONObject(ii);
                        if (vtt != null && vtt.has("language"))
                            captions.add(vtt.optString("language"));
                    }
                }
            }
            return captions ;
        }

        /**
         * Joins the cookie strings with commas, so ["a=1","b=2"] gives "a=1,b=2"; an empty array
         * gives "" and a missing key or JSON error gives null.
         */
        public String getCookie() {
            if (detailJson.has("cookies")) {
                try {
                    JSONArray arr = detailJson.getJSONArray("cookies");
                    StringBuilder sb = new StringBuilder();
                    for (int ii = 0; ii < arr.length(); ii++) {
                        sb.append(arr.getString(ii));
                        if (ii + 1 < arr.length())
                            sb.append(",");
                    }

                    return sb.toString();
                }
                catch (JSONException e) {
                    Log.e(TAG, "getCookie() error:" + e, e);
                }
            }

            return null;
        }

        public String getPlayreadyLAUrl() {
            if (detailJson.has("license")) {
                try {
                    return detailJson.getString("license");
                }
                catch (JSONException e) {
                    Log.e(TAG, "getPlayreadyLAUrl() error:" + e, e);
                }
            }

            return null;
        }

        /**
         * Reads ssai.ad_breaks in array order; on a JSON error the breaks parsed before the bad
         * entry are still returned.
         */
        public List<SsaiAdBreak> getSsaiAdBreaks() {
            List<SsaiAdBreak> retVal = new ArrayList<>();
            if (detailJson.has("ssai")) {
                try {
                    JSONArray adbreaks = detailJson.getJSONObject("ssai").getJSONArray("ad_breaks");
                    for (int ii = 0; ii < adbreaks.length(); ii++) {
                        JSONObject bk = adbreaks.getJSONObject(ii);
                        SsaiAdBreak adb = new SsaiAdBreak();
                        adb.startTime = bk.getInt("start_time");
                        adb.endTime = bk.getInt("end_time");
                        adb.duration = bk.getInt("duration");
                        adb.title = bk.getString("title");

                        retVal.add(adb);
                    }
                }
                catch (JSONException e) {
                    Log.e(TAG, "getSsaiAdBreaks() error:" + e, e);
                }
            }

            return  retVal;
        }

        /**
         * Reads ssai.impressions; fractional start times are floored, so 12.7 becomes 12.
         */
        public List<SsaiAdBeacon> getSsaiAdBecons() {
            List<SsaiAdBeacon> retVal = new ArrayList<>();
            if (detailJson.has("ssai")) {
                try {
                    JSONArray ads = detailJson.getJSONObject("ssai").getJSONArray("impressions");
                    for (int ii = 0; ii < ads.length(); ii++) {
                        JSONObject bk = ads.getJSONObject(ii);
                        SsaiAdBeacon adb = new SsaiAdBeacon();
                        double dValue = bk.getDouble("start_time");
                        adb.startTime = (int) Math.floor(dValue) ;
                        adb.url = bk.getString("url");

                        retVal.add(adb);
                    }
                }
                catch (JSONException e) {
                    Log.e(TAG, "getSsaiAdBecons() error:" + e, e);
                }
            }

            return  retVal;
        }

        /**
         * ssai wins over vmap when both keys exist; with neither, the client-side ima engine is
         * assumed.
         */
        public AdsEngineType getAdsType() {
            AdsEngineType retVal = AdsEngineType.ima;
            if (detailJson.has("ssai"))
                retVal = MovieDetail.AdsEngineType.ssai ;
            else if (detailJson.has("vmap"))
                retVal = MovieDetail.AdsEngineType.vmap ;
            return retVal ;
        }

        public String getError() {
            JSONObject error = detailJson.optJSONObject("error");
            return error == null ? null : error.optString("message") ;
        }

    }

    /**
     * Divisor turning the stored star_rating into stars, so 450 becomes 4.5.
     */
    static private int STAR_RATING_MULTIPLE = 100 ;

    /**
     * Rebuilds a clip from the meta string written by writeToParcel; malformed JSON is logged and
     * yields a null entry.
     */
    public static final Parcelable.Creator<MovieClip> CREATOR = new Parcelable.Creator<MovieClip>() {
        public MovieClip createFromParcel(Parcel in) {
            MovieClip movie = null ;
            try {
                movie = new MovieClip(in);
            }
            catch (JSONException e) {
                Log.e(TAG, "createFromParcel() error:" + e, e);
            }
            return movie ;
        }

        public MovieClip[] newArray(int size) {
            return new MovieClip[size];
        }
    };

    /**
     * Unlike getSpotlightUrl, this also treats "NULL" in any case as absent.
     */
    public boolean isSpotlight() {
        String spotlight = getSpotlightUrl() ;
        return spotlight != null && !spotlight.isEmpty() && !spotlight.equalsIgnoreCase("null") ;
    }

    /**
     * Covers both live video types plus live playlists.
     */
    public boolean isLive() {
        return (getVideoType() == MovieClip.TYPE_LIVE_ALWAYS || getVideoType() == MovieClip.TYPE_LIVE_SINGLE || isLivePlayList());
    }

    public int getId() {
        return meta.optInt("id");
    }

    public String getSourceId(){
        return meta.optString("source_id");
    }

    public String getSourceId2(){
        return meta.optString("source_id2");
    }

    public String getDescription() {
        return meta.optString("description");
    }

    public String getShortDescription() {
        // Falls back to the full description when the short one is missing, empty or the text
        // "null".
        String desc = meta.optString("short_description", null);
        desc = (desc == null || desc.isEmpty() || "null".equalsIgnoreCase(desc)) ? getDescription() : desc;
        return desc;
    }

    public String getThumbnailUrl() { // Return null when tile thumbnail image is absent
        // org.json optString gives "" for a missing key, which is mapped to null here.
        String retVal = meta.optString("thumbnail");
        return (retVal != null && !retVal.isEmpty()) ? retVal : null;
    }

    public String getBackgroundUrl() {
        String bgImageUrl = null;
        try {
            // Takes the URL of only the first entry of images.bg; a missing key or empty array
            // throws and gives null.
            JSONObject image = meta.getJSONObject("images");
            bgImageUrl = image.getJSONArray("bg").getJSONObject(0).getString("url") ;
            if (bgImageUrl != null && !bgImageUrl.isEmpty())
                return bgImageUrl;
        }
        catch (JSONException e) {
            return null;
        }
        return null;
    }

    public String getSpotlightUrl() {
        // Treats missing, empty and the literal "null" (case-sensitive here) all as no spotlight.
        String retVal = meta.optString("spotlight");
        if (retVal != null && !retVal.isEmpty() && !retVal.equals("null"))
            return retVal;

        return null;
    }

    // Spotlight image in 16:9 ratio
    public String getSpotlight16x9Url() {
        String retVal = meta.optString("spotlight_16_9_image");
        if (retVal != null && !retVal.isEmpty() && !retVal.equals("null"))
            return retVal;
        else
            return null;
    }

    public String getSpotlightWideUrl() {
        String retVal = meta.optString("spotlight_atv4");
        if (retVal != null && !retVal.isEmpty() && !retVal.equals("null"))
            return retVal;
        else
            return null;
    }

    /**
     * True whenever the app-wide video spotlight flag is on, even if this clip has no trailer.
     */
    public boolean isVideoSpotlight() { return getTrailer() != null || AppConsts.isVideoSpotlightEnabled(); }

    /**
     * Lazily creates one Trailer per clip and reuses it; synchronized so concurrent callers never
     * build two.
     */
    synchronized public Trailer getTrailer() {
        Trailer retVal = null ;
        String spotlightUrl = meta.optString("spotlight_video") ;
        // With no usable spotlight_video the result is null, even if a Trailer was cached earlier.
        if (spotlightUrl != null && !spotlightUrl.isEmpty() && !spotlightUrl.equals("null")) {
            if (trailer == null)
                trailer = new Trailer(this) ;

            retVal = trailer;
        }

        return retVal;
    }
    private Trailer trailer;

    public boolean isLoopSpotlight() { return meta.optBoolean("loop_spotlight_playback") || AppConsts.isLoopSpotlight() ; }

    /**
     * Needs both the literal tag "spherical" and the channel option enable_spherical set to 1;
     * tags are split on commas without trimming, so " spherical" does not match.
     */
    public boolean isSpherical() {
        boolean isSpherical = Arrays.asList(getTags()).contains("spherical");
        boolean isFeatureEnabled = Channel.getInstance().getOptionInt("enable_spherical", 0) == 1;

        return isFeatureEnabled && isSpherical;
    }

    // Thumbnail orientation from the "orientation" field
    public int getThumbnailAspectRatio() { return meta.optInt("orientation", 0); }

    public String getTitle() {
        return meta.optString("title");
    }

    public String getRating() {
        // Upper-cased with the device locale, so "pg-13" shows as "PG-13".
        return meta.optString("rating").toUpperCase(Locale.getDefault());
    }

    public String getSecondaryRating() {
        return meta.optString("secondary_rating");
    }

    public String getRatingLogoLarge() {
        return meta.optString("rating_logo_large");
    }

    public String getRatingLogoMedium() {
        return meta.optString("rating_logo_medium");
    }

    public String getGeoAllow() {
        return meta.optString("allow_csv");
    }

    public double getPricing() { return meta.optDouble("price", 0); }

    public String getGeoDeny() {
        return meta.optString("deny_csv");
    }

    public float getStarRating() {
        // A missing star_rating gives NaN from optDouble, and the division keeps it NaN.
        double starRating = meta.optDouble("star_rating");
        return (float)(starRating/STAR_RATING_MULTIPLE) ;
    }

    public int getDuration() {
        return meta.optInt("duration");
    }

    public int getEpgType() {
        return meta.optInt("mini_epg_layout");
    }

    /**
     * Formats getDuration seconds with localized unit abbreviations; 0 gives "" and anything under
     * a minute gives seconds only.
     */
    public String getDurationText() {
        String retVal ;
        boolean showFullDuration = AppConsts.isShowFullDuration() ;

        int seconds = getDuration();
        // Requires an OmsContext with a context, since every abbreviation is read from string
        // resources.
        String hr_abbr = getOmsContext().ctx.getString(R.string.hour_abbr) ;
        String min_abbrs = getOmsContext().ctx.getString(R.string.minutes_abbr) ;
        String min_abbr = getOmsContext().ctx.getString(R.string.minute_abbr) ;
        String sec_abbr = getOmsContext().ctx.getString(R.string.second_abbr) ;

        if (seconds == 0)
            retVal = "";
        else if (seconds < 60)
            retVal = Integer.toString(seconds) + sec_abbr ;
        else if (seconds / 3600 <= 0) {
            int minutes ;
            minutes = showFullDuration ? seconds/60 : (seconds%3600) / 60 ;
            int sec = seconds % 60;
            retVal = showFullDuration
                ? Integer.toString(seconds/60) + (minutes != 1 ? min_abbrs: min_abbr) + (sec == 0? "" : (sec + sec_abbr))
                : Integer.toString(minutes) +  (minutes != 1 ? min_abbrs: min_abbr) ;
        }
        else {
            // An hour or more shows hours and minutes only; 3725 s gives 1 hour and (3725 % 3600)
            // / 60 = 2 minutes in both modes.
            int hour = seconds / 3600;
            int minutes ;
            minutes = showFullDuration ? (seconds - hour * 3600)/60 : (seconds%3600) / 60 ;
            retVal = Integer.toString(hour) + hr_abbr + Integer.toString(minutes) + (minutes != 1 ? min_abbrs : min_abbr);
        }

        return retVal ;
    }

    public int getCategoryId() {
        return meta.optInt("category_id");
    }

    public int getVideoType() {
        return meta.optInt("video_type");
    }

    /**
     * Maps video_type to a label; an unknown type returns "".
     */
    public String getVideoTypeString() {
        int videoType = meta.optInt("video_type");
        String retVal ;
        switch (videoType) {
            case TYPE_LIVE_ALWAYS:
                retVal = "LIVE ALWAYS" ;
                break;
            case TYPE_LIVE_PLAYLIST:
                retVal = "LIVE PLAYLIST" ;
                break;
            case TYPE_LIVE_SINGLE:
                retVal = "SINGLE LIVE STREAM" ;
                break;
            case TYPE_PLAYLIST:
                retVal = "PLAYLIST" ;
                break;
            case TYPE_AUDIO:
                retVal = "AUDIO" ;
                break;
            case TYPE_SERIES:
                retVal = "TYPE_SERIES" ;
                break;
            case TYPE_SERIES_EPISODE:
                retVal = "TYPE_SERIES_EPISODE" ;
                break;
            case TYPE_TRAILER:
                retVal = "TRAILER" ;
                break;
            case TYPE_IMAGE:
                retVal = "IMAGE" ;
                break;
            case TYPE_VOD:
                retVal = "VOD" ;
                break;
            default:
                retVal = "" ;
                break;
        }

        return retVal ;
    }

    public int getSpotlightVideoType() {
        return meta.optInt("spotlight_video_type") ;
    }

    /**
     * Tries three pubdate formats in turn: a literal trailing Z, then a numeric or named time
     * zone, then a plain integer used as milliseconds since the epoch; if all fail the result is
     * null.
     */
    public Date getPublishDate() {
        Date retVal = null;
        String pubDate = meta.optString("pubdate");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

        try {
            formatter.setTimeZone(TimeZone.getTimeZone(formatter.getTimeZone().getDisplayName()));
            retVal = formatter.parse(pubDate);
        }
        catch (ParseException e) {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault());
            try {
                retVal = formatter.parse(pubDate);
            } catch (ParseException e2) {
                // Numeric pubdate
                try {
                    // Integer.parseInt limits this path to values that fit in an int.
                    retVal = new Date(Integer.parseInt(pubDate));
                } catch (NumberFormatException e3) {
                    Log.e(TAG, "Failed to parse publish date:" + pubDate);
                }
            }
        }

        return retVal;
    }

    public String getPublishDateString() {
        String retVal = "";
        Date pubDate = getPublishDate();
        // pubdate_display defaults to NONE, so clips without that key show no date.
        int pubdate_display = meta.optInt("pubdate_display", PUBDATE_DISPLAY_NONE);

        if (pubDate != null) {
            SimpleDateFormat formattedDate;
            switch (pubdate_display) {
                case PUBDATE_DISPLAY_DATE:
                    formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    break;
                case PUBDATE_DISPLAY_YEAR_ONLY:
                    formattedDate = new SimpleDateFormat("yyyy", Locale.getDefault());
                    break;
                case PUBDATE_DISPLAY_DATE_TIME:
                    formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.getDefault());
                    break;
                case PUBDATE_DISPLAY_NONE:
                default:
                    return retVal;
            }

            retVal = formattedDate.format(pubDate);
        }

        return retVal;
    }

    /**
     * Holds a ContentSet only after a load with LOAD_TYPE_RELATED has stored one under
     * related_content; otherwise null.
     */
    public ContentSet getSetRelated() {
        return ((ContentSet)meta.opt("related_content"));
    }

    public boolean isEpisodic() {
        return (getVideoType() == TYPE_SERIES) ;
    }

    public boolean isPlaylist() {
        return (getVideoType() == TYPE_PLAYLIST) ;
    }

    public boolean isLivePlayList() {
        return (getVideoType() == TYPE_LIVE_PLAYLIST) ;
    }


    public eStreamType getStreamType() { return getStreamType(URL_PREFERENCE.RES_1080p, null); }

    /**
     * Chooses the stream kind from contentDict for the given preference, considering only kinds
     * listed in streamTypes (null means all). Within each quality level the order is wvm, then
     * dash, then hls.
     */
    public eStreamType getStreamType(URL_PREFERENCE pref, List<eStreamType> streamTypes) {
        if (streamTypes == null)
            streamTypes = Arrays.asList(eStreamType.values()); 
        
        eStreamType retVal = eStreamType.unknown;
        // A kind left out of streamTypes gets null here and so can never be chosen.
        String hls_4k = streamTypes.contains(eStreamType.hls_4k) ? contentDict.optString("hls_4k") : null;
        String hls_hdr = streamTypes.contains(eStreamType.hls_hdr) ? contentDict.optString("hls_hdr") : null;
        String hls = streamTypes.contains(eStreamType.hls) ? contentDict.optString("hls") : null;
        String dash_4k = streamTypes.contains(eStreamType.dash_4k) ? contentDict.optString("dash_4k") : null;
        String dash_hdr = streamTypes.contains(eStreamType.dash_hdr) ? contentDict.optString("dash_hdr") : null;
        String dash = streamTypes.contains(eStreamType.dash) ? contentDict.optString("dash") : null;
        String wvm_4k = streamTypes.contains(eStreamType.wvm_4k) ? contentDict.optString("wvm_4k") : null;
        String wvm_hdr = streamTypes.contains(eStreamType.wvm_hdr) ? contentDict.optString("wvm_hdr") : null;
        String wvm = streamTypes.contains(eStreamType.wvm) ? contentDict.optString("wvm") : null;
        String mp4 = streamTypes.contains(eStreamType.mp4) ? contentDict.optString("mp4") : null;

        // HDR preference tries HDR keys first.
        if (pref == URL_PREFERENCE.RES_HDR) {
            if (wvm_hdr != null && !wvm_hdr.isEmpty())
                retVal = eStreamType.wvm_hdr;
            else if (dash_hdr != null && !dash_hdr.isEmpty())
                retVal = eStreamType.dash_hdr;
            else if (hls_hdr != null && !hls_hdr.isEmpty())
                retVal = eStreamType.hls_hdr;
        }

        // Runs for a 4k preference, or for an HDR preference that found no HDR key; in the 4k case
        // it overrides nothing because retVal is still unknown.
        if (pref == URL_PREFERENCE.RES_4k || ((retVal == null || retVal == eStreamType.unknown)
                && (pref == URL_PREFERENCE.RES_HDR))) {
            if (wvm_4k != null && !wvm_4k.isEmpty())
                retVal = eStreamType.wvm_4k;
            else if (dash_4k != null && !dash_4k.isEmpty())
                retVal = eStreamType.dash_4k;
            else if (hls_4k != null && !hls_4k.isEmpty())
                retVal = eStreamType.hls_4k;
        }

        // Fallback order when nothing preferred matched: plain wvm, dash, hls, mp4, then 4k, then
        // HDR. With a 1080p preference and only hls_4k present, the result is hls_4k.
        if (retVal == eStreamType.unknown) {
            if (wvm != null && !wvm.isEmpty())
                retVal = eStreamType.wvm;
            else if (dash != null && !dash.isEmpty())
                retVal = eStreamType.dash;
            else if (hls != null && !hls.isEmpty())
                retVal = eStreamType.hls;
            else if (mp4 != null && !mp4.isEmpty())
                retVal = eStreamType.mp4;
            else if (wvm_4k != null && !wvm_4k.isEmpty())
                retVal = eStreamType.wvm_4k;
            else if (dash_4k != null && !dash_4k.isEmpty())
                retVal = eStreamType.dash_4k;
            else if (hls_4k != null && !hls_4k.isEmpty())
                retVal = eStreamType.hls_4k;
            else if (wvm_hdr != null && !wvm_hdr.isEmpty())
                retVal = eStreamType.wvm_hdr;
            else if (dash_hdr != null && !dash_hdr.isEmpty())
                retVal = eStreamType.dash_hdr;
            else if (hls_hdr != null && !hls_hdr.isEmpty())
                retVal = eStreamType.hls_hdr;
        }

        return retVal;
    }

    public String getPlaybackError() {
        String retVal = null;
        JSONObject error = contentDict.optJSONObject("error");
        if (error != null) {
            retVal = error.optString("message");
        }

        return retVal ;
    }

    // Whether the source has a stream matching the 4k or HDR preference
    public boolean hasPreferredUrl(URL_PREFERENCE pref) {
        boolean retVal = false;
        switch (pref) {
            case RES_1080p:
                retVal = true;
                break;

            case RES_4k: {
                eStreamType type = getStreamType(pref, null);
                retVal = type == eStreamType.wvm_4k || type == eStreamType.dash_4k || type == eStreamType.hls_4k || type == eStreamType.mp4_4k;
                break;
            }
            case RES_HDR: {
                eStreamType type = getStreamType(pref, null);
                retVal = type == eStreamType.wvm_hdr || type == eStreamType.dash_hdr || type == eStreamType.hls_hdr || type == eStreamType.mp4_hdr;
                break;
            }
        }
        return retVal;
    }
    
    public String getUrl(URL_PREFERENCE pref) {
        List<eStreamType> streamTypes = Arrays.asList(eStreamType.values());
        return getUrl(pref, streamTypes) ;
    }
    
    /**
     * A DRM metadata URL overrides every contentDict key; otherwise the key named after
     * getStreamType's choice is read, and unknown gives null.
     */
    public String getUrl(URL_PREFERENCE pref, List<eStreamType> streamTypes) {
        String retVal = null ;
        if (drmMetadata != null) {
            retVal = drmMetadata.getConsumableURL() ;
        }
        else {
            switch (getStreamType(pref, streamTypes)) {
                case hls_hdr:
                    retVal = contentDict.optString("hls_hdr");
                    break;

                case hls_4k:
                    retVal = contentDict.optString("hls_4k");
                    break;

                case hls:
                    retVal = contentDict.optString("hls");
                    break;

                case dash_hdr:
                    retVal = contentDict.optString("dash_hdr");
                    break;

                case dash_4k:
                    retVal = contentDict.optString("dash_4k");
                    break;

                case dash:
                    retVal = contentDict.optString("dash");
                    break;

                case wvm_hdr:
                    retVal = contentDict.optString("wvm_hdr");
                    break;

                case wvm_4k:
                    retVal = contentDict.optString("wvm_4k");
                    break;

                case wvm:
                    retVal = contentDict.optString("wvm");
                    break;

                case mp4:
                    retVal = contentDict.optString("mp4");
                    break;

                default:
                    break;
            }
        }

        return retVal;
    }
    /**
     * Copies every conviva_tags entry as a string; if a value cannot be read as a string, the
     * pairs copied before it are returned.
     */
    public Map<String, String> getCustomQosFields() {
        Map<String, String> retVal = new HashMap<>();
        try {
            JSONObject jsondict = contentDict.optJSONObject("conviva_tags");
            if (jsondict != null) {
                Iterator<String> iterator = jsondict.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String entry = jsondict.getString(key);
                    retVal.put(key, entry);
                }
            }
            else
                Log.e(TAG, "Missing  conviva_tags");
        }
        catch (Exception e) {
            Log.e(TAG, "Error in getting custom QOS field: " + e);
        }

        return retVal;
    }

    public boolean isPartOfSeries() {
        return meta.has("series_id");
    }

    /**
     * Calls back at once with the cached parent when there is one, and with null when the clip has
     * no series_id.
     */
    public void loadSeriesInformation(Channel.OnRemoteResultListener listener) {
        if (seriesParent != null)
            listener.onResult(seriesParent, null);
        else if (isPartOfSeries()) {
            int seriesId = meta.optInt("series_id", -1);

            // Looks up the series by id, then loads its extra data; the parent is cached only when
            // both steps succeed, but the listener always receives the second result.
            Channel.getInstance().findMovie(seriesId, new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(final OmsObj obj, final Exception fatal) {
                    if (isApiSuccess(obj) && obj instanceof Series) {
                        ((MovieClip)obj).loadAdditionData(new Channel.OnRemoteResultListener() {
                            @Override
                            public void onResult(OmsObj obj, Exception fatal) {
                                if (isApiSuccess(obj))
                                    seriesParent = (Series)obj;

                                listener.onResult(obj, fatal);
                            }
                        }) ;
                    } else {
                        listener.onResult(obj, fatal);
                    }
                }
            });
        }
        else
            listener.onResult(seriesParent, null) ;
    }

    /**
     * Posts the DRM challenge bytes to the channel's wvmodular.json endpoint for this video,
     * blocking the calling thread until the response arrives.
     */
    public byte[] getWidevineDrmKeySynchronous(byte[] data) {
        byte[] responseData = null ;
        JSONObject jObject = null ;
        try {
            String url = String.format(Locale.getDefault(),"%s/channels/%s/videos/%s/wvmodular.json", omsContext.getApiUrl(), omsContext.channelCode, meta.getInt("id"));
            responseData = omsContext.execHttpPostWithBody(url, data);

            // A JSON body means the server returned an error instead of a key
            jObject = new JSONObject(new String(responseData, Charset.forName("UTF-8"))) ;
        }
        catch (JSONException e) {
            // A body that does not parse as JSON is taken to be the key itself and is kept.
            if (responseData != null)
                Log.v(TAG, "getWidevineDrmKey() Successful Response key size : " + responseData.length);
            else
                Log.v(TAG, "getWidevineDrmKey() Successful Response is null : " );

            jObject = null;
        }
        catch (Exception fatal) {
            Log.e(TAG, "getWidevineDrmKey() failed to get Widevine DRM key", fatal);
            // Any other failure, including a null response reaching the String constructor, yields
            // null.
            responseData = null;
        }

        // The body parsed as JSON, so it is an error message, not key bytes.
        if (jObject != null) {
            Log.e(TAG, "getWidevineDrmKey() Un-successfull API server response :" + jObject) ;
            responseData = null ;
        }

        return responseData ;
    }

    public String getUrl() { return getUrl(URL_PREFERENCE.RES_1080p) ;}

    /**
     * Requests episodes, EPG, playlist, related and position data: 4|2|8|16|32 = 62 sent as "62".
     */
    public OmsObj loadAdditionData(Channel.OnRemoteResultListener listener) {
        int loadType = LOAD_TYPE_EPISODES | LOAD_TYPE_EPG | LOAD_TYPE_PLAYLIST | LOAD_TYPE_RELATED | LOAD_TYPE_VPOS ;
        HashMap<String, Object> params = new HashMap<>() ;
        params.put("data", Integer.toString(loadType)) ;

        return action(eActionType.KEYWORD_LOAD, params, listener);
    }

    public OmsObj loadVPos(Channel.OnRemoteResultListener listener) {
        int loadType = LOAD_TYPE_VPOS ;

        HashMap<String, Object> params = new HashMap<>() ;
        params.put("data", Integer.toString(loadType)) ;

        return action(eActionType.KEYWORD_LOAD, params, listener);
    }

    public OmsObj loadStreamUrl(Channel.OnRemoteResultListener listener) {
        return loadStreamUrl(listener, null);
    }

    /**
     * Requests stream detail, EPG and position (mask 35); authToken may be null and is sent as
     * given.
     */
    public OmsObj loadStreamUrl(Channel.OnRemoteResultListener listener, String authToken) {
        int loadType = LOAD_TYPE_STREAM_DETAIL | LOAD_TYPE_EPG | LOAD_TYPE_VPOS ;
        HashMap<String, Object> params = new HashMap<>() ;
        params.put("data", Integer.toString(loadType)) ;
        params.put("authToken", authToken) ;

        return action(eActionType.KEYWORD_LOAD, params, listener);
    }

    /**
     * Before any stream load contentDict is empty, so captions and ads are read from meta instead.
     */
    public MovieDetail getMovieDetail() {
        MovieDetail retVal ;
        if (contentDict.length() == 0)
            retVal = new MovieDetail(meta);
        else
            retVal = new MovieDetail(contentDict);

        return retVal;
    }

    /**
     * With no listener, returns the EPG set already stored in meta or null; with a listener,
     * starts a fetch and returns what action returns.
     */
    public ContentSet getSetEpg(Channel.OnRemoteResultListener listener) {
        ContentSet retVal = null ;
        if (listener == null) {
            Object object = meta.opt("epg");
            if (object instanceof ContentSet)
                retVal = (ContentSet) object ;
        }
        else
            retVal = (ContentSet) action(eActionType.KEYWORD_EPG, null, listener) ;

        return retVal;
    }

    public ContentSet getSetPlaylist() {
        return ((ContentSet)meta.opt("playlist"));
    }

    public DrmMetadata getDRMMetadata() {
        return drmMetadata ;
    }

    /**
     * Only meta survives parceling; contentDict, DRM data, the series parent, the trailer and the
     * ads flag start out at their defaults.
     */
    protected MovieClip(Parcel in) throws JSONException {
        // Falls back to a null context when no Channel exists yet, so context-based methods will
        // not work on such a copy.
        super(Channel.getInstance() == null ? null : Channel.getInstance().omsContext) ;
        meta = new JSONObject(in.readString());
        type = eObjType.kVideo ;
    }


    /**
     * Shares the same meta object with the old clip, so edits such as setLastPosition show in
     * both.
     */
    protected MovieClip(MovieClip old) {
        super(old.getOmsContext()) ;
        meta = old.meta ;
        type = eObjType.kVideo ;
    }

    public static MovieClip create(OmsContext omsCtx, JSONObject json) {
        return create(omsCtx, json, null) ;
    }

    /**
     * Picks the Series subclass for series JSON; json is stored by reference as meta.
     */
    public static MovieClip create(OmsContext omsCtx, JSONObject json, Series parent) {
        MovieClip retVal ;
        if (json.optInt("video_type") == MovieClip.TYPE_SERIES)
            retVal = new Series(omsCtx) ;
        else
            retVal = new MovieClip(omsCtx) ;

        retVal.seriesParent = parent ;
        retVal.meta = json ;
        return retVal ;
    }

    protected MovieClip(OmsContext omsCtx) {
        super(omsCtx) ;
        type = eObjType.kVideo ;
    }

    private boolean isAdsDisabled = false;
    public void disableAds(boolean disable) {
        isAdsDisabled = disable;
    }

    /**
     * Returns null when ads are off app-wide, disabled in meta, or disabled through disableAds;
     * otherwise uses contentDict's vast value.
     */
    public String getVastTag() {
        String tag = null ;
        if (AppConsts.isShowVideoAds() && meta.optBoolean("disable_ads", false) == false && isAdsDisabled == false) {
            tag = contentDict.optString("vast") ;
            Log.w(TAG, "Vast tagin stream.json = " + tag) ;
            if (tag == null || tag.isEmpty() || "null".equals(tag)) {
                Log.w(TAG, "Vast tag not in stream.json.  Generating using hardcoded template");
                // Used only when the stream response has no vast tag.
                String template = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/NETWORK_CODE/pre_roll&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=doesntmatter" ;

                // One platform id is renamed to a shorter form before it goes into the tag.
                String platform = AppConsts.getVastUserAgentId() ;
                if (platform.equalsIgnoreCase("amazon_fire_tv"))
                    platform = "firetv";

                // correlator is the current time in milliseconds; cust_params is URL-encoded, with
                // %%3D and %%26 producing %3D and %26, the encoded = and &.
                String params = String.format(Locale.getDefault(),
                        "&correlator=%d&cust_params=device%%3D%s%%26ccode%%3D%s%%26id%%3D%s%%26source_id%%3D%s%%26device_id%%3D%s",
                        System.currentTimeMillis(), platform,
                        AppConsts.CHANNEL_CODE, getId(), getSourceId(),
                        omsContext.deviceId);
                tag = template + params;
            }
        }

        return tag;
    }

    /**
     * Returns "" when conviva_tags is missing; a missing individual field also gives "" through
     * optString.
     */
    public String getCustomConvivaTagData(CONVIVA_TAGS tag) {
        try {
            JSONObject obj = contentDict.getJSONObject("conviva_tags") ;
            switch (tag) {
                case PROPERTY_ID:
                    return obj.optString("propertyId") ;
                case VIEWER_ID:
                    return obj.optString("viewerId") ;
                case CDN_NAME:
                    return obj.optString("cdnName") ;
                }
        }
        catch (Exception e) {
            Log.e(TAG, "Error getting custom conviva tags") ;
        }

        return "" ;
    }

    // Post ratings
    public OmsObj postRating (float rating, Channel.OnRemoteResultListener listener) {
        HashMap<String, Object> params = new HashMap<>() ;
        params.put("data", rating);

        return action(eActionType.KEYWORD_RATING, params, listener);
    }

    @Override public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(meta.toString());
    }

    /**
     * The start of an ad is sent as "Play" with the movie title; later steps send the step name
     * with no movie title.
     */
    public void postPlayTrackAds(eAdsPlayPercentage playPctg, String adTitle) {

        String name ;
        switch (playPctg) {
            case Ad00:
                Channel.sAppAnalytics.sendEventAdvertising("Play", adTitle, getTitle(), this);
                return ;
            case Ad25:
                name = "Ad25";
                break;
            case Ad50:
                name = "Ad50";
                break;
            case Ad75:
                name = "Ad75";
                break;
            case Ad100:
                name = "Ad100";
                break;
            default: return ;

        }

        Channel.sAppAnalytics.sendEventAdvertising(name, adTitle, null, this);
    }

    public void postPlayTrackQuartile(eQuartilePlayPercentage quartile, int position) {
        // The quartile's name becomes the event and its percent value the numeric field.
        Channel.sAppAnalytics.sendEventPlayback(quartile.name(), getTitle(), quartile.percentage, position, this);
    }

    public void postPlayTrackStop (int timePlayed, int percentage, int position){
        // timePlayed is sent in the numeric field; the percentage argument is not passed on.
        Channel.sAppAnalytics.sendEventPlayback("Stop", getTitle(), timePlayed, position, this);
    }

    /**
     * Spotlight clips report a spotlight event instead of "Play"; trailers are labeled by their
     * URL rather than their title.
     */
    public void postPlayTrackPlay ( int position, boolean fullscreen){
        String tracker_event = "Play";

        if (isSpotlight()) {
            tracker_event = fullscreen ? "Spotlight Fullscreen" : "Spotlight";
        }

        String title = this instanceof Trailer ? getUrl() : getTitle() ;
        Channel.sAppAnalytics.sendEventPlayback(tracker_event, title, 0, position, this);
    }

    public void postPlayTrackPause (int percentage, int position){
        Channel.sAppAnalytics.sendEventPlayback("Pause", getTitle(), percentage, position, this);
    }

    public void postPlayTrackResume (int percentage, int position){
        Channel.sAppAnalytics.sendEventPlayback("Resume", getTitle(), percentage, position, this);
    }

    public void postPlayTrackBufferStart (int percentage, int position){
        Channel.sAppAnalytics.sendEventPlayback("Buffering", getTitle(), percentage, position, this);
    }

    public void postPlayTrackBufferEnd (int secondsBuffered, int position){
        Channel.sAppAnalytics.sendEventPlayback("Buffer Time", getTitle(), secondsBuffered, position, this);
    }

    public void postPlayTrackSeek (boolean rewind, int timePlayed, int position){
        Channel.sAppAnalytics.sendEventPlayback(rewind ? "Rewind": "Forward", getTitle(), 0, position, this);
    }


    // heartbeats
    public void postLastPosition (int position){
        ContentValues nameValuePairs = new ContentValues();

        nameValuePairs.put("vid", String.valueOf(getId())) ;
        nameValuePairs.put("pos", String.valueOf(position)) ;
        nameValuePairs.put("dur", String.valueOf(getDuration())) ;

        HashMap<String, Object> params = new HashMap<>() ;
        params.put("data", nameValuePairs) ;

        action(eActionType.KEYWORD_VPOS_SET, params, new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj obj, Exception fatal) {}
        }) ;

        if (seriesParent != null)
            seriesParent.postLastPosition(position, this);
    }

    /**
     * Maps the heartbeat kind to its event name and sends video id, event and offset.
     */
    public OmsObj postHeartbeat (eHeartbeatType type, long movieOffsetSecond, Channel.OnRemoteResultListener listener){
        String param ;
        OmsObj retVal = null ;
        switch(type) {
            case play: param = "vplay"; break ;
            case pause: param = "vpause"; break ;
            case stop: param = "vstop"; break ;
            // Reached only for a value outside the three kinds; it reports an error to the
            // listener, if any, and returns null.
            default: if (listener != null) listener.onResult(null, new Exception("Invalid param(s)")) ;
                return retVal ;
        }

        ContentValues nameValuePairs = new ContentValues();

        nameValuePairs.put("video_id", Long.toString(getId())) ;
        nameValuePairs.put("event", param) ;
        nameValuePairs.put("position", Long.toString(movieOffsetSecond)) ;

        HashMap<String, Object> params = new HashMap<>() ;
        params.put("data", nameValuePairs) ;

        retVal = action(eActionType.KEYWORD_VIDEO_HEARTBEAT, params, listener);
        return retVal ;
    }

    /**
     * Builds a SkuGeneric from the nested "sku" object of each skus entry; with availableOnly,
     * SKUs failing checkCountryCode are dropped.
     */
    public ContentSet getSkus(boolean availableOnly) {
        ContentSetMutable filteredSet = new ContentSetMutable(omsContext) ;
        try {
            JSONArray list = meta.getJSONArray("skus") ;
            for (int ii = 0; ii < list.length(); ii++) {
                SkuGeneric obj = new SkuGeneric(omsContext, list.getJSONObject(ii).getJSONObject("sku"));
                if (!availableOnly || obj.checkCountryCode())
                    filteredSet.add(obj, null);
            }

            Log.d(TAG, "getSkus(" + availableOnly + ") original size = " + list.length() +
                    " filtered size =" + filteredSet.count());
        }
        catch (JSONException e) {
            // A missing skus key or a bad entry leaves the set holding the SKUs added before the
            // error.
            Log.e(TAG, "getSkus() error :" + e, e);
        }
        return filteredSet ;
    }

    /**
     * True when at least one available SKU is non-recurring, that is, a one-off purchase.
     */
    public boolean isAvailableForPurchase() {
        ContentSet retVal = getSkus(true) ;
        boolean isAvailable = false;
        for (int ii=0; ii < retVal.count(); ii++)
            if (((SkuGeneric)retVal.item(ii)).isRecurring() == false) {
                isAvailable = true;
                break;
            }

        return isAvailable ;
    }

    /**
     * True when at least one available SKU is recurring.
     */
    public boolean isPartOfSubscription() {
        ContentSet retVal = getSkus(true) ;
        boolean isArticleObject = false;
        for (int ii=0; ii < retVal.count(); ii++)
            if (((SkuGeneric)retVal.item(ii)).isRecurring()) {
                isArticleObject = true;
                break;
            }

        return isArticleObject ;
    }

    /**
     * stream_attributes is a string holding a JSON array; ["HD","hdr"] gives {SD, HD, HDR},
     * matching case-insensitively and ignoring unknown values.
     */
    public Set<Integer> getStreamDefinitionType() {
        Set<Integer> resolutionTypes = new HashSet<>() ;
        resolutionTypes.add(SD) ;

        try {
            JSONArray array = new JSONArray(meta.getString("stream_attributes"));

            for (int ii = 0; ii < array.length(); ii++) {
                String stream_type = array.getString(ii).toLowerCase();
                switch (stream_type) {
                    case "hd":
                        resolutionTypes.add(HD);
                        break;
                    case "uhd_4k":
                        resolutionTypes.add(UHD_4K);
                        break;
                    case "uhd_8k":
                        resolutionTypes.add(UHD_8K);
                        break;
                    case "hdr":
                        resolutionTypes.add(HDR);
                        break;
                }
            }
        }
        catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        return resolutionTypes ;
    }

    // Resume playback
    public int getLastPosition() {
        int position = 0;
        if (isLive() == false) {
            position = meta.optInt("position");
            position = position < 60 ? 0 : position; // Ignore positions under 60 seconds
        }

        return position;
    }

    public long getLastPositionTimestamp() {
        return isLive() ? 0 : meta.optLong("position_timestamp");
    }

    /**
     * Updates meta locally with a millisecond timestamp; it sends nothing to the server, and live
     * clips are skipped.
     */
    public void setLastPosition(int pos) {
        if (isLive() == false) {
            try {
                meta.put("position", pos);
                meta.put("position_timestamp", System.currentTimeMillis());
            } catch (JSONException e) {
                Log.e(TAG, "Failed to set last position on client", e);
            }
        }
    }

    /**
     * Values of pubdate_display read by getPublishDateString.
     */
    private static final int PUBDATE_DISPLAY_DATE = 0 ;
    private static final int PUBDATE_DISPLAY_YEAR_ONLY = 1 ;
    private static final int PUBDATE_DISPLAY_DATE_TIME = 2;
    private static final int PUBDATE_DISPLAY_NONE = 3;

    // SSAI ads
    List<MovieDetail.SsaiAdBreak> adBreaks = null;
    /**
     * Removes ad time from a stream position, assuming adBreaks is sorted by start time. With
     * breaks 100-130 (30 s) and 300-360 (60 s), position 320 drops 30 for the first break and 20
     * for being inside the second, giving 270.
     */
    public int calcCurrentPlaybackPosition(int position) {
        int currPos = position;
        if (adBreaks != null) {
            for (MovieDetail.SsaiAdBreak si : adBreaks) {
                if (currPos >= si.endTime) {
                    position -= si.duration;
                }
                else if (currPos >= si.startTime) {
                    position -= (currPos - si.startTime);
                    break;
                }
                else
                    break;
            }
         }

        return position;
    }

    /**
     * End times are exclusive, so a position equal to endTime is outside the break.
     */
    public boolean hasAds(int position) {
        if (adBreaks != null) {
            for (MovieDetail.SsaiAdBreak si : adBreaks) {
                if (position >= si.startTime && position < si.endTime)
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns the start of the break containing the position, or 0 when the position is in no
     * break.
     */
    public int getNextAdTime(int position) {
        if (adBreaks != null) {
            for (MovieDetail.SsaiAdBreak si : adBreaks) {
                if (position >= si.startTime && position < si.endTime)
                    return si.startTime;
            }
        }

        return 0;
    }

    /**
     * Identity is the video id alone, but getClass must also match, so a Series and a MovieClip
     * with the same id are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MovieClip movieClip = (MovieClip) o;

        return getId() == movieClip.getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }

    /**
     * Returns an empty array when tags is missing; entries keep any spaces around the commas.
     */
    private String[] getTags(){
        String[] array = {};
        try {
            array = meta.getString("tags").split(",");
        }catch (JSONException e){ }
        return array;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + getTitle() +"] [" + getId() + "]";
    }
}

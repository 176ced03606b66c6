/*
 * Collects string key constants. Each is a compile-time constant that Java inlines into every
 * class using it, so a changed value only takes effect in classes recompiled against it. Several
 * constant names differ from their values, so match code and payloads by value, not by name.
 */
package com.cisco.infinitevideo.internal;

public class KeyConsts {
	public final static String KEY_NAME = "name";
	/**
	 * The values are abbreviated: "usr" and "pwd", not the words in the names.
	 */
	public final static String KEY_USERNAME = "usr";
	public final static String KEY_PASSWORD = "pwd";
	public final static String KEY_CATEGORY = "category";
	public final static String KEY_TITLE = "title";
	public final static String KEY_VIDEO_TYPE = "video_type";
	public final static String KEY_DESCRIPTION = "description";
	public final static String KEY_POSITION = "position";
	public final static String KEY_VISIBLE = "visible";
	public final static String KEY_PUBDATE = "pubdate";
	public final static String KEY_DURATION = "duration";
	public final static String KEY_RATING = "rating";
	public final static String KEY_SHOW_ADS = "show_ads";
	public final static String KEY_DISABLE_ADS = "disable_ads";
	/**
	 * Camel-case value, unlike the snake_case used by most keys here.
	 */
	public final static String KEY_AUTHORIZATION_TOKEN = "authToken";
	public final static String KEY_COUNTRY_CODE = "countryCode";
	public final static String KEY_CAT_TYPE = "cat_type";
	/**
	 * The _csv keys are separate from the allow_ and deny_ regions and countries keys below, and
	 * each string is its own key.
	 */
	public final static String KEY_ALLOW_CSV = "allow_csv";
	public final static String KEY_DENY_CSV = "deny_csv";
	public final static String KEY_GEO_CSV = "geo_csv";
	public final static String KEY_GEO_TYPE = "geo_type";
	/**
	 * The value "mini_epg_layout" does not echo the constant name.
	 */
	public final static String KEY_EPG_TYPE = "mini_epg_layout";
	/**
	 * The value carries a "_playback" suffix that the name lacks.
	 */
	public final static String KEY_LOOP_SPOTLIGHT= "loop_spotlight_playback";
	public final static String KEY_ALLOW_REGIONS = "allow_regions";
	public final static String KEY_DENY_REGIONS = "deny_regions";
	public final static String KEY_ALLOW_COUNTRIES = "allow_countries";
	public final static String KEY_DENY_COUNTRIES = "deny_countries";
	public final static String KEY_SOURCE_ID = "source_id";
	/**
	 * A second source id key, distinct from "source_id".
	 */
	public final static String KEY_SOURCE_ID_2 = "source_id2";
	public final static String KEY_VIDEO_ID = "video_id";
    public final static String KEY_STATUS = "status";
    public final static String KEY_SUCCESS = "success";
    /**
     * The value is the full word "message".
     */
    public final static String KEY_MSG = "message";
    public final static String KEY_ERROR = "error";
    public final static String KEY_DATA = "data";
    public static final String KEY_THUMBNAIL = "thumbnail";
    public static final String KEY_TYPE = "type";
    public static final String KEY_VIDEO = "video";
    public static final String KEY_LABEL = "label";
    /**
     * Generic "id", separate from "video_id", "category_id" and "row_id".
     */
    public static final String KEY_ID = "id";
    /**
     * The value is "star_rating", a different key from the "rating" in KEY_RATING.
     */
    public static final String KEY_STAR_RATE = "star_rating";
    
    public static final String KEY_SPOTLIGHT = "spotlight";
    /**
     * The value "spotlight_atv4" differs from the WIDE in the name.
     */
    public static final String KEY_SPOTLIGHT_WIDE = "spotlight_atv4";
	/**
	 * The value ends in "_image", which the name omits.
	 */
	public final static String KEY_SPOTLIGHT_16x9 = "spotlight_16_9_image";
	public static final String KEY_SPOTLIGHT_VIDEO = "spotlight_video";
	public static final String KEY_SPOTLIGHT_VIDEO_TYPE = "spotlight_video_type";
   
    public static final String KEY_POSITION_TIMESTAMP = "position_timestamp";
    
    /**
     * The value "mobile_no" does not contain "otp".
     */
    public final static String KEY_OTP_MOBILE = "mobile_no";
    /**
     * The value is plain "email" despite the INAPP prefix.
     */
    public final static String KEY_INAPP_EMAIL = "email";
    
    public final static String KEY_HAS_SUBCATS = "has_subcats";
    
    public final static String KEY_CATEGORY_ID = "category_id";
    
    public final static String KEY_VIDEOS = "videos";
    public final static String KEY_NEXT = "next";
    public final static String KEY_PREV = "prev";
    public final static String KEY_ORIENTATION = "orientation";
    
    public final static String KEY_FOUND = "found";
   
    public final static String KEY_SECONDARY_RATING = "secondary_rating";
    
    public final static String KEY_RATING_LOGO_LARGE="rating_logo_large";
    public final static String KEY_RATING_LOGO_MEDIUM="rating_logo_medium";
    
    public final static String KEY_SHORT_DESCRIPTION="short_description";
    public final static String KEY_LONG_DESCRIPTION="long_description";
    public final static String KEY_PRICE="price";
    
    public final static String KEY_ROW_ID="row_id";
  

}

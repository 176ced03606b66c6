/*
 * Holds the app's process-wide settings as static state. Build-time constants are resolved through
 * getDefault and getServerUrl when the class loads, onCreate gathers device facts, and
 * loadAppValues fills server-driven flags, texts, colors, provider lists and SKUs from a settings
 * JSON object. onCreate must run first with the Application: it stores the context that
 * setSkyToken and setLinked pass to PrefStore, and it sets the appStore that loadAppValues reads
 * when rewriting SKUs. Each later loadAppValues call overwrites most feature fields, and the
 * remaining static methods read or replace this shared state or help with device detection, ids,
 * email checks and a one-button alert.
 */
package com.cisco.infinitevideo.internal;

import android.app.AlertDialog;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.cisco.infinitevideo.api.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConsts {
	public static final String TAG = "App";
	
	/**
	 * Store the app targets; onCreate picks AMAZON for the Amazon device types and GOOGLE for eTV
	 * and every other type.
	 */
	public enum ENUM_APP_STORE
	{		
		GOOGLE, AMAZON;
	}

	/**
	 * Device class returned by getDeviceType; ePhablet is the fallback for anything not recognised
	 * as an Amazon model or a television UI mode.
	 */
	public enum eDeviceType {
		ePhablet,eTV, eAmzFireTV, eAmzKindle, eAmzFirePhone
	}

	/**
	 * Layout style chosen in onCreate: eLeanbackLike for eTV and eAmzFireTV, eTablet for every
	 * other type.
	 */
	public enum eGUITheme {
		eLeanbackLike, eTablet
	};

	/**
	 * Set first in onCreate or by setAppContext, and passed to PrefStore by setSkyToken and
	 * setLinked, so those need it to be set before they run.
	 */
	private static Context appContext;
	private static String userAgent;
	private static String token;
	private static String deviceId;
	private static String externalId;
	private static String appstoreEmail;

	private static String deviceInfo;
	private static ENUM_APP_STORE appStore;
	private static String vastUserAgentId;

	private static String chromecastAppId = null;
	private static String fbAppId = null;

	/**
	 * Resolves to the class's fully qualified name followed by ".ADM_INTENT".
	 */
	public static final String ADM_INTENT = AppConsts.class.getName() + ".ADM_INTENT";

	/**
	 * Appended to the package name when onCreate builds userAgent.
	 */
	public static final String VERSION = "2.6";
	public static final int PRICE_MODEL_FREE_WITH_LOGIN = 3;
	
	// Amazon Fire TV device type identifiers.

	public static final String AMAZON_DEVICE_TYPE_BOX_GEN_1 = "fire_tv_box_gen_1";
	public static final String AMAZON_DEVICE_TYPE_BOX_GEN_2 = "fire_tv_box_gen_2";
	public static final String AMAZON_DEVICE_TYPE_STICK_GEN_1 = "fire_tv_stick_gen_1";
	public static final String AMAZON_DEVICE_TYPE_STICK_GEN_2 = "fire_tv_stick_gen_2";
	public static final String AMAZON_DEVICE_TYPE_UNKNOWN = "fire_tv_unknown";

	/**
	 * getDefault returns its first argument here because it holds no "%SKY" marker; the second
	 * argument is used only when the first still contains that marker.
	 */
	public static final String CHANNEL_CODE = getDefault("9AJ8E8Z9", "FAAF6R4K");

	public static final String APP_TITLE = getDefault("Example Channel", "Sky News");

	public static final String BACKGROUND_COLOR = getDefault("333333", "#666666");


	/**
	 * The first argument contains the marker, so this resolves to "#000000".
	 */
	public static final String TITLE_BG_COLOR = getDefault("#%SKY%TITLE_COLOR%SKY%", "#000000");

	public static final String BUILD_DATE = getDefault("20180824", "");

	/**
	 * Resolved once while the class loads, so the oms.server property must be set before AppConsts
	 * is first touched; the endpoint constants below append paths directly, relying on the
	 * trailing slash.
	 */
	public static final String BASE_URL = getServerUrl(getDefault("https://api.video-platform.example/",
			"https://api.video-platform.example/"));

	public static final String STATIC_URL = getServerUrl(getDefault("http://site.video-platform.example",
			"http://site.video-platform.example"));

	/**
	 * getDefault yields "1" here, so this is true.
	 */
	public static final boolean DO_UNIVERAL_EPG = "1".equalsIgnoreCase(getDefault("1", "0"));

	/**
	 * The int overload parses "1", giving 1.
	 */
	public static final int ORIENTATION = getDefault("1", 1);

	public static final String DEFAULT_PREFERED_LOCALE = getDefault(
			"en_US",
			"");

	public static final float VIDEO_POS_MIN = 5;
	public static final float VIDEO_POS_MAX = 98;

	/**
	 * "2" parses to 2, so PRICE_MODEL_FREE_WITH_LOGIN is only the fallback used when the first
	 * argument holds the marker.
	 */
	public static final int PRICE_MODEL = getDefault("2",
			PRICE_MODEL_FREE_WITH_LOGIN);
	
	/**
	 * This forward reference compiles because CONTINUE_WATCHING_HOME_PAGE is a compile-time
	 * constant; only setContinueWatchingLocation changes the value afterwards.
	 */
	private static int continueWatchingLocation = AppConsts.CONTINUE_WATCHING_HOME_PAGE;
	// show sharing
	private static boolean showSharing;

	// show user ratings
	private static boolean showUserRatings;

	public static final int EPG_MINI_GUIDE_NOW_NEXT_LATER = 0; // show channels next and later
	public static final int EPG_MINI_GUIDE_NOW = 1; // show channel now show 

	public static final int CONTINUE_WATCHING_NO_SHOW 		= 0;
	public static final int CONTINUE_WATCHING_HOME_PAGE 	= 1;
	public static final int CONTINUE_WATCHING_FAVORITES 	= 2;

	/**
	 * One minute in milliseconds; loadAppValues raises any non-zero heartbeat below this up to it.
	 */
	private static final int HEARTBEAT_MINIMUM = 1000 * 60;

	/**
	 * The argument still contains the marker, so this resolves to null.
	 */
	private static final String convivaKey = getDefault("%SKY%CONVIVA_CUSTOM_KEY%SKY%", null);
	private static String convivaServiceUrl = null;

	private static String amazonPartnerId;

	// show channel menu
	private static boolean showChannelsMenu;

	// benefits
	private static String benefitsText;

	private static String defaultSkuImageBackground = null;
	private static String defaultAppBackground = null;

	private static String playButtonEntitlementText = null;
	private static boolean checkPlayButtonEntitlement = false;

	// show channel ads
	private static boolean showChannelAds = false;
	// show video ads
	private static boolean showVideoAds = false;

	// show category
	private static boolean showCategory = false;
	// show rating
	private static boolean showRating = false;
	private static boolean showGalleryDuration = true;
	private static boolean showGalleryPublishDate = true;

	private static boolean doAutoplay = false;

	private static boolean disableSkipEmailReg = false;
	private static boolean showFullDuration = false;
	private static boolean forceLoginForInApp = false;

	private static float deviceWidth = 0;

	private static boolean showRoadblock = false;

	private static boolean doPlayall = false;

	private static boolean adobePassClientless = false;

	/**
	 * Stays -1 until loadAppValues reads mini_epg_layout; the EPG_MINI_GUIDE constants above give
	 * the values 0 and 1.
	 */
	private static int epgType = -1;

	/**
	 * Milliseconds; starts at one minute, and loadAppValues sets it to 0 when user_conc_timeout is
	 * absent.
	 */
	private static int mHeartbeatRate = 1000 * 60;

	/**
	 * Default used until onCreate works out the device type.
	 */
	private static eGUITheme guiTheme = eGUITheme.eTablet;

	/**
	 * Initialised after BASE_URL in textual order, so these see its resolved value, including any
	 * oms.server override.
	 */
	public static final String SIGNUP_URL = BASE_URL + "users/signup.json";
	public static final String RESET_PWD_URL = BASE_URL
			+ "users/reset_password.json";
	public static final String FORGOT_PWD_URL = BASE_URL
			+ "users/get_email_code.json";
	public static final String OTP_URL = BASE_URL
			+ "users/mobile_otp.json";

	public static final String WIDEVINE_DRM_URL = BASE_URL
			+ "videos/emms";

	private static boolean showOtpLogin;

	private static boolean showAcctLogin;

	private static boolean showInApp;

	private static boolean showSignUp;

	private static boolean cellTitleStateFocused =  false;
	private static boolean cellThumbnailOverlayEnabled =  false;
	private static int cellThumbnailOverlayTimer = 4;
	private static boolean spotlightVideoEnabled = true;
	private static boolean loopSpotlightPlayback = false;
	private static boolean showImageSpotlightTitle = false;
	private static boolean showVideoSpotlightTitle = false;
	private static boolean showSpotlightOnHomepageOnly = false;

	private static boolean hideForgotPassword = false;

	private static boolean inapp_request_user_create_profile = false;
	private static boolean inapp_create_profile_before_purchase = false;
	private static boolean inapp_profile_creation_mandatory = false;


	private static String adobeProviderSelectionText;

	private static String adobeProviderFullListSelectionText;

	/**
	 * Default preferred provider ids; loadAppValues replaces the whole array from
	 * adobe_preferred_providers. This array and the logo array below hold 15 entries each, in
	 * matching order.
	 */
	private static String[] adobe_pass_prefered_provider_list = {
			"Comcast_SSO",
			"DTV",
			"DISH",
			"Verizon",
			"ATT",
			"Cox",
			"Cablevision",
			"Suddenlink",
			"Mediacom",
			"auth_cableone_net",
			"WOW",
			"RCN",
			"auth_armstrongmywire_com",
			"FRONTIER",
			"auth_centurylink_net"
	};

	/**
	 * Logo URL for the provider at the same index in the default provider list.
	 */
	private static String[] adobe_pass_prefered_provider_urls = {
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/Comcast_SSO/mvpd_Comcast_SSO_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/DTV/mvpd_DTV_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/Dish/mvpd_Dish_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/Verizon/mvpd_Verizon_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/ATT/mvpd_ATT_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/Cox/mvpd_Cox_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/Cablevision/mvpd_Cablevision_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/Suddenlink/mvpd_Suddenlink_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/Mediacom/mvpd_Mediacom_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/auth_cableone_net/mvpd_auth_cableone_net_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/WOW/mvpd_WOW_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/RCN/mvpd_RCN_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/auth_armstrongmywire_com/mvpd_auth_armstrongmywire_com_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/FRONTIER/mvpd_FRONTIER_white2x.png",
			"http://mvpd-admin.nbcuni.com/sites/mvpdadmin/files/logos/auth_centurylink_net/mvpd_auth_centurylink_net_white2x.png"
	};


	private static boolean spotlightUrlFallbackToFullVideo = false;

	private static String accountIconUrl = "";
	private static String inappSuccessUrl = "";
	private static String profile_creation_image_url = "";
	private static String searchIconUrl = "";
	private static String favoritesIconUrl = "";

	private static int spotlightCellSize = 1;

	private static String customFavoritesTitle = "";
	private static String emptyFavoritesText = "";
	private static String emptyContinueWatchingText = "";
	private static String seasonsSpecialTitle = "";

	private static String appMessageTitle = "";
	private static String appMessage = "";
	private static String appMessageAccept = "";
	private static long appMessageEpoch = 0;

	private static boolean upNextEnable = false;
	private static int upNextTimeOffset = 30;

	private static boolean usNewTVLayout = false;

	private static int adobeProviderSelectorBackgroundColor;

	private static int topNavBarBackgroundColor;

	private static int topNavBarTextColor;

	/**
	 * Five minutes; 0 means auto refresh is off.
	 */
	private static long categoryRefreshIntervalMs = 300000L;

	// initialize core components.
	public static void onCreate(Application app) {
		{
			// Three independent try blocks, each logging under its own tag suffix, so a failure in
			// one step still lets the later steps run; the context is assigned before anything
			// that can throw.
			try {
				AppConsts.appContext = app;
				JSONAdapter.initInstance();
			} catch (Exception ex) {
				Log.e(TAG + "-1", ex.toString(), ex);
			}
			try {
				WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				Point size = new Point();

				display.getSize(size);
				// Converts pixels to density-independent units, taking x for 0 and 180 degree
				// rotations and y otherwise; e.g. a size of 1920x1080 at density 2.0 with
				// ROTATION_90 gives 1080 / 2.0 = 540.
				switch (display.getRotation()) {
					case Surface.ROTATION_0:
					case Surface.ROTATION_180:
						deviceWidth = size.x / dm.density;
						break;
					case Surface.ROTATION_90:
					case Surface.ROTATION_270:
					default:
						deviceWidth = size.y / dm.density;
						break;
				}

				// Both TV kinds get the leanback theme, and only eAmzFireTV also turns off rating
				// prompts.
				eDeviceType type = getDeviceType(app);
				if(type == eDeviceType.eAmzFireTV
						|| type == eDeviceType.eTV
						) {
					if(type == eDeviceType.eAmzFireTV)
					{
						PrefStore.setNoAppRate(true, app);  // never ask for rating on firetv.
					}

					guiTheme = eGUITheme.eLeanbackLike;
				} else {
					guiTheme = eGUITheme.eTablet;
				}
			} catch (Exception ex) {
				Log.e(TAG + "-2", ex.toString(), ex);
			}
			try {
				// E.g. the package com.example.app gives " com.example.app/2.6", with the leading
				// space kept.
				userAgent = " " + app.getPackageName() + "/" + VERSION;

				// load from preferences if available.
				token = PrefStore.getToken(app);
				deviceId = getDeviceId(app);

				externalId = PrefStore.getExtID(app);
				appstoreEmail = PrefStore.getAppStoreEmail(app);

				// Applies only when an external id exists but no store email does; the copy is
				// written back to PrefStore so later launches find it already stored.
				if ((externalId != null) && (appstoreEmail == null)) {
					appstoreEmail = externalId; // fall back to the external id when no appstore id is stored.
					PrefStore.setAppStoreEmail(appstoreEmail,app);
				}

				eDeviceType type = getDeviceType(app); 
				String user_agent = null;

				// vastUserAgentId and the store follow the device type, and the same id also
				// starts the deviceInfo string.
				switch (type) {
				case eAmzFireTV:
					vastUserAgentId = "amazon_fire_tv";
					user_agent = vastUserAgentId;
					appStore = ENUM_APP_STORE.AMAZON;
					break;

				case eAmzKindle:
				case eAmzFirePhone:
					vastUserAgentId = "kindle";
					user_agent = vastUserAgentId;
					appStore = ENUM_APP_STORE.AMAZON;
					break;

				case eTV:
					vastUserAgentId = "android_tv";
					user_agent = vastUserAgentId;
					appStore = ENUM_APP_STORE.GOOGLE;
					break;

				default:
					vastUserAgentId = "android_tablets";
					user_agent = vastUserAgentId;
					appStore = ENUM_APP_STORE.GOOGLE;
				}

				// Builds "agent|sdk|maker/model|kind" with BUILD_DATE appended directly after the
				// kind, then lower-cases it; e.g. a device with the TV feature and SDK 28 gives
				// "android_tv|28|maker/model|gtv20180824". The kind checks run in order: system
				// feature, model containing AFT, large or bigger screen layout, else phone.
				StringBuilder devInfo = new StringBuilder(user_agent).append("|");
				devInfo.append(Build.VERSION.SDK).append("|");
				devInfo.append(Build.MANUFACTURER).append("/").append(Build.MODEL).append("|");

				if (app.getPackageManager().hasSystemFeature("com.google.android.tv")) {
					// running on a TV          
					devInfo.append("gtv");
				}
				else if (Build.MODEL.contains("AFT")) {
					// running on a TV          
					devInfo.append("asb");
				} else if ((app.getResources().getConfiguration().screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK)
						>= Configuration.SCREENLAYOUT_SIZE_LARGE) {
					devInfo.append("tablet");
				} else {
					devInfo.append("phone");
				}

				devInfo.append(BUILD_DATE);
				deviceInfo = devInfo.toString().toLowerCase(Locale.US);
				Log.v(TAG, "device info: " + devInfo );


			} catch (Exception ex){
				Log.e(TAG + "-3", ex.toString(), ex);
			}
		}
	}

	/**
	 * Copies the server's app settings into the static fields. Keys read with getInt must be
	 * present and numeric, or JSONException is thrown part-way, leaving the fields set so far
	 * already updated. optInt keys default to 0 unless a default is given, and the color keys can
	 * throw IllegalArgumentException from Color.parseColor. Needs onCreate first, since the SKU
	 * rewrite reads appStore.
	 */
	public static boolean loadAppValues(JSONObject o)
			throws JSONException {
		boolean ret = false;


		showSharing = o.getInt("show_sharing") != 0;

		showUserRatings = o.getInt("show_user_rating") != 0;
		showChannelAds = o.getInt("show_ads") != 0;
		showVideoAds = o.getInt("show_vads") != 0;

		showRoadblock = o.optInt("show_roadblock") != 0;

		showCategory = o.getInt("show_category") != 0;
		showRating = o.getInt("show_rating") != 0;

		// Inverted flags: a missing key or 0 means the item is shown.
		showGalleryDuration = o.optInt("hide_duration") == 0;
		showGalleryPublishDate = o.optInt("hide_pub_date") == 0;
		epgType = o.optInt("mini_epg_layout", -1);

		disableSkipEmailReg = o.optInt("disable_skip_email_reg") != 0;

		forceLoginForInApp = o.optInt("inapp_require_login_before_purchase") != 0;

		showOtpLogin =  o.optInt("mobile_otp_signin") != 0;

		showAcctLogin = o.optInt("auth_type") != 0;

		showInApp = o.optInt("add_app_billing") != 0;

		showSignUp = o.optInt("accounts_show_signup") != 0;

		hideForgotPassword = o.optInt("hide_forgot_password_button") != 0;

		cellTitleStateFocused = o.optInt("cell_title_state_focused") != 0;

		cellThumbnailOverlayEnabled = o.optInt("cell_thumbnail_overlay_enabled") != 0;
		// A missing key keeps the previous timer value instead of resetting it.
		cellThumbnailOverlayTimer = o.optInt("cell_thumbnail_overlay_timer",cellThumbnailOverlayTimer);

		spotlightVideoEnabled = o.optInt("video_spotlight_enabled",1) != 0;
		loopSpotlightPlayback = o.optInt("loop_spotlight_playback") != 0;
		showImageSpotlightTitle = o.optInt("show_image_spotlight_title") != 0;
		showVideoSpotlightTitle = o.optInt("show_video_spotlight_title") != 0;
		showSpotlightOnHomepageOnly = o.optInt("enable_home_category_spotlight_only") != 0;
		spotlightUrlFallbackToFullVideo = o.optInt("spotlight_url_fallback_to_full_video") != 0;

		// Defaults are in #RRGGBBAA form, which parseColor turns into the ARGB ints the getters
		// return.
		topNavBarBackgroundColor = parseColor(o.optString("top_nav_bar_background_color", "#000000E6"));
		adobeProviderSelectorBackgroundColor = parseColor(o.optString("adobe_provider_selector_background", "#FFFFFF19"));
		topNavBarTextColor = parseColor(o.optString("top_nav_bar_text_color", "#FFFFFF"));

		customFavoritesTitle = o.optString("custom_favorites_title");
		emptyFavoritesText = o.optString("empty_favorites_text");
		emptyContinueWatchingText = o.optString("empty_continue_watching_text");
		seasonsSpecialTitle = o.optString("seasons_special_title");

		upNextEnable = o.optInt("upnext_enable") != 0;
		upNextTimeOffset = o.optInt("upnext_time_offset", 30);

		usNewTVLayout = o.optInt("use_native_ui_screens", 0) !=0;
		// Inverted: adobe_pass_sdk absent or 0 makes clientless true.
		adobePassClientless = o.optInt("adobe_pass_sdk", 0) == 0;

		// Each icon or image URL changes only when its flag is set; otherwise the earlier value,
		// initially empty, stays.
		if(o.optInt("display_account_as_icon") !=0) {
			accountIconUrl = o.optString("account_icon_url");
		}
		if(o.optInt("display_account_as_icon") !=0) {
			accountIconUrl = o.optString("account_icon_url");
		}
		if(o.optInt("display_search_as_icon") !=0) {
			searchIconUrl = o.optString("search_icon_url");
		}
		if(o.optInt("inapp_display_purchase_success") !=0) {
			inappSuccessUrl = o.optString("inapp_purchase_success_image");
		}

		if(o.optInt("inapp_request_user_create_profile") !=0) {
			profile_creation_image_url = o.optString("profile_creation_image_url");
		}

		// All three default to false when their keys are absent.
		inapp_request_user_create_profile 			= o.optInt("inapp_request_user_create_profile", 0) != 0;
		inapp_create_profile_before_purchase 		= o.optInt("inapp_create_profile_before_purchase", 0) != 0;
		inapp_profile_creation_mandatory 			= o.optInt("inapp_profile_creation_mandatory", 0) != 0;

		// A missing key keeps the current cell size, initially 1.
		spotlightCellSize = o.optInt("spotlight_cell_size",spotlightCellSize);

		benefitsText = o.optString("benefits", "");

		// Without a partner_id key the placeholder default applies; it contains the marker, so the
		// id becomes "NOT_SET".
		String partner_id = o.optString("partner_id", null);
		if(partner_id ==null) {
			partner_id = getDefault("%SKY%PARTNER_ID%SKY%", "NOT_SET");
		}
		amazonPartnerId = partner_id;

		defaultSkuImageBackground = o.optString("default_sku_full_screen_image");

		defaultAppBackground = o.optString("app_background", "");

		fbAppId = o.optString("fb_app_id", "");

		// Uses has then getInt, so a value that is present but not numeric throws instead of
		// defaulting to false.
		doAutoplay = o.has("autoplay") ? o.getInt("autoplay") != 0 : false;
		doPlayall = o.has("playall") ? o.getInt("playall") != 0 : false;

		checkPlayButtonEntitlement  = o.optInt("play_button_check_entitlement") != 0;
		playButtonEntitlementText = o.optString("play_button_entitlement_text", "");

		appMessageTitle = o.optString("app_message_title");
		appMessage = o.optString("app_message");
		appMessageEpoch = o.optLong("app_message_epoch");
		appMessageAccept = o.optString("app_message_accept");

		// The default seconds come from the current interval, so a first load without
		// auto_refresh_seconds gives 300 s, while after a disabled load it gives 0. E.g. 120 with
		// refresh enabled gives 120000 ms.
		boolean catgegryRefreshEnabled = o.optBoolean("enable_auto_refresh", true);
		int seconds = o.optInt("auto_refresh_seconds", (int) (categoryRefreshIntervalMs / 1000L));

		categoryRefreshIntervalMs = catgegryRefreshEnabled
				? seconds * 1000L
				: 0L;

		adobeProviderSelectionText = o.optString("adobe_provider_selection_text", null);
		adobeProviderFullListSelectionText = o.optString("adobe_provider_selection_full_list_text", null);

		// if user defined list of preferred adove pass providers override the default list.
		String adobe_list = o.optString("adobe_preferred_providers", null);
		// Empty text and the literal text "null" are treated the same as a missing key, so the
		// defaults stay.
		if(adobe_list != null && !adobe_list.isEmpty() && !"null".equals(adobe_list)) {
			// comma separated list of adobe pass provider ids
			String [] list=  adobe_list.split("\\s*,\\s*");
			if(list.length > 0 )
			{
				adobe_pass_prefered_provider_list = list;
			}
		}

		String adobe_logo_list = o.optString("adobe_preferred_providers_logos", null);
		// Logos are replaced only when the providers key is present; that check tests it for
		// non-null only, not for content.
		if(adobe_list != null && adobe_logo_list != null && !adobe_logo_list.isEmpty() && !"null".equals(adobe_logo_list)) {
			// comma separated list of adobe pass provider logo urls
			String [] list=  adobe_logo_list.split("\\s*,\\s*");
			if(list.length > 0 )
			{
				adobe_pass_prefered_provider_urls = list;
			}
		}

		// The set is cleared before refilling, so after a complete load it holds only that load's
		// SKUs, with duplicates collapsed.
		JSONArray skus = (JSONArray) JSONAdapter.getInstance().getNode(o,
				"skus[]");

		applicationSkus.clear();

		for (int ii = 0; ii < skus.length(); ii++) {

			// Each entry is read as skus[i].sku.sku; a missing level throws JSONException.
			String skyString = skus.getJSONObject(ii)
					.getJSONObject("sku").getString("sku");

			// For this one channel code the server SKU is replaced by a fixed id for the current
			// store; if appStore is still null, neither branch applies and the server value is
			// kept.
			if (CHANNEL_CODE.equalsIgnoreCase("XJ6KGEK1")) {
				if (appStore == ENUM_APP_STORE.GOOGLE) {
					skyString = "xj6kgek1_1.monthly";
				} else if (appStore == ENUM_APP_STORE.AMAZON) {
					skyString = "xj6kgek1.sku.monthly";
				}
			}

			applicationSkus.add(skyString);
		}

		// Seconds become milliseconds, and non-zero results under a minute are raised: 30 becomes
		// 30000 then 60000, a negative value also ends at 60000, 0 stays 0, and a missing key
		// gives 0.
		if (o.has("user_conc_timeout")) {
			mHeartbeatRate = o.getInt("user_conc_timeout") * 1000;
			if(mHeartbeatRate != 0 && mHeartbeatRate < HEARTBEAT_MINIMUM) {
				mHeartbeatRate = HEARTBEAT_MINIMUM;
			}
		} else {
			mHeartbeatRate = 0;
		}

		return ret;
	}

	// Converts "#RRGGBBAA" to the ARGB layout; other formats are passed through.
	private static int parseColor(String colorString) {
		// Color.parseColor reads nine-character input as #AARRGGBB, and the shift moves the last
		// byte to the top. E.g. "#FFFFFF19" parses to 0xFFFFFF19 and becomes 0x19000000 |
		// 0x00FFFFFF = 0x19FFFFFF; the unsigned shift keeps the old top byte from spreading.
		int rv = Color.parseColor(colorString);
		if(colorString.startsWith("#") && colorString.length() == 9) {
			rv = ((rv & 0x000000FF) << 24) | (rv >>> 8);
		}
		return rv;
	}

	/**
	 * Unlike setToken, this also persists the token through PrefStore, using the context stored by
	 * onCreate.
	 */
	public static void setSkyToken(String tok) {
		AppConsts.token = tok;
		PrefStore.setToken(tok, appContext);
	}

	public static void setAppContext(Context appContext) {
		AppConsts.appContext = appContext;
	}

	public static void setShowCategory(boolean showCategory) {
		AppConsts.showCategory = showCategory;
	}

	public static void setAppstoreEmail(String iPlanetDirectoryPro) {
		AppConsts.appstoreEmail = iPlanetDirectoryPro;
	}

	/**
	 * Changes the token in memory only; nothing is persisted.
	 */
	public static void setToken(String token) {
		AppConsts.token = token;
	}

	public static void setExternalId(String iPlanetDirectoryPro) {
		AppConsts.externalId = iPlanetDirectoryPro;
	}

	public static void setChromecastAppId(String appId) {
		AppConsts.chromecastAppId = appId;
	}

	public static void setContinueWatchingLocation(int loc) {
		AppConsts.continueWatchingLocation = loc;
	}

	public static void setConvivaServiceUrl(String serviceUrl) {
		AppConsts.convivaServiceUrl = serviceUrl;
	}


	/**
	 * Maps exact Build.MODEL values to a generation constant without checking the manufacturer;
	 * any other model gives AMAZON_DEVICE_TYPE_UNKNOWN.
	 */
	public static String getAmznDeviceType() {
		String deviceModel = AMAZON_DEVICE_TYPE_UNKNOWN;

		if (Build.MODEL.equals("AFTT")) {
			deviceModel = AMAZON_DEVICE_TYPE_STICK_GEN_2;
		} else if (Build.MODEL.equals("AFTS")) {
			deviceModel = AMAZON_DEVICE_TYPE_BOX_GEN_2;
		} else if (Build.MODEL.equals("AFTM")) {
			deviceModel = AMAZON_DEVICE_TYPE_STICK_GEN_1;
		} else if (Build.MODEL.equals("AFTB")) {
			deviceModel = AMAZON_DEVICE_TYPE_BOX_GEN_1;
		}

		return deviceModel;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Amazon models are tested in order: any model containing AFT, then models starting with KF or
	 * named Kindle Fire, then one exact model. An Amazon model matching none falls through to
	 * ePhablet, and other makers count as eTV only when the UI mode is television.
	 */
	public static AppConsts.eDeviceType getDeviceType(Context ctx) {
		if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {

			if(Build.MODEL.contains("AFT"))
			{
				return eDeviceType.eAmzFireTV;
			} 
			else if (Build.MODEL.indexOf("KF") == 0
					|| Build.MODEL.equalsIgnoreCase("Kindle Fire")) {
				return eDeviceType.eAmzKindle;
			} else if (Build.MODEL.equalsIgnoreCase("SD4930UR")) {
				return eDeviceType.eAmzFirePhone;
			}
		} else {
			UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
			if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
				return eDeviceType.eTV;
			}
		}

		return eDeviceType.ePhablet;
	}

	/**
	 * Filled only by loadAppValues; a HashSet drops duplicates and keeps no order.
	 */
	private static final Set<String> applicationSkus = new HashSet<String>();

	/**
	 * Linked means an external id is held, so setExternalId(null) unlinks in memory only.
	 */
	public static boolean isLinked() {
		return externalId != null;
	}

	/**
	 * Copies the id into appstoreEmail as well but persists only the external id, using the
	 * context stored by onCreate.
	 */
	public static void setLinked(String exid) {
		externalId = exid;
		appstoreEmail = externalId;
		PrefStore.setExtID(externalId,appContext);
	}

	/**
	 * The positive button has a null listener, so pressing it just closes the dialog; the given
	 * context also supplies the OK label.
	 */
	public static void simpleAlertOK(Context context, String title,
			String message) {
		new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setPositiveButton(context.getString(R.string.ok), null).show();
	}

	/**
	 * Matches the whole string against the platform email pattern.
	 */
	public static boolean isEmailValid(CharSequence email) {
		return (Patterns.EMAIL_ADDRESS.matcher(email)
				.matches());
	}

	/**
	 * Tries ANDROID_ID first and the telephony id only when that is null; the result can still be
	 * null.
	 */
	private static String getDeviceId(Context context) {
		String d = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (d == null) {
			TelephonyManager tMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			d = tMgr.getDeviceId();
		}

		return d;
	}

	/**
	 * The "oms.server" setting (e.g. http://127.0.0.1:8080) points the app at another OMS server:
	 * it replaces the scheme and host of the given server URL. Unset, the URL is kept.
	 */
	public static String getServerUrl(String url) {
		// replaceFirst treats the property as a replacement string, so a $ or backslash in it is
		// interpreted rather than copied.
		String server = System.getProperty("oms.server");
		return (server == null || server.isEmpty()) ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	/**
	 * Any first argument containing "%SKY" counts as a placeholder and yields def, which may be
	 * null.
	 */
	public static String getDefault(String name, String def) {
		return name.contains("%SKY") ? def : name;
	}

	/**
	 * Parses through Long and then truncates to int; text that is not numeric throws
	 * NumberFormatException, which stops the class from loading when it happens in a static
	 * initialiser.
	 */
	private static int getDefault(String name, int def) {
		// use the built-in value unless it is still an unreplaced placeholder
		if (!name.contains("%SKY")) {
			long ret = Long.valueOf(name);
			def = (int) ret;
		}
		return def;
	}

	public static int getContinueWatchingLocation() {
		return continueWatchingLocation;
	}

	public static String getAmazonPartnerId() {
		return amazonPartnerId;
	}

	/**
	 * Null until the third step of onCreate completes.
	 */
	public static String getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * Null until onCreate has run.
	 */
	public static ENUM_APP_STORE getAppStore() {
		return appStore;
	}

	/**
	 * Null until onCreate or setAppContext runs.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	public static String getChromecastAppId() {
		return chromecastAppId;
	}

	public static String getFbAppId() {
		return fbAppId;
	}

	public static String getConvivaCustomerKey() {
		return convivaKey;
	}

	public static String getConvivaServiceUrl() {
		return convivaServiceUrl;
	}

	public static boolean isShowChannelAds() {
		return showChannelAds;
	}

	public static boolean isShowSharing() {
		return showSharing;
	}

	public static boolean isShowUserRatings() {
		return showUserRatings;
	}

	public static boolean isShowChannelsMenu() {
		return showChannelsMenu;
	}

	public static String getBenefitsText() {
		return benefitsText;
	}

	public static String getUserAgent() {
		return userAgent;
	}

	public static void setUserAgent(String userAgent) {
		AppConsts.userAgent = userAgent;
	}

	public static String getToken() {
		return token;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getExternalId() {
		return externalId;
	}

	public static String getAppstoreEmail() {
		return appstoreEmail;
	}

	public static boolean isShowVideoAds() {
		return showVideoAds;
	}

	public static boolean isShowCategory() {
		return showCategory;
	}

	public static boolean isShowRating() {
		return showRating;
	}

	public static boolean isShowGalleryDuration() {
		return showGalleryDuration;
	}

	public static boolean isShowGalleryPublishDate() {
		return showGalleryPublishDate;
	}

	public static boolean isDoAutoplay() {
		return doAutoplay;
	}

	public static boolean isDisableSkipEmailReg() {
		return disableSkipEmailReg;
	}

	public static boolean isShowFullDuration() {
		return showFullDuration;
	}

	/**
	 * 0 means auto refresh is disabled.
	 */
	public static long getCategoryRefreshIntervalMs() 	{ return categoryRefreshIntervalMs; }

	public static float getDeviceWidth() {
		return deviceWidth;
	}

	public static String getVastUserAgentId() {
		return vastUserAgentId;
	}

	public static boolean isShowRoadblock() {
		return showRoadblock;
	}

	public static boolean isDoPlayall() {
		return doPlayall;
	}

	public static boolean isAdobePassClientless() {
		return adobePassClientless;
	}

	public static int getEpgType() { return epgType; }

	/**
	 * Milliseconds; 0 when the server sent no timeout or a timeout of 0.
	 */
	public static  int getHeartbeatRate() {
		return mHeartbeatRate;
	}

	public static  eGUITheme getGUITheme() {
		return guiTheme;
	}

	public static boolean isShowOtpLogin()
	{
		return showOtpLogin;
	}

	public static boolean isShowAcctLogin()
	{
		return showAcctLogin;
	}

	public static boolean isShowInApp()
	{
		return showInApp;
	}

	public static boolean isShowSignUp() {return showSignUp;}

	public static boolean isHideForgotPassword() {return hideForgotPassword;}

	public static int getTopNavBarBackgroundColor() { return topNavBarBackgroundColor; }

	public static int getAdobeProviderSelectorBackgroundColor() { return adobeProviderSelectorBackgroundColor; }

	public static int getTopNavBarTextColor() { return topNavBarTextColor; }

	public static boolean isCellTitleStateFocused() {return cellTitleStateFocused;}

	public static boolean isCellThumbnailOverlayEnabled() {return cellThumbnailOverlayEnabled;}

	public static int getCellThumbnailOverlayTimer() {return  cellThumbnailOverlayTimer;}

	public static boolean isVideoSpotlightEnabled() {return spotlightVideoEnabled;}

	public static boolean isLoopSpotlight() {return loopSpotlightPlayback;}

	public static boolean showImageSpotlightTitle() {return showImageSpotlightTitle;}

	public static boolean showVideoSpotlightTitle() {return showVideoSpotlightTitle;}

	public static boolean showSpotlightOnHomePageOnly() {return showSpotlightOnHomepageOnly;}

	public static boolean requestUserCreateProfileInapp() {return inapp_request_user_create_profile;}

	public static boolean requestUserCreateProfileBeforeInapp() {return inapp_create_profile_before_purchase;}

	public static boolean isCreateProfileMandatory() {return inapp_profile_creation_mandatory;}

	public static String getAdobeProviderSelectionText() {
		return adobeProviderSelectionText;
	}

	public static String getAdobeProviderFullListSelectionText() {
		return adobeProviderFullListSelectionText;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it alter the shared list.
	 */
	public static String [] getAdobePassPrefferedProviders() {
		return adobe_pass_prefered_provider_list;
	}

	/**
	 * Same sharing as the provider list; entries line up with it by index only while neither array
	 * is replaced on its own.
	 */
	public static String [] getAdobePassPrefferedProviderLogoUrls() {
		return adobe_pass_prefered_provider_urls;
	}

	public static boolean isSpotlightUrlFallbackToFullVideo() {
		return spotlightUrlFallbackToFullVideo;
	}

	public static String getAccountIconUrl() {
		return accountIconUrl;
	}

	public static String getInappSuccessImageUrl() { return inappSuccessUrl; }

	public static String getProfileCreationImageUrl() { return profile_creation_image_url; }

	public static String getSearchIconUrl() {
		return searchIconUrl;
	}

	public static String getFavoritesIconUrl() {
		return favoritesIconUrl;
	}

	public static String getDefaultSkuBackground() {
		return defaultSkuImageBackground;
	}

	public static String getDefaultAppBackground() {
		return defaultAppBackground;
	}

	public static int getSpotlightCellSize() { return spotlightCellSize;}

	public static String getCustomFavoritesTitle() {return customFavoritesTitle;}

	public static String getEmptyFavoritesText() {return emptyFavoritesText;}

	public static String getEmptyContinueWatchingText() {return emptyContinueWatchingText;}

	public static String getSeasonsSpecialTitle() {return seasonsSpecialTitle;}


	public static String getPlayButtonEntitlementText() { return playButtonEntitlementText; }
	public static boolean isCheckPlayButtonEntitlement() { return checkPlayButtonEntitlement; }

	public static boolean getUpNextEnable()  { return upNextEnable; }

	/**
	 * 30 unless upnext_time_offset was loaded.
	 */
	public static int getUpNextTimeOffset()  { return upNextTimeOffset; }

	public static boolean useNewTVLayout() {
		return usNewTVLayout;
	}

	public static String getAppMessageTitle() { return appMessageTitle; }

	public static String getAppMessage() { return appMessage; }

	/**
	 * Raw value of app_message_epoch, or 0 when the key is absent.
	 */
	public static long getAppMessageEpoch() { return appMessageEpoch; }

	public static String getAppMessageAccept() { return appMessageAccept; }

	/**
	 * Set from inapp_require_login_before_purchase, false when the key is absent.
	 */
	public static boolean forceInAppLogin() { return forceLoginForInApp; }
}

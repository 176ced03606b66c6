/*
 * Holds the single root category of the application and turns user, content, purchase, Adobe Pass
 * and heartbeat requests into action calls, each with a keyword and a params map, whose answers
 * come back through OnRemoteResultListener. initInstance must run first: it builds the instance,
 * installs the analytics uncaught-exception handler and starts the load action, and getInstance
 * returns null until then. Most requests wrap their argument under the key "data" through data().
 * The entitlement checks read the entitlements set and applicationSkus held on the instance, and
 * the analytics methods forward to one static AppAnalytics shared by every instance.
 */
package com.cisco.infinitevideo.api;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.JSONAdapter;
import com.cisco.infinitevideo.internal.KeyConsts;
import com.cisco.infinitevideo.internal.PrefStore;
import com.cisco.infinitevideo.internal.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The channel: root category of the channel's content, and the entry point of every remote call
 * made on behalf of the application (user, entitlements, search, favorites, analytics).
 *
 */
public class Channel extends Category {
    private static final String TAG = Channel.class.getName();

    public static LogUtils sLog = new LogUtils(TAG, true);
    /**
     * Shared by all Channel instances; its mUeh becomes the process-wide uncaught-exception
     * handler in initInstance.
     */
    static AppAnalytics sAppAnalytics = new AppAnalytics();

    /**
     * Set only by initInstance; a later call replaces it with a new channel that has not loaded
     * yet.
     */
    private static Channel sInstance;
    /**
     * Label of the last category passed to postScreenTrack; it stays null until then and is left
     * unchanged by a null category.
     */
    private static String sCurrentCategoryLabel;

    /** entitlements of the current user */
    ContentSetMutable entitlements;
    /** skus the application offers on this platform */
    List<SkuGeneric> applicationSkus = new ArrayList<SkuGeneric>();

    /**
     * One listener type serves every action started here; it receives the answer object and, as
     * fatal, an exception.
     */
    public interface OnRemoteResultListener {
        void onResult(OmsObj obj, Exception fatal);
    }

    /**
     * Item type of the entitlements set; it only marks itself as kEntitlement.
     */
    public static class Entitlement extends OmsObj {
        public Entitlement(OmsContext ctx) {
            super(ctx);
            type = eObjType.kEntitlement;
        }
    }

    /**
     * Each channel gets its own empty entitlements set on the same context.
     */
    public Channel(OmsContext ctx) {
        super(ctx);
        type = eObjType.kChannel;
        entitlements = new ContentSetMutable(ctx);
    }

    /**
     * Null before initInstance has run.
     */
    public static Channel getInstance() {
        return sInstance;
    }

    /**
     * Creates the channel for the given channel code and loads it: device registration, user
     * entitlements, show settings and home page.
     */
    public static void initInstance(Context ctx, String channelCode, OnRemoteResultListener listener) {
        sInstance = new Channel(new OmsContext(ctx, channelCode));
        // The handler is installed right after the instance exists, so uncaught exceptions from
        // the load onward go to the analytics handler.
        Thread.setDefaultUncaughtExceptionHandler(sAppAnalytics.mUeh);
        // Starts the load; the instance is already reachable through getInstance while it loads.
        sInstance.action(eActionType.KEYWORD_LOAD, null, listener);
    }

    public static boolean isTermsOfServiceRoadBlockNeeded(Context ctx) {
        // True only when the channel exists, it has a terms-of-service system category, and the
        // preference store has no acceptance recorded.
        return sInstance != null && sInstance.hasSystemCategory(SYSCAT_TERM_OF_SERVICE) && !PrefStore.getTOSAccepted(ctx);
    }

    public static String getCurrentCategoryLabel() {
        return sCurrentCategoryLabel;
    }

    public static void getSplashAds(Activity ctx, Display display, OnRemoteResultListener listener) {
        // Uses a throwaway object on the fixed channel code instead of sInstance, so this works
        // without initInstance.
        OmsObj obj = new OmsObj(new OmsContext(ctx, AppConsts.CHANNEL_CODE));
        Point size = new Point();
        display.getSize(size);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Locale.US keeps the digits ASCII; for a 1920x1080 display the data is the static URL
        // followed by "/splashads.1920x1080.html".
        params.put("data", String.format(Locale.US, "%s/splashads.%dx%d.html", obj.omsContext.getStaticUrl(), size.x, size.y));
        obj.action(eActionType.KEYWORD_SPLASHADS, params, listener);
    }

    // show settings

    public int getOptionInt(String key, int def) {
        // Show settings come from the JSONAdapter singleton, not from this channel's own data.
        return JSONAdapter.getInstance().getShowIntValue(key, def);
    }

    public String getOptionString(String key) {
        return JSONAdapter.getInstance().getShowStringValue(key);
    }

    // categories

    public Category getSystemCategory(int catType) {
        // Linear scan of the channel's categories; the first whose type matches is returned, and
        // null means none matches.
        ContentSet categories = getCategorySet(true);
        for (int i = 0; i < categories.count(); i++) {
            Category category = (Category) categories.item(i);
            if (category.getCategoryType() == catType) {
                return category;
            }
        }
        return null;
    }

    public boolean hasSystemCategory(int catType) {
        return getSystemCategory(catType) != null;
    }

    public Category findCategory(int categoryId) {
        return findCategory(this, categoryId);
    }

    /**
     * Depth-first: each child is compared, then its subtree is searched before the next sibling,
     * so the first match in that order wins. The parent itself is never compared, so the channel
     * never returns itself.
     */
    private static Category findCategory(Category parent, int categoryId) {
        ContentSet categories = parent.getCategorySet(true, true);
        for (int i = 0; i < categories.count(); i++) {
            Category category = (Category) categories.item(i);
            Category found = category.getId() == categoryId ? category : findCategory(category, categoryId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // content

    public OmsObj findMovie(int videoId, OnRemoteResultListener listener) {
        // The id is boxed and passed as the "data" entry, like the other lookups below.
        return action(eActionType.KEYWORD_FINDMOVIE, data(Integer.valueOf(videoId)), listener);
    }

    public OmsObj findMovieBySourceId(String sourceId, OnRemoteResultListener listener) {
        return action(eActionType.KEYWORD_FINDMOVIE_SOURCE_ID, data(sourceId), listener);
    }

    public OmsObj search(String query, OnRemoteResultListener listener) {
        return action(eActionType.KEYWORD_SEARCH, data(query), listener);
    }

    public OmsObj getFavoriteList(OnRemoteResultListener listener) {
        return action(eActionType.KEYWORD_FAVORITE, null, listener);
    }

    public OmsObj getContinueWatchingList(OnRemoteResultListener listener) {
        return action(eActionType.KEYWORD_GET_CONTNUE_WATCHING, null, listener);
    }

    public OmsObj getLaunchMoveClip(OnRemoteResultListener listener) {
        return action(eActionType.KEYWORD_GET_LAUNCH_VIDEO, null, listener);
    }

    // user

    public boolean hasLoggedIn() {
        // Reads the link state held by AppConsts; no request is made.
        return AppConsts.isLinked();
    }

    public OmsObj logIn(String user, String password, OnRemoteResultListener listener) {
        // Credentials go as ContentValues under the shared key constants inside the "data" entry;
        // signUp builds the same values for its own action.
        ContentValues values = new ContentValues();
        values.put(KeyConsts.KEY_USERNAME, user);
        values.put(KeyConsts.KEY_PASSWORD, password);
        return action(eActionType.KEYWORD_SIGNIN, data(values), listener);
    }

    public OmsObj signUp(String user, String password, OnRemoteResultListener listener) {
        ContentValues values = new ContentValues();
        values.put(KeyConsts.KEY_USERNAME, user);
        values.put(KeyConsts.KEY_PASSWORD, password);
        return action(eActionType.KEYWORD_SIGNUP, data(values), listener);
    }

    public OmsObj logInOtp(String mobileNumber, OnRemoteResultListener listener) {
        ContentValues values = new ContentValues();
        values.put(KeyConsts.KEY_OTP_MOBILE, mobileNumber);
        return action(eActionType.KEYWORD_SIGNIN_OTP, data(values), listener);
    }

    public OmsObj logOut(Context ctx, OnRemoteResultListener listener) {
        return action(eActionType.KEYWORD_SIGNOUT, null, listener);
    }

    /**
     * Has the server e-mail the user a code to reset the password with
     */
    public OmsObj getEmailCode(String email, OnRemoteResultListener listener) {
        // Uses literal keys rather than KeyConsts; the code the user receives is what
        // resetPassword takes as code, along with the same e-mail.
        ContentValues values = new ContentValues();
        values.put("email", email);
        return action(eActionType.KEYWORD_EMAIL_CODE, data(values), listener);
    }

    public OmsObj resetPassword(String email, String code, String password, OnRemoteResultListener listener) {
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("code", code);
        values.put("password", password);
        return action(eActionType.KEYWORD_RESET_PASSWORD, data(values), listener);
    }

    // entitlements and in-app purchases

    public OmsObj getEntitlements(OnRemoteResultListener listener) {
        return action(eActionType.KEYWORD_AUTHORIZATION, null, listener);
    }

    /**
     * @param skus skus of a content
     * @return true if the content is free or the user owns one of its skus
     */
    public boolean hasEntitlement(ContentSet skus) {
        // A null or empty sku set means free content, so it counts as entitled.
        if (skus == null || skus.count() == 0) {
            return true;
        }
        // Any one owned sku is enough: skus [A, B] with an entitlement for "b" match through B,
        // since the comparison ignores case.
        for (int i = 0; i < skus.count(); i++) {
            if (hasEntitlement(((SkuGeneric) skus.item(i)).getSku())) {
                return true;
            }
        }
        return false;
    }

    private boolean hasEntitlement(String sku) {
        // Compares the "sku" field of each entitlement's metadata with the sku, scanning the whole
        // set on every call.
        for (int i = 0; i < entitlements.count(); i++) {
            if (entitlements.item(i).meta.optString("sku").equalsIgnoreCase(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param availableOnly only the skus that can be bought in the user's country
     * @param entitled include the skus the user owns
     * @param notEntitled include the skus the user doesn't own
     */
    public ArrayList<SkuGeneric> getApplicationSkus(boolean availableOnly, boolean entitled, boolean notEntitled) {
        // A sku passes when it is available or availability isn't asked for, and its owned state
        // is one the caller included. For example, (false, false, true) keeps every sku the user
        // doesn't own, and (true, true, true) keeps every sku available in the country.
        ArrayList<SkuGeneric> retVal = new ArrayList<SkuGeneric>();
        for (SkuGeneric sku : applicationSkus) {
            boolean owned = hasEntitlement(sku.getSku());
            if ((!availableOnly || sku.checkCountryCode()) && (owned ? entitled : notEntitled)) {
                retVal.add(sku);
            }
        }
        return retVal;
    }

    public OmsObj postInAppPurchasedGoogle(Activity activity, long purchaseTime, String sku, int purchaseState, String orderId,
                                           String signature, String token, String title, String price, String currency,
                                           OnRemoteResultListener listener) {
        // Shared purchase fields first, then the purchase state that only this store path adds.
        ContentValues values = inAppValues("google", purchaseTime, sku, orderId, signature, token);
        values.put("purchase_state", purchaseState);
        // The buy event goes to analytics before the server is called, so it is sent whatever the
        // server later answers.
        sAppAnalytics.sendEventCommerce(AppAnalytics.ANALYTICS_EVENT_BUY, orderId, sku, title, price, currency, "google");
        return action(eActionType.KEYWORD_INAPP, data(values), listener);
    }

    public OmsObj postInAppPurchasedAmazon(Activity activity, boolean isSubscription, long purchaseDate, String sku, String receiptId,
                                           String signature, String amazonUserId, String title, String price, String currency,
                                           OnRemoteResultListener listener) {
        // Here the store's user id fills the token slot and the receipt id fills the order id
        // slot.
        ContentValues values = inAppValues("amazon", purchaseDate, sku, receiptId, signature, amazonUserId);
        values.put("subscription", isSubscription);
        sAppAnalytics.sendEventCommerce(AppAnalytics.ANALYTICS_EVENT_BUY, receiptId, sku, title, price, currency, "amazon");
        return action(eActionType.KEYWORD_INAPP, data(values), listener);
    }

    /**
     * Builds the fields both store paths share; token carries whichever identifier the caller
     * passes for that store.
     */
    private static ContentValues inAppValues(String store, long purchaseTime, String sku, String orderId, String signature, String token) {
        ContentValues values = new ContentValues();
        values.put("appstore", store);
        values.put("purchase_time", purchaseTime);
        values.put("sku", sku);
        values.put("order_id", orderId);
        values.put("signature", signature);
        values.put("token", token);
        return values;
    }

    public OmsObj postInAppEmailVerification(Context ctx, OnRemoteResultListener listener) {
        ContentValues values = new ContentValues();
        // Sends the app-store e-mail held by AppConsts, not a value from the caller.
        values.put(KeyConsts.KEY_INAPP_EMAIL, AppConsts.getAppstoreEmail());
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Unlike the other requests, the values sit under the key "email" instead of "data".
        params.put("email", values);
        return action(eActionType.KEYWORD_INAPP_VERIFICATION, params, listener);
    }

    public OmsObj postAppHeartbeat(OnRemoteResultListener listener) {
        // Passes a map whose "data" entry is null, not a null map as the list requests do.
        return action(eActionType.KEYWORD_APP_HEARTBEAT, data(null), listener);
    }

    // Adobe Pass

    public OmsObj postAdobePassAuthNToken(String externalId, String requestorId, OnRemoteResultListener listener) {
        ContentValues values = new ContentValues();
        values.put("external_id", externalId);
        values.put("requestor_id", requestorId);
        return action(eActionType.KEYWORD_ADOBEPASS_AUTHN, data(values), listener);
    }

    public OmsObj getAdobePassProviderList(OnRemoteResultListener listener) {
        return action(eActionType.KEYWORD_ADOBEPASS_PROVIDERS, null, listener);
    }

    public OmsObj postAdobePassRegistrationCode(OnRemoteResultListener listener) {
        return action(eActionType.KEYWORD_ADOBEPASS_REG_CODE, null, listener);
    }

    public OmsObj getAdobePassRegistedUser(String registrationCode, OnRemoteResultListener listener) {
        return action(eActionType.KEYWORD_ADOBEPASS_REG_USER, data(registrationCode), listener);
    }

    // analytics

    public void postScreenTrack(Category category) {
        // A null category sends nothing and keeps the previous label.
        if (category == null) {
            return;
        }
        sCurrentCategoryLabel = category.getLabel();
        // contains gives an index, -1 when absent, so any category that is not a direct child of
        // the channel is reported as a subcategory.
        boolean isSubcategory = getCategorySet(true, true).contains(category) == -1;
        sAppAnalytics.sendScreenView(getScreenName(category), category.getId(), null, isSubcategory);
    }

    public void postScreenTrack(MovieClip clip) {
        if (clip != null) {
            sAppAnalytics.sendScreenView(clip.getTitle(), clip.getId(), clip.getSourceId(), false);
        }
    }

    /**
     * System categories map to fixed screen names; any other type uses its label, so two
     * categories with the same label share a screen name.
     */
    private static String getScreenName(Category category) {
        switch (category.getCategoryType()) {
            case SYSCAT_ACCOUNT:            return AppAnalytics.ANALYTICS_SCREEN_ACCOUNT;
            case SYSCAT_SEARCH:             return AppAnalytics.ANALYTICS_SCREEN_SEARCH;
            case SYSCAT_FAVORITES:          return AppAnalytics.ANALYTICS_SCREEN_FAVORITES;
            case SYSCAT_HELP:               return AppAnalytics.ANALYTICS_SCREEN_HELP;
            case SYSCAT_FULL_EPG:           return AppAnalytics.ANALYTICS_SCREEN_GUIDE;
            case SYSCAT_SUPPORT:            return AppAnalytics.ANALYTICS_SCREEN_SUPPORT;
            case SYSCAT_TERM_OF_SERVICE:    return AppAnalytics.ANALYTICS_SCREEN_TERM_OF_SERVICE;
            case SYSCAT_SUBSCRIPTION:       return AppAnalytics.ANALYTICS_SCREEN_PRODUCTS;
            default:                        return category.getLabel();
        }
    }

    /**
     * Roadblock and sign-in screens have no category, so the id is 0 and the subcategory flag is
     * false.
     */
    public void postScreenTrackRoadblock() {
        sAppAnalytics.sendScreenView(AppAnalytics.ANALYTICS_SCREEN_ROADBLOCK, 0, null, false);
    }

    public void postScreenTrackSignIn() {
        sAppAnalytics.sendScreenView(AppAnalytics.ANALYTICS_SCREEN_SIGNIN, 0, null, false);
    }

    public void postAlexaTrack(String action, String label) {
        sAppAnalytics.sendEventAlexa(action, label);
    }

    public void postDeeplinkedVideoInfo(String sourceId, int videoId, String title) {
        sAppAnalytics.sendEventDeepLink(sourceId, videoId, title);
    }

    public void postApplicationInfo(String name, String version) {
        sAppAnalytics.sendApplicationInformation(name, version);
    }

    public void postDeviceInfo(String model, String osVersion) {
        sAppAnalytics.sendDeviceInformation(model, osVersion);
    }

    public void postSessionStartTrack() {
        sAppAnalytics.sendSession(AppAnalytics.ANALYTICS_SESSION_START);
    }

    public void postSessionEndTrack() {
        sAppAnalytics.sendSession(AppAnalytics.ANALYTICS_SESSION_END);
    }

    /**
     * Wraps one value as the single "data" entry most actions take; a null value still yields the
     * key.
     */
    private static HashMap<String, Object> data(Object value) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("data", value);
        return params;
    }
}

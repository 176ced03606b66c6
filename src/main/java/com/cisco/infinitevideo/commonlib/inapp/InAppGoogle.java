/*
 * Wraps the Play Billing client behind its own result, purchase and SKU types. Each query is a
 * chain of two async store calls: subscriptions first, then one-time products. They share one
 * result list and end in a single listener call, or in an error call from whichever step failed.
 * SKU queries also fill mStoreSkus, and requestPurchase() can only buy SKUs found there, so a
 * SKU's details must have been queried first. A purchase's outcome is kept in fields and sent back
 * as an activity result, to be read through onActivityResult() and getError().
 */
package com.cisco.infinitevideo.commonlib.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cisco.infinitevideo.api.SkuGeneric;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play in-app billing. onCreate() connects to the Play store's billing service; the store's
 * answers (connection, SKU details, the user's purchases) come back through OnInAppResultListener.
 * The outcome of requestPurchase() is handed to the activity's onActivityResult with the given request
 * code, where the caller collects it with onActivityResult().
 */
public class InAppGoogle implements PurchasesUpdatedListener {

    private static final String TAG = InAppGoogle.class.getName();

    /** result code of a purchase the user cancelled */
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Each query ends in one call of its method: a null result with the data, or an error with
     * null data.
     */
    public interface OnInAppResultListener {
        /** @param result null once connected, else the error */
        void onServiceConnected(IabResult result);

        void onQuerySkuFinished(IabResult result, List<SkuDetails> details);

        void onQueryPurchasedFinished(IabResult result, List<Purchase> inventory);
    }

    /**
     * A billing response code with a message; a null or empty message is replaced by one naming
     * the code, e.g. code 3 with "" becomes "Google Play billing error 3".
     */
    public static class IabResult {
        private final int mResponse;
        private final String mMessage;

        public IabResult(int response, String message) {
            mResponse = response;
            mMessage = message == null || message.isEmpty() ? "Google Play billing error " + response : message;
        }

        IabResult(BillingResult result) {
            this(result.getResponseCode(), result.getDebugMessage());
        }

        public String getMessage() {
            return mMessage;
        }

        public String toString() {
            return mResponse + ": " + mMessage;
        }
    }

    /**
     * Read-only view of one store purchase, handed to the listener and to onActivityResult()
     * callers.
     */
    public static class Purchase {
        private final com.android.billingclient.api.Purchase mPurchase;

        Purchase(com.android.billingclient.api.Purchase purchase) {
            mPurchase = purchase;
        }

        public String getSku() {
            // Only the first SKU is reported, so a purchase holding several SKUs shows just that
            // one.
            return mPurchase.getSkus().get(0);
        }

        public long getPurchaseTime() {
            return mPurchase.getPurchaseTime();
        }

        public int getPurchaseState() {
            return mPurchase.getPurchaseState();
        }

        public String getOrderId() {
            return mPurchase.getOrderId();
        }

        public String getSignature() {
            return mPurchase.getSignature();
        }

        public String getToken() {
            return mPurchase.getPurchaseToken();
        }

        public String toString() {
            // Gives the store's original purchase JSON.
            return mPurchase.getOriginalJson();
        }
    }

    /**
     * SKU details from either the application's server (public constructor) or the store (package
     * constructor), copied into plain fields.
     */
    public static class SkuDetails {
        private final String mItemType;
        private final String mSku;
        private final String mTitle;
        private final String mDescription;
        private final String mPrice;
        private final String mCurrencyCode;

        /** details of an application SKU as the server describes it */
        public SkuDetails(String itemType, SkuGeneric sku) {
            this(itemType, sku.getSku(), sku.getTitle(), sku.getDescription(), sku.getPrice(), sku.getCurrency());
        }

        SkuDetails(com.android.billingclient.api.SkuDetails details) {
            this(details.getType(), details.getSku(), details.getTitle(), details.getDescription(), details.getPrice(),
                    details.getPriceCurrencyCode());
        }

        private SkuDetails(String itemType, String sku, String title, String description, String price, String currencyCode) {
            mItemType = itemType;
            mSku = sku;
            mTitle = title;
            mDescription = description;
            mPrice = price;
            mCurrencyCode = currencyCode;
        }

        public String getSku() {
            return mSku;
        }

        public String getType() {
            return mItemType;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getPrice() {
            return mPrice;
        }

        public String getCurrencyCode() {
            return mCurrencyCode;
        }

        /** @return the currency's symbol */
        public String getCurrency() {
            // Currency.getInstance() throws IllegalArgumentException for a code that is not ISO
            // 4217; for "EUR" the symbol depends on the default locale, such as "€".
            return mCurrencyCode == null ? null : Currency.getInstance(mCurrencyCode).getSymbol();
        }
    }

    private BillingClient mClient;
    private OnInAppResultListener mListener;
    private Activity mActivity;
    /**
     * Store details by SKU id, filled by every successful SKU query and kept across queries;
     * requestPurchase() needs the entry for its SKU.
     */
    private final Map<String, com.android.billingclient.api.SkuDetails> mStoreSkus = new HashMap<>();

    /**
     * These three fields hold the state of the purchase in progress: the request code to answer,
     * the purchase the store reported and the error. Each requestPurchase() resets them.
     */
    private int mRequestCode;
    private com.android.billingclient.api.Purchase mPurchased;
    private IabResult mError;

    /**
     * Connects to the Play store's billing service; the listener's onServiceConnected() tells the outcome.
     *
     * @return false for an app that can't use the store (local app)
     */
    public boolean onCreate(Activity activity, OnInAppResultListener listener) {
        mActivity = activity;
        mListener = listener;
        // The client reports purchase outcomes to onPurchasesUpdated() of this object.
        // enablePendingPurchases() allows purchases paid later, hence the pending case handled
        // there.
        mClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        mClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d(TAG, "onBillingSetupFinished() " + result.getResponseCode() + " " + result.getDebugMessage());
                // null tells the listener the connection is up.
                mListener.onServiceConnected(isOk(result) ? null : new IabResult(result));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged; isServiceConnected() reflects it.
                Log.w(TAG, "onBillingServiceDisconnected()");
            }
        });
        return true;
    }

    public void onDestroy() {
        if (mClient != null) {
            mClient.endConnection();
        }
    }

    public boolean isServiceConnected() {
        return mClient != null && mClient.isReady();
    }

    /**
     * Asks the store for the details of the SKUs (subscriptions for recurring SKUs, one-time products
     * otherwise). The store always answers asynchronously.
     */
    public void querySkuDetails(boolean async, List<SkuGeneric> skus) {
        // The store takes one SKU type per query, so ids are split into recurring (subscriptions)
        // and one-time lists.
        final List<String> subs = new ArrayList<>();
        final List<String> inApp = new ArrayList<>();
        for (SkuGeneric sku : skus) {
            (sku.isRecurring() ? subs : inApp).add(sku.getSku());
        }
        // One list is shared by both steps, so the listener receives subscription details first,
        // then one-time ones.
        final List<SkuDetails> details = new ArrayList<>();
        // The subscription query runs first; its completion starts the one-time query, whose
        // completion reports the whole list.
        querySkuDetails(BillingClient.SkuType.SUBS, subs, details, new Runnable() {
            @Override
            public void run() {
                querySkuDetails(BillingClient.SkuType.INAPP, inApp, details, new Runnable() {
                    @Override
                    public void run() {
                        mListener.onQuerySkuFinished(null, details);
                    }
                });
            }
        });
    }

    private void querySkuDetails(String type, List<String> ids, final List<SkuDetails> details, final Runnable next) {
        // An empty id list skips the store and goes straight to the next step, e.g. with no
        // recurring SKUs only the INAPP query is sent.
        if (ids.isEmpty()) {
            next.run();
            return;
        }
        mClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(type).setSkusList(ids).build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<com.android.billingclient.api.SkuDetails> list) {
                        // A failed step reports the error and ends the chain, so the next type is
                        // never queried and details already collected are dropped.
                        if (!isOk(result)) {
                            mListener.onQuerySkuFinished(new IabResult(result), null);
                            return;
                        }
                        for (com.android.billingclient.api.SkuDetails d : list) {
                            // Kept by id for requestPurchase(); a later query replaces an entry
                            // with the same id.
                            mStoreSkus.put(d.getSku(), d);
                            details.add(new SkuDetails(d));
                        }
                        next.run();
                    }
                });
    }

    /** Asks the store for the user's completed purchases. The store always answers asynchronously. */
    public void queryPurchased(boolean async) {
        final List<Purchase> inventory = new ArrayList<>();
        queryPurchased(BillingClient.SkuType.SUBS, inventory, new Runnable() {
            @Override
            public void run() {
                queryPurchased(BillingClient.SkuType.INAPP, inventory, new Runnable() {
                    @Override
                    public void run() {
                        mListener.onQueryPurchasedFinished(null, inventory);
                    }
                });
            }
        });
    }

    private void queryPurchased(String type, final List<Purchase> inventory, final Runnable next) {
        // Unlike the SKU query there is no empty check: both types are always asked for.
        mClient.queryPurchasesAsync(type, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<com.android.billingclient.api.Purchase> list) {
                if (!isOk(result)) {
                    mListener.onQueryPurchasedFinished(new IabResult(result), null);
                    return;
                }
                for (com.android.billingclient.api.Purchase p : list) {
                    // Only PURCHASED entries are returned; pending purchases are left out.
                    if (p.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                        inventory.add(new Purchase(p));
                    }
                }
                next.run();
            }
        });
    }

    /**
     * Opens the store's purchase screen for a SKU whose details the store has given.
     *
     * @return null when the store shows the purchase screen, else the error
     */
    public IabResult requestPurchase(Activity activity, String sku, String itemType, String developerPayload, int requestCode) {
        // The SKU must have come back from an earlier querySkuDetails().
        com.android.billingclient.api.SkuDetails details = mStoreSkus.get(sku);
        if (details == null) {
            // Returned at once, without opening the store.
            return new IabResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Unknown " + itemType + " SKU " + sku);
        }
        // Records the activity and request code that onPurchasesUpdated() will answer and clears
        // the last outcome, so an older purchase or error is not read back for this request.
        mActivity = activity;
        mRequestCode = requestCode;
        mPurchased = null;
        mError = null;
        BillingResult result = mClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(details).setObfuscatedProfileId(developerPayload).build());
        // null means the store screen was launched, not that anything was bought; the outcome
        // arrives in onPurchasesUpdated().
        return isOk(result) ? null : new IabResult(result);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated() " + result.getResponseCode() + " " + purchases);
        // The loop runs only for an OK result with a list; the last PURCHASED entry wins and
        // pending ones are skipped.
        for (int i = 0; isOk(result) && purchases != null && i < purchases.size(); i++) {
            if (purchases.get(i).getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                mPurchased = purchases.get(i);
            }
        }
        // OK maps to RESULT_OK, a user cancel to IABHELPER_USER_CANCELLED (-1005), and any other
        // error to the store's code, e.g. 7 for ITEM_ALREADY_OWNED; an OK result with only pending
        // purchases stays RESULT_OK.
        int resultCode = Activity.RESULT_OK;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            resultCode = IABHELPER_USER_CANCELLED;
        } else if (!isOk(result)) {
            resultCode = result.getResponseCode();
        }
        // No error when a purchase was found; an OK result without one means the purchase is
        // pending; otherwise the store's error.
        mError = mPurchased != null ? null : isOk(result)
                ? new IabResult(result.getResponseCode(), "The purchase is pending") : new IabResult(result);
        try {
            // A pending result for the stored request code delivers resultCode to the activity's
            // onActivityResult(); FLAG_ONE_SHOT lets it be sent only once.
            mActivity.createPendingResult(mRequestCode, new Intent(),
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE).send(resultCode);
        } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, "onPurchasesUpdated() cannot return the result", e);
        }
    }

    /** @return the purchase made for this request, or null (see getError()) */
    public Purchase onActivityResult(int requestCode, int resultCode, Intent data) {
        Purchase retVal = null;
        // The purchase is given only for the request code of the last requestPurchase(). A
        // different code, or no outcome at all, records an error with the given result code, while
        // an error onPurchasesUpdated() already set for this code is kept.
        if (requestCode == mRequestCode && mPurchased != null) {
            retVal = new Purchase(mPurchased);
        } else if (requestCode != mRequestCode || mError == null) {
            mError = new IabResult(resultCode, "No purchase for request " + requestCode);
        }
        // Cleared so the same purchase is returned just once.
        mPurchased = null;
        return retVal;
    }

    public IabResult getError() {
        return mError;
    }

    private static boolean isOk(BillingResult result) {
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }
}

/*
 * Wraps the Amazon Appstore purchasing service in a process-wide singleton that forwards store
 * results to one replaceable OnInAppResultListener. initInstance must run before getInstance
 * returns anything but null; it registers the single PurchasingListener and posts
 * onServiceConnected. A SKU query takes two store round trips. querySkuDetails stores the SKU list
 * and asks for user data, onUserDataResponse records the user and requests product data for those
 * SKUs, and onProductDataResponse reports the products and the unavailable SKUs. Purchase history
 * is gathered page by page into the shared UserIapData. Outside production mode, a one-second
 * watchdog reports an empty SKU result if user data never arrives.
 */
package com.cisco.infinitevideo.commonlib.inapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.internal.utils.LogUtils;
import com.cisco.infinitevideo.internal.utils.ThreadPoolHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Amazon IAP code. Caller called initInstance() to initialize this library, you need to setListener any where you need to get IAP callback.
 *
 */

public class InAppAmazon {
    /**
     * Shared by the singleton and its nested classes; the private constructor switches it on with
     * setEnabled(true).
     */
    private static LogUtils mLog = new LogUtils("1msinapp", false);

    /**
     * Holds the Amazon user and marketplace together with the non-canceled receipts collected
     * across purchase-update pages. setAmazonUserId replaces the whole object when the user id
     * changes, which discards the earlier receipts.
     */
    public static class UserIapData {

        /**
         * Filled directly by onPurchaseUpdatesResponse and cleared by queryPurchased; getReceipts
         * returns this same list, so a caller holding it sees those later changes.
         */
        private List<Receipt> mReceipts = new ArrayList<>();

        private String amazonUserId;
        private String amazonMarketplace;

        public UserIapData(String id, String market) {
            amazonUserId = id;
            amazonMarketplace = market;
        }

        public List<Receipt> getReceipts() {
            return mReceipts;
        }

        public String getAmazonUserId() {
            return amazonUserId;
        }

        public String getAmazonMarketplace() {
            return amazonMarketplace;
        }
    }

    /**
     * onQuerySkuFinished receives two nulls when user data fails, product data fails or the
     * watchdog fires. onQueryPurchasedFinished receives null when a purchase-update request fails.
     */
    public interface OnInAppResultListener {
        void onServiceConnected();

        void onQuerySkuFinished(Map<String, Product> productMap, Set<String> unavailableSkus);

        void onQueryPurchasedFinished(UserIapData mReceipts);

        void onPurchaseFinished(String userId, String id, Receipt receipt);
    }

    /**
     * Created by the first initInstance call and null until then.
     */
    private static InAppAmazon sInAppAmazon = null;

    /**
     * Null until a successful user-data or purchase-updates response, and set back to null when a
     * user-data request fails.
     */
    private UserIapData mUserIapData;

    /**
     * Runs once on the shared scheduled executor TIMEOUT_MS after start; unless stopped first, it
     * posts onQuerySkuFinished(null, null) on the main thread. Its listener is fixed at
     * construction, so it is the one passed to the first initInstance call, not one set later
     * through setListener.
     */
    private static class WatchDogTimer implements Runnable {
        private static final int TIMEOUT_MS = 1000;

        private boolean hasTimedOut = false;
        private ScheduledFuture future;
        private OnInAppResultListener listener;

        public WatchDogTimer(OnInAppResultListener listener) {
            this.listener = listener;
        }

        private void start() {
            // Cancels any pending run first, so a repeated start restarts the countdown instead of
            // scheduling a second timeout.
            stop();
            future = ThreadPoolHelper.getScheduledExecutor().schedule(
                    this, TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }

        public void stop() {
            // cancel(false) does not interrupt a run already in progress, but clearing future
            // makes a run that has not yet reached its check do nothing.
            hasTimedOut = false;
            if (future != null) {
                future.cancel(false);
                future = null;
            }
        }

        @Override
        public void run() {
            // Needs a live future and no earlier timeout, so a stopped timer or a second run of
            // the same schedule does nothing.
            if (future != null && !hasTimedOut) {
                hasTimedOut = true;
                Log.d(WatchDogTimer.class.getSimpleName(),
                        "timeout when waiting for SKU data (Do you have amazon app Tester installed?");
                // Posted to the main looper because the callback would otherwise run on the
                // executor's worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQuerySkuFinished(null, null);
                    }
                });
            }
        }

        public boolean hasTimedOut() {
            return hasTimedOut;
        }
    }

    /**
     * Created only on the first initInstance, started by querySkuDetails outside production mode,
     * and stopped by onUserDataResponse.
     */
    private WatchDogTimer getUserDataWatchDog;

    private InAppAmazon() {
        mLog.setEnabled(true);
    }

    /**
     * Each store callback reads this field when it runs, so whichever listener was set last
     * receives the result.
     */
    OnInAppResultListener mListener = null;

    /**
     * Can be called repeatedly. Later calls only swap the listener, while the service registration
     * and the watchdog are set up once, with the first context and listener.
     */
    public static void initInstance(Context ctx, OnInAppResultListener listener) {
        if (sInAppAmazon != null) {
            sInAppAmazon.mListener = listener;
        } else {
            sInAppAmazon = new InAppAmazon();

            sInAppAmazon.mListener = listener;

            /* create a purchase observer */
            PurchasingService.registerListener(ctx.getApplicationContext(), sInAppAmazon.mPurchasingListener);

            sInAppAmazon.getUserDataWatchDog = new WatchDogTimer(listener);
            mLog.v("initInstance: registering PurchasingListener. IS_SANDBOX_MODE:" + !"PRODUCTION".equals(com.amazon.device.drm.LicensingService.getAppstoreSDKMode()));

        }

        // new Handler() binds to the calling thread's looper, so the caller needs a thread with a
        // looper. The task reads mListener only when it runs, so a setListener call in between
        // decides who is told.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (sInAppAmazon.mListener != null) {
                    sInAppAmazon.mListener.onServiceConnected();
                }
            }
        });
    }

    public static InAppAmazon getInstance() {
        return sInAppAmazon;
    }

    public void setListener(OnInAppResultListener listener) {
        mListener = listener;
    }

    /**
     * reset false asks only for updates since the last sync; they arrive in
     * onPurchaseUpdatesResponse and are appended to the receipts already held.
     */
    public void onResume() {
        mLog.v("onResume: getPurchaseUpdates");
        PurchasingService.getPurchaseUpdates(false);
    }

    /**
     * A null id clears the user data. A different id, or no data yet, creates a fresh UserIapData
     * with an empty receipt list, while the same id keeps the existing object and its receipts
     * even if the marketplace differs. Example: with data held for user A, a response for B
     * replaces it, and a later one for A replaces it again with an empty list.
     */
    private void setAmazonUserId(String newAmazonUserId, String newAmazonMarketplace) {
        if (newAmazonUserId == null) {
            // Reload everything if the Amazon user has changed.
            mLog.v("Reload everything if the Amazon user has changed");
            mUserIapData = null;
        } else if (mUserIapData == null || (!newAmazonUserId.equals(mUserIapData.amazonUserId))) {
            // Reload everything if the Amazon user has changed.
            mLog.v("Found an Amazon user: " + newAmazonUserId + ", " + newAmazonMarketplace);
            mUserIapData = new UserIapData(newAmazonUserId, newAmazonMarketplace);
        }
    }

    /**
     * The only listener registered with the store; its callbacks work on the singleton's
     * mListener, mUserIapData and skusToQuery.
     */
    private PurchasingListener mPurchasingListener = new PurchasingListener() {

        /**
         * Called with the result of a {@link PurchasingService#purchase(String)} call.
         * On success the receipt of the purchase is passed on to the listener; if the
         * item was already purchased or the purchase failed, no receipt is passed on.
         */
        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {

            final String requestId = purchaseResponse.getRequestId().toString();
            final String userId = purchaseResponse.getUserData().getUserId();
            final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
            mLog.v("onPurchaseResponse: requestId (" + requestId +
                    ") userId (" + userId + ") purchaseRequestStatus (" +
                    status + ")");
            // Set only in the SUCCESSFUL branch, so the listener gets a null receipt for
            // ALREADY_PURCHASED and for every failure status.
            Receipt receipt = null;
            switch (status) {
                case SUCCESSFUL:
                    // You can verify the receipt and fulfill the purchase.
                    receipt = purchaseResponse.getReceipt();
                    mLog.v("onPurchaseResponse: receipt json:" + receipt.toJSON());
                    break;
                case ALREADY_PURCHASED:
                    // The customer already owns the item; the entitlement should be verified
                    // and fulfilled if needed, e.g. via
                    // {@link PurchasingService#getPurchaseUpdates(boolean)}.
                    mLog.v("onPurchaseResponse: already purchased, you should verify the " +
                        "subscription purchase on your side and make sure the purchase was " +
                        "granted to customer");
                    break;
                default:
                    // invalid sku list, etc
                    receipt = null;
                    mLog.v("onPurchaseResponse: failed to purchase");
                    break;
            }

            if (mListener != null) {
                mListener.onPurchaseFinished(userId, requestId, receipt);
            }
        }

        /**
         * Called with the result of a {@link PurchasingService#getPurchaseUpdates(boolean)} call.
         * The non-canceled receipts are collected for the current user; further pages are
         * requested while more are available, then the collected data is passed on to the
         * listener. On failure the listener receives null.
         */
        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
            mLog.v("onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId()
                    + ") purchaseUpdatesResponseStatus (" + purchaseUpdatesResponse.getRequestStatus()
                    + ") userId (" + purchaseUpdatesResponse.getUserData().getUserId() + ")");
            switch (purchaseUpdatesResponse.getRequestStatus()) {
                case SUCCESSFUL:
                    // Must run before the loop, because it may create the mUserIapData that the
                    // loop appends to.
                    setAmazonUserId(purchaseUpdatesResponse.getUserData().getUserId(),
                                    purchaseUpdatesResponse.getUserData().getMarketplace());

                    for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                        mLog.v(String.format("InApp receipts %s", receipt.toString()));
                        // Skip the canceled receipts.
                        if (receipt.isCanceled()) continue;

                        // To handle the duplicated receipt
                        if (!mUserIapData.mReceipts.contains(receipt)) {
                            mUserIapData.mReceipts.add(receipt);
                        }
                    }

                    // Each further page comes back through this same method, so receipts
                    // accumulate across pages and the listener is told only once, after the last
                    // page.
                    if (purchaseUpdatesResponse.hasMore()) {
                        PurchasingService.getPurchaseUpdates(false);
                    } else if (mListener != null) {
                        mListener.onQueryPurchasedFinished(mUserIapData);
                    }
                    break;
                // Receipts gathered from earlier pages stay in mUserIapData, but the listener
                // receives null.
                case FAILED:
                case NOT_SUPPORTED:
                    mLog.v("onProductDataResponse: failed, should retry request");
                    if (mListener != null) {
                        mListener.onQueryPurchasedFinished(null);
                    }
                    break;
            }
        }


        /**
         * This is called by the appstore as a result of the application calling
         * {@link PurchasingService#getProductData(Set)}.
         * If successful, the product data and the unavailable SKU's are passed on
         * to the listener.
         */
        @Override
        public void onProductDataResponse(ProductDataResponse response) {
            final ProductDataResponse.RequestStatus status = response.getRequestStatus();

            mLog.v("onProductDataResponse: RequestStatus (" + status + ")");

            // Both stay null for FAILED and NOT_SUPPORTED, so the listener gets
            // onQuerySkuFinished(null, null), the same shape as a watchdog timeout.
            Map<String, Product> productMap = null;
            Set<String> unavailableSkus = null;

            switch (status) {
                case SUCCESSFUL:
                    mLog.v("onProductDataResponse: SUCCESSFUL");


                    unavailableSkus = response.getUnavailableSkus();  //检查当前是否该sku存在并且上架了。
                    mLog.v("Unavailable sku total: " + unavailableSkus.size());
                    for (String sku : unavailableSkus) {
                        mLog.v("Unavailable " + sku);
                    }
                    final Map<String, Product> productData = response.getProductData();
                    final Set<Map.Entry<String, Product>> pset = productData.entrySet();
                    mLog.v("InApp product total: " + pset.size());
                    for (Map.Entry<String, Product> entry : pset) {
                        mLog.v(String.format("InApp product %s - %s",
                                entry.getKey(),
                                entry.getValue().toString()));
                    }

                    // The store's map is passed on as it is, keyed by SKU string.
                    productMap = productData;

                    break;
                case FAILED:
                case NOT_SUPPORTED:
                    mLog.v("onProductDataResponse: failed, should retry request");
                    break;
            }

            if (mListener != null) {
                mListener.onQuerySkuFinished(productMap, unavailableSkus);
            }
        }

        /**
         * Called with the result of a {@link PurchasingService#getUserData()} call.
         * On success the user data is stored and the product data for the requested
         * SKU's is queried; on failure the listener is informed without product data.
         */
        @Override
        public void onUserDataResponse(final UserDataResponse response) {
            // Stopping the watchdog first means a response that arrives within the one-second
            // window suppresses the timeout callback.
            if (getUserDataWatchDog != null) {
                getUserDataWatchDog.stop();
            }

            mLog.v("onUserDataResponse: requestId (" + response.getRequestId()
                    + ") userIdRequestStatus: "
                    + response.getRequestStatus() + ")");

            final UserDataResponse.RequestStatus status = response.getRequestStatus();

            switch (status) {
                case SUCCESSFUL:
                    mLog.v("onUserDataResponse: get user id (" + response.getUserData().getUserId()
                            + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                    setAmazonUserId(response.getUserData().getUserId(),
                                    response.getUserData().getMarketplace());

                    mLog.v("onUserDataResponse() : Requested Product skusToQuery:" + skusToQuery);
                    // fetch product data from the Amazon store
                    Set<String> querySet = new HashSet<String>();
                    // skusToQuery is set by querySkuDetails before it requests user data; only the
                    // SKU strings are sent, and the HashSet drops duplicates.
                    for (SkuGeneric sku : skusToQuery) {
                        querySet.add(sku.getSku());
                    }

                    PurchasingService.getProductData(querySet);

                    break;
                case FAILED:
                case NOT_SUPPORTED:
                    mLog.v("onUserDataResponse failed, status code is " + status);
                    // Clears the stored user so that the next success builds fresh data.
                    setAmazonUserId(null, null);
                    mListener.onQuerySkuFinished(null, null);
                    break;
            }
        }


    };

    /**
     * The last list passed to querySkuDetails, read when the user-data response arrives.
     */
    private List<SkuGeneric> skusToQuery = null;

    /**
     * Clears the collected receipts and requests the full history with reset true, so
     * onPurchaseUpdatesResponse rebuilds the list from the first page.
     */
    public void queryPurchased() {
        // force a refresh.
        if (mUserIapData != null) mUserIapData.mReceipts.clear();
        PurchasingService.getPurchaseUpdates(true);
    }

    public void requestPurchase(String skuId) {
        PurchasingService.purchase(skuId);
    }


    /**
     * Needs a receipt delivered by a purchase or purchase-updates response; only its receipt id is
     * sent to the store.
     */
    public void fulfillPurchased(Receipt receipt) {
        // Note: confirm the purchase to the store, finishing the purchase immediately.
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
    }

    /**
     * Starts the SKU query chain. The watchdog runs only outside production mode, so in production
     * the listener hears nothing until the store answers.
     */
    public void querySkuDetails(final List<SkuGeneric> skus) {
        skusToQuery = skus;

        if (!"PRODUCTION".equals(com.amazon.device.drm.LicensingService.getAppstoreSDKMode())) {
            getUserDataWatchDog.start();
        }

        mLog.v("querySkuDetails(): call getUserData");
        PurchasingService.getUserData();
    }
}

/*
 * Abstract front end for store purchases. create picks the Amazon or Google subclass from the
 * configured app store and returns null for any other store. start turns a SKU collection into a
 * list for the subclass's startInternal, and reports an empty collection through listener.onError
 * with reconnecting false and a message from the app resources. Subclasses report progress through
 * InAppHandlerListener and can use two helpers: one reduces a price string to digits and dots, the
 * other picks a currency code for a price string.
 */
package com.cisco.infinitevideo.commonlib.inapp;

import android.app.Activity;
import android.util.Log;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.internal.AppConsts;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InAppHandler {

    private final static String TAG = "InAppHandler";
    protected final InAppHandlerListener listener;
    /**
     * Also supplies the resources for the error text in both start overloads.
     */
    protected Activity activity;
    public boolean autoFullfillPurchases;

    public static interface InAppHandlerListener {
        public interface PurchasableSku {

            String getCurrency();

            String getPrice();

            String getTitle();

            String getDescription();

            String getSKU();

            void purchaseSku();
        }

        void onInitialized();

        void onError(boolean reconnecting, String reason);

        void onSkuSelectionRequired(List<PurchasableSku> skus); /* alternative method */

        void onSkuReadyForPurchase(PurchasableSku sku);

        void onPurchased();
    }

    protected InAppHandler(InAppHandlerListener listener, Activity activity, boolean autoFullfillPurchases) {
        this.listener = listener;
        this.autoFullfillPurchases = autoFullfillPurchases;
        this.activity = activity;
    }

    public static InAppHandler create(InAppHandlerListener listener, Activity activity, boolean autoCompletePurchased) {

        if (AppConsts.getAppStore() == AppConsts.ENUM_APP_STORE.AMAZON)
            return new AmazonInAppHandler(listener, activity, autoCompletePurchased);
        else if (AppConsts.getAppStore() == AppConsts.ENUM_APP_STORE.GOOGLE)
            return new GoogleInAppHandler(listener, activity, autoCompletePurchased);
        else return null;

    }

    /**
     * Items are read by index and each is cast to SkuGeneric, so a ContentSet holding another item
     * type throws ClassCastException here.
     */
    public void start(ContentSet skus) {
        if (skus.count() == 0) {
            Log.e(TAG, "No Skus available for this content");
            listener.onError(false, activity.getResources().getString(R.string.inapp_product_no_skus));
            return;
        } else {
            List<SkuGeneric> skuList = new ArrayList<SkuGeneric>();

            for (int i = 0; i < skus.count(); i++) {
                SkuGeneric sku = (SkuGeneric) skus.item(i);
                skuList.add(sku);
            }

            startInternal(skuList);
        }


    }

    /**
     * Unlike the ContentSet overload, this passes the caller's own list straight to startInternal.
     */
    public void start(ArrayList<SkuGeneric> skuList) {

        if (skuList.isEmpty()) {
            Log.e(TAG, "No Skus available for this content");
            listener.onError(false, activity.getResources().getString(R.string.inapp_product_no_skus));
            return;
        } else {
            startInternal(skuList);
        }

    }

    public void onResume() {

    }

    public void onDestroy() {

    }


    protected abstract void startInternal(List<SkuGeneric> skus);

    /**
     * Keeps only digits and dots, dropping symbols, letters, spaces and commas. Example:
     * "US$1,299.99" becomes "1299.99", while a decimal comma as in "4,99 €" gives "499".
     */
    protected String parseSkuPrice(String value) {

        Log.d(TAG, "price: " + value);
        String parsedValue = value.replaceAll("[^\\d.]", "");
        Log.d(TAG, "parsed price = " + parsedValue);

        return parsedValue;
    }

    /**
     * Any value containing "$" returns on the first loop pass. It first tries the default locale's
     * string as JSON whose first key names a locale, and otherwise uses the default locale's
     * currency code. Other values get the code of the first currency, in iteration order, whose
     * symbol's last character appears in value, or an empty string if none matches.
     */
    protected String getCurrencyByLocale(String value) {

        String currency_code;
        Locale locale = Locale.getDefault();

        for (Currency curr : Currency.getAvailableCurrencies()) {
            // Only the last character is compared, so a multi-character symbol such as "CHF"
            // matches any value containing "F".
            String symbol = curr.getSymbol().substring(curr.getSymbol().length() - 1);
            if (value.contains("$")) {
                try {
                    JSONObject jsonObj = new JSONObject(locale.toString());
                    Iterator<String> localeCode = jsonObj.keys();

                    String json_localeCode = localeCode.next();
                    for (Locale loc : Locale.getAvailableLocales()) {
                        if (json_localeCode.equals(loc.toString())) {
                            Currency json_locale_curr = Currency.getInstance(loc);
                            currency_code = json_locale_curr.toString();
                            return currency_code;
                        }

                    }

                } catch (JSONException ex) {
                    Log.e(TAG, "locale is not of json format");
                }

                // Reached when the JSON parse fails or when no available locale matches the first
                // key.
                Currency currency = Currency.getInstance(locale);
                currency_code = currency.getCurrencyCode();

                return currency_code;
            } else if (value.contains(symbol)) {
                Log.d(TAG, "found currency symbol, country code = " + curr.getCurrencyCode());

                currency_code = curr.getCurrencyCode();

                return currency_code;

            }
        }
        currency_code = "";
        return currency_code;
    }

}

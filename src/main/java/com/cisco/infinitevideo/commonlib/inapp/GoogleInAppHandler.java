/*
 * Drives Google Play in-app billing through InAppGoogle and reports progress to the
 * InAppHandlerListener. Construction starts the billing service; if that fails, the handler works
 * in a local mode that lists SKUs without store details and refuses to buy. SKU requests made
 * before the service connects are queued and replayed in onServiceConnected. Once connected, a SKU
 * query stores details in mGoogleSkus and then a purchases query either fulfills an owned SKU or
 * offers SKUs. A purchase arriving through onPurchaseFinished is posted to Channel, and
 * onPurchased follows server success.
 */
package com.cisco.infinitevideo.commonlib.inapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.facebook.FacebookEventLogger;
import com.cisco.infinitevideo.commonlib.inapp.InAppGoogle.IabResult;
import com.cisco.infinitevideo.commonlib.inapp.InAppGoogle.Purchase;
import com.cisco.infinitevideo.commonlib.inapp.InAppGoogle.SkuDetails;
import com.cisco.infinitevideo.commonlib.inapp.InAppHandler.InAppHandlerListener.PurchasableSku;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleInAppHandler extends InAppHandler implements InAppGoogle.OnInAppResultListener {

	/**
	 * Passed with each purchase request; the activity result carrying it is what
	 * onPurchaseFinished handles.
	 */
	public static final int GOOGLE_INAPP_REQUEST_CODE = 7001;

	private static final String TAG = GoogleInAppHandler.class.getName();

	/**
	 * Upper bound on SKUs sent in one details query.
	 */
	private static final int MAX_SKU_COUNT = 20;
	
	private List<SkuDetails> mGoogleSkus;
	private final InAppGoogle mGoogle;

	
	/**
	 * True when InAppGoogle.onCreate returned false; SKUs are then offered locally and purchasing
	 * them reports an error.
	 */
	private boolean isLocalApp = false;
	/**
	 * SKU lists requested before the service connected; equal lists requested twice are kept once
	 * because this is a set.
	 */
	private Set<List<SkuGeneric>> queuedSkuRequests = new HashSet<>();
	
	public GoogleInAppHandler(InAppHandlerListener listener, Activity activity, boolean autoFullfillPurchases) 
	{
		super(listener,activity, autoFullfillPurchases);
		mGoogle = new InAppGoogle();
		isLocalApp = !mGoogle.onCreate(activity, this);
		if(isLocalApp && listener != null)
		{
			// onInitialized is posted rather than called, so the listener hears of it after the
			// constructor has returned.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					listener.onInitialized();
				}
			});
		}
	}
	

	public void onDestroy()
	{
		mGoogle.onDestroy();
	}
	
	
	@Override
	public void startInternal(List<SkuGeneric> skus) 
	{
		if(mGoogle.isServiceConnected())
		{
			// For example, 25 SKUs become the first 20 and the remaining 5 are never queried.
			if(skus.size() > MAX_SKU_COUNT)
			{
				Log.e(TAG, "Exceeded max sku count of "+ MAX_SKU_COUNT +" some skus will be dropped");
				skus = skus.subList(0, MAX_SKU_COUNT);
			}
			
			mGoogle.querySkuDetails(true, skus);
		}
		else
		{
			if(isLocalApp)
			{
				List<PurchasableSku> retVal = new ArrayList<PurchasableSku>();
				for(SkuGeneric sku : skus)
				{
					// Each local entry is built as a subscription type with no inventory, so its
					// purchaseSku reports an error instead of buying.
					SkuDetails d = new SkuDetails("subs", sku);
					retVal.add(createPurchasableSku(d,null));
				}
				listener.onSkuSelectionRequired(retVal);
			}
			else
			{
				queuedSkuRequests.add(skus);
			}
		}
	}

	@Override
	public void onServiceConnected(IabResult result) 
	{
		if(listener != null)
		{
			if(result == null)
			{
				listener.onInitialized();
				// Replays queued requests now that the service is connected, so each goes through
				// the connected branch of startInternal.
				if(!queuedSkuRequests.isEmpty())
				{
					for(List<SkuGeneric> skus : queuedSkuRequests)
					{
						startInternal(skus);
					}
					queuedSkuRequests.clear();
				}
			}
			else
			{
				// On a connection error the queued requests are discarded and a single error is
				// reported.
				queuedSkuRequests.clear();
				listener.onError(false,result.getMessage());
			}
		}
	}

	
	@SuppressLint("InflateParams")
	@Override
	public void onQueryPurchasedFinished(IabResult result,List<Purchase> inventory) {

		if(result != null)
		{
			listener.onError(false,result.getMessage());
		}
		else
		{
			// With auto-fulfillment on, the first stored SKU with a matching purchase is posted
			// and no SKU is offered.
			if(autoFullfillPurchases)
			{
				for(SkuDetails sku : mGoogleSkus)
				{
					Purchase p = hasPurchasedAlready(inventory, sku);
					if(p != null)
					{
						//already bought...
						Log.d(TAG, "onQueryPurchasedFinished() : Found an already purchases subscription.  attempting to fulfill");
						postInApp(p);
						return;
					}
				}
			}
			// One SKU is offered directly and several as a selection list; an empty list only
			// logs.
			if(mGoogleSkus.size() == 1)
			{
				SkuDetails sku = mGoogleSkus.get(0);
				listener.onSkuReadyForPurchase(createPurchasableSku(sku, inventory));
			}
			else if(!mGoogleSkus.isEmpty())
			{
				List<PurchasableSku> skus = createSkuListItems(inventory);
				listener.onSkuSelectionRequired(skus);
			}
			else
			{
				Log.e(TAG, "No Skus available.  Should not have happned!");
			}
		}
		
	}

	@Override
	public void onQuerySkuFinished(IabResult result, List<SkuDetails> details) {
		if(result != null)
		{
			Log.e(TAG, "onQuerySkuFinished() error " + result.getMessage());
			listener.onError(false,result.getMessage());
		}
		else
		{
			// Details are stored before being checked, so a null or empty result also replaces any
			// earlier list.
			mGoogleSkus = details;
			if(mGoogleSkus == null || mGoogleSkus.size() == 0 ){
							Log.e(TAG, "onQuerySkuFinished() error No Valid Skus available");
							listener.onError(false,activity.getResources().getString(R.string.inapp_product_not_found));
			}
			else
			{
				Log.d(TAG, "onQuerySkuFinished() " + mGoogleSkus.size() + "Skus are available].  Checking to see if any have been purchased");
				// The purchases query follows the SKU query because its result handler reads
				// mGoogleSkus.
				mGoogle.queryPurchased(true);
			}
		}
	}
	

	public void onQueryPurchases(boolean async)
	{
		mGoogle.queryPurchased(async);
	}
	
	/**
	 * Handles the activity result of a purchase; returns true only when InAppGoogle yields a
	 * purchase, which is then posted for fulfillment.
	 */
	public boolean onPurchaseFinished(int requestCode,int resultCode, Intent data) {
		Purchase purchase = mGoogle.onActivityResult(requestCode,resultCode,data);
		boolean rc = false;
		if(purchase != null)
		{
			Log.d(TAG, "onPurchaseFinished() purchase was a success.  Starting fulfilment process");
			postInApp(purchase);
			rc = true;
		}
		else
		{
			// Result codes -1005 and 0 are passed to onError as user cancellation; any other code
			// is passed as a plain error.
			boolean userCancelled = resultCode == -1005 || resultCode == 0;
			listener.onError(userCancelled, mGoogle.getError().getMessage());
			Log.e(TAG, "onPurchaseFinished() error : " + mGoogle.getError().getMessage());
		}
		return rc;
	}
	
	/**
	 * Returns the first purchase whose SKU matches ignoring case, or null when none does.
	 */
	private Purchase hasPurchasedAlready(List<Purchase> inventory, SkuDetails sku) {

		Purchase retVal = null;
		for (Purchase purchase : inventory) {
			if (purchase.getSku().equalsIgnoreCase(sku.getSku())) {
				retVal = purchase;
				break;
			}

		}
		return retVal;
	}


	private void postInApp(final Purchase purchase) 
	{		
		Log.d(TAG, "postInApp() :" + purchase);
		String title ="";
		String price = "";
		String currency = "";
		// Title, price and currency come from the matching stored detail; with no match they are
		// posted as empty strings.
		for(SkuDetails skuDetail : mGoogleSkus)
		{
			if(purchase.getSku().equalsIgnoreCase(skuDetail.getSku()))
			{
				title = skuDetail.getTitle();
				price = skuDetail.getPrice();
				currency = skuDetail.getCurrencyCode();
				break;
			}
		}
		
		Channel.getInstance().postInAppPurchasedGoogle(activity,
				purchase.getPurchaseTime(), 
				purchase.getSku(), 
				purchase.getPurchaseState(),
				purchase.getOrderId(),
				purchase.getSignature(), 
				purchase.getToken(),
				title,
				price,
				currency, 
				new Channel.OnRemoteResultListener() {

			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				if(listener != null)
				{
					// Server success ends the flow with onPurchased; any other outcome, including
					// a fatal exception, reports the fulfillment error.
					if(OmsObj.isApiSuccess(obj))
					{
						Log.d(TAG,"postInApp() : Success!");
						listener.onPurchased();
					}
					else
					{
						//TODO - can we retry?
						Log.e(TAG,"postInApp() : Fullfilment failed! : "+ fatal);
						listener.onError(false,activity.getResources().getString(R.string.inapp_fulfill_failed));
					}
				}
			}

			
		});
	}

	private List<PurchasableSku> createSkuListItems(final List<Purchase> inventory) {

		List<PurchasableSku> retVal = new ArrayList<PurchasableSku>();

		for (final SkuDetails detail : mGoogleSkus) {
			final PurchasableSku sku = createPurchasableSku(detail, inventory);
			retVal.add(sku);
		}
		return retVal;
	}

	private PurchasableSku createPurchasableSku(final SkuDetails detail, final List<Purchase> inventory) {

		final PurchasableSku sku = new PurchasableSku() {

			@Override
			public String getTitle() {
				return detail.getTitle();
			}

			@Override
			public String getDescription() {
				return detail.getDescription();
			}

			@Override
			public String getSKU() {
				return detail.getSku();
			}

			@Override
			public String getPrice() {
				return detail.getPrice();
			}

			@Override
			public String getCurrency() {
				return detail.getCurrency();
			}

			@Override
			public void purchaseSku() {
				// A null inventory marks a SKU built in local mode, where nothing can be bought.
				if(inventory == null)
				{
					listener.onError(false,"Cannot purchase in local sandbox");
				}
				else
				{
					IabResult rc = null;
					Purchase purchase = hasPurchasedAlready(inventory, detail);
					if (purchase != null)
					{
						Log.d(TAG,"purchaseSku() user has already purchased.  Attempting to fulfill the purchase.");
						postInApp(purchase);
					} 
					else
					{
						Log.d(TAG, "purchaseSku() Attempting to purchase SKU: " + getSKU());
						// The fourth argument is the title's hashCode as a decimal string; a
						// non-null result means the request could not start and is reported.
						rc = mGoogle.requestPurchase(activity, detail.getSku(), detail.getType(), String.valueOf((detail.getTitle().hashCode())),GOOGLE_INAPP_REQUEST_CODE);
						if(rc != null)
						{
							listener.onError(false,rc.getMessage());
						}
					}
					
					//send a facebook event - price is sent to fb as if it was completed.
					if (FacebookEventLogger.IS_FB_INSTANCE_ENABLED && (rc == null)) 
					{
						try
						{
							String currencyCode = "USD";
							Log.d(TAG, "sending fb purchase event: price = "+parseSkuPrice(detail.getPrice())+" currency = "+currencyCode);
							FacebookEventLogger.getInstance().facebookPurchaseEvent(Double.valueOf(parseSkuPrice(detail.getPrice())), currencyCode );
						}
						catch(Exception ex)
						{
							Log.e(TAG, "failed to send FB event to server: " + ex);
						}
					}
				}
			}

			public String toString() {
				return getSKU();
			}
		};

		return sku;
	}
}

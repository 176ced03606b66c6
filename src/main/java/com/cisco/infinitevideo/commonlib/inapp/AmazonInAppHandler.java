/*
 * Drives Amazon in-app purchasing for a list of SKUs and reports each step to the
 * InAppHandlerListener. startInternal queries SKU details. onQuerySkuFinished stores the products
 * in mAmazonSkus and then queries the user's receipts. onQueryPurchasedFinished then fulfills an
 * earlier purchase or offers one SKU or a list for purchase. A purchase is posted to Channel with
 * the matching product's title and price, and only after the server accepts it is the receipt
 * fulfilled with Amazon and onPurchased called. Later steps read mAmazonSkus, so the SKU query has
 * to succeed first.
 */
package com.cisco.infinitevideo.commonlib.inapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.facebook.FacebookEventLogger;
import com.cisco.infinitevideo.commonlib.inapp.InAppAmazon.UserIapData;
import com.cisco.infinitevideo.commonlib.inapp.InAppHandler.InAppHandlerListener.PurchasableSku;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AmazonInAppHandler extends InAppHandler implements InAppAmazon.OnInAppResultListener{

	private static final String TAG = AmazonInAppHandler.class.getName();

	/**
	 * Products from the last successful SKU query; null until onQuerySkuFinished succeeds, then
	 * read by the purchase, lookup and list-building steps.
	 */
	private List<Product> mAmazonSkus;
	
	public AmazonInAppHandler(InAppHandlerListener listener, Activity activity, boolean autoFullfillPurchases) {
		super(listener,activity, autoFullfillPurchases);
		// Creates the shared InAppAmazon instance with this handler as its result listener.
		InAppAmazon.initInstance(activity, this);
	}

	/**
	 * Points the shared InAppAmazon instance's results back at this handler; does nothing if the
	 * instance does not exist.
	 */
	public void onResume()
	{
		if(InAppAmazon.getInstance() != null)
		{
			InAppAmazon.getInstance().setListener(this);
		}
	}
	

	@Override
	protected void startInternal(List<SkuGeneric> skus) {
		InAppAmazon.getInstance().querySkuDetails(skus);
	}
	
	
	@SuppressLint("InflateParams")
	@Override
	public void onQueryPurchasedFinished(UserIapData inventory) {
		Log.d(TAG, "onQueryPurchasedFinished() : " + inventory);
		// Results that arrive before any SKU query has succeeded are ignored.
		if(mAmazonSkus != null)
		{
			// With auto-fulfillment on, the first product in mAmazonSkus that has a matching
			// receipt is posted, and the flow stops without offering any SKU.
			if(autoFullfillPurchases)
			{
				for(Product sku : mAmazonSkus)
				{
					Receipt r = hasPurchasedAlready(inventory, sku);
					if(r != null)
					{
						//already bought...
						Log.d(TAG, "onQueryPurchasedFinished() : Found an already purchases subscription.  attempting to fulfill");
						postInApp(inventory.getAmazonUserId(),r);
						return;
					}
				}
			}
			// A single product goes straight to purchase; two or more, for example three, are
			// offered as a selection list.
			if(mAmazonSkus.size() == 1)
			{
				Product sku = mAmazonSkus.get(0);
				listener.onSkuReadyForPurchase(createPurchaseableSku(sku, inventory));
			}
			else
			{
				List<PurchasableSku> skus = createSkuListItems(inventory);
				listener.onSkuSelectionRequired(skus);
			}
		}
	}

	@Override
	public void onPurchaseFinished(String amazonUserId, String requestId,Receipt receipt) {

		// A null receipt means no purchase completed, so the failure message is reported with the
		// first flag set to true.
		if(receipt == null)
		{
			listener.onError(true, activity.getResources().getString(R.string.inapp_purchase_failed));
			
		}
		else
		{
			postInApp(amazonUserId, receipt);
			
			// The event is sent for each product whose SKU equals the receipt's SKU. It uses that
			// product's price parsed by parseSkuPrice and a fixed USD currency, and a parse
			// failure is only logged.
			if (FacebookEventLogger.IS_FB_INSTANCE_ENABLED) 
			{
				//get Sku display price
				for (int i = 0; i < mAmazonSkus.size(); i++) 
				{
		        	if (receipt.getSku().equals(mAmazonSkus.get(i).getSku()))
		        	{
		        		try
		        		{
		        			FacebookEventLogger.getInstance().facebookPurchaseEvent(Double.valueOf(parseSkuPrice(mAmazonSkus.get(i).getPrice())), "USD" );
		        		}
		        		catch(Exception ex)
		        		{
		        			Log.e(TAG, "failed to send fb event: " + ex);
		        		}
		        	}
				}
			}
		}
		
	}

	@Override
	public void onQuerySkuFinished(Map<String, Product> products,Set<String> unavailableSkus) {
		if(products == null)
		{
			listener.onError(false, activity.getResources().getString(R.string.inapp_product_not_found));
		}
		else
		{
			// Only the map values are kept, in the map's iteration order.
			Iterator<Entry<String, Product>> i = products.entrySet().iterator();
			mAmazonSkus = new ArrayList<>();
			while(i.hasNext())
			{
				//collect the products from the map
				Entry<String,Product> item = i.next();
				mAmazonSkus.add(item.getValue());
			}
			if(mAmazonSkus.size() == 0)
			{
				listener.onError(false, activity.getResources().getString(R.string.inapp_product_not_found));
			}
			else
			{
				//we need to queryPurchase before we start the buy process
				InAppAmazon.getInstance().queryPurchased();
			}
		}
	}

	@Override
	public void onServiceConnected() {
		
		if(listener != null)
		{
			listener.onInitialized();
		}
		
	}

	
	/**
	 * Returns the first receipt whose SKU equals the product's SKU ignoring case, or null when
	 * none matches.
	 */
	private Receipt hasPurchasedAlready(UserIapData inventory, Product sku)
	{
		for(Receipt r : inventory.getReceipts())
		{
			if(r.getSku().equalsIgnoreCase(sku.getSku()))
			{
				return r;
			}
		}
		return null;
	}
	
	private void postInApp(String amazonUserId, final Receipt receipt)
	{
		// Title and price stay empty strings when no stored product matches the receipt's SKU, and
		// are posted that way.
		String title = "";
		String price = "";
		
		for(Product p : mAmazonSkus)
		{
			if(receipt.getSku().equalsIgnoreCase(p.getSku()))
			{
				title = p.getTitle();
				price = p.getPrice();
				break;
			}
		}
		
		// Posts the purchase to the server with a fixed USD currency; an empty string fills the
		// argument between the receipt id and the user id.
		Channel.getInstance().postInAppPurchasedAmazon(activity,
				receipt.getProductType() == ProductType.SUBSCRIPTION, 
				receipt.getPurchaseDate().getTime(),
				receipt.getSku(), 
				receipt.getReceiptId(), 
				"", 
				amazonUserId, 
				title, 
				price, 
				"USD",
				new Channel.OnRemoteResultListener(){
					public void onResult(OmsObj obj,Exception fatal)
					{
						if(listener != null)
						{
							// The receipt is fulfilled with Amazon only after the server reports
							// success; on failure it stays unfulfilled and the fulfillment error
							// is reported.
							if(OmsObj.isApiSuccess(obj))
							{
								InAppAmazon.getInstance().fulfillPurchased(receipt);
								listener.onPurchased();
							}
							else
							{
								//TODO - can we retry?
								listener.onError(false,activity.getResources().getString(R.string.inapp_fulfill_failed));
							}
						}
					}
		});
	}
	
	private List<PurchasableSku> createSkuListItems(
			final UserIapData inventory) {

		List<PurchasableSku> retVal = new ArrayList<PurchasableSku>();

		for (final Product product : mAmazonSkus) {
			final PurchasableSku sku = createPurchaseableSku(product, inventory);
			retVal.add(sku);
		}
		return retVal;
	}
	
	private PurchasableSku createPurchaseableSku(final Product product,
			final UserIapData inventory) {

		final PurchasableSku sku = new PurchasableSku() {

			@Override
			public String getTitle() {
				return product.getTitle();
			}

			@Override
			public String getDescription() {

				return product.getDescription();
			}

			@Override
			public String getPrice() {
				String rc = product.getPrice();
				// A missing price or the literal text "null" is shown as an empty string.
				if(rc == null || "null".equals(rc))
				{
					rc = "";
				}
				return rc;
			}

			@Override
			public String getCurrency() {
				// No currency is supplied for Amazon products, so callers get null.
				return null;
			}

			@Override
			public String getSKU() {
				return product.getSku();
			}

			@Override
			public void purchaseSku() {

				Log.d(TAG, "purchaseSku():" + getSKU());
				// Checks the inventory captured when this SKU was built: a matching receipt is
				// posted for fulfillment instead of starting a new purchase.
				Receipt purchases = hasPurchasedAlready(inventory, product);
				if (purchases == null) {
					Log.d(TAG, "SKU:" + getSKU() + "requesting purchase now");
					InAppAmazon.getInstance().requestPurchase(product.getSku());
				} else {
					Log.d(TAG, "SKU:" + getSKU()
							+ " is already purchased, Attempting to fullfill now");
					postInApp(inventory.getAmazonUserId(), purchases);

				}

			}

			public String toString() {
				return getSKU();
			}
		};

		return sku;
	}

}

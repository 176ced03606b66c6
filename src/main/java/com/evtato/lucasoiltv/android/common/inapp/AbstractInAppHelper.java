/*
 * Runs in-app purchases through a platform billing handler (Google or Amazon) for a clip or a
 * chosen SKU, and restores earlier purchases. A caller first invokes one of the load overloads,
 * which store the activity, clip and SKU in shared fields and create the handler; startFlow and
 * startRestoreFlow need that handler, so they must come after load. The handler reports back
 * through the listener callbacks. onSkuReadyForPurchase posts the purchase, onPurchased loads the
 * stream and plays it or opens the category screen, and onError shows a message before
 * onInAppAborted.
 */
package com.evtato.lucasoiltv.android.common.inapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.inapp.AmazonInAppHandler;
import com.cisco.infinitevideo.commonlib.inapp.GoogleInAppHandler;
import com.cisco.infinitevideo.commonlib.inapp.InAppHandler;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.evtato.lucasoiltv.android.AbstractInfiniteVideoActivity;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Centralized wrapper around the framework inapp component 
 *
 */
public abstract class AbstractInAppHelper implements InAppHandler.InAppHandlerListener {
    private static final String TAG = AbstractInAppHelper.class.getName();

    InAppHandler handler;
    protected MovieClip clip;
    protected SkuGeneric sku;
    protected AbstractInfiniteVideoActivity activity;
    
    protected boolean skuRestoreFlag = false;
    
	public abstract void onInitialized();

	/**
	 * Only the Google handler consumes activity results, so for any other handler, or before load,
	 * this returns false and the caller must handle the result itself.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    	boolean result = false;
    	if (handler instanceof GoogleInAppHandler) {
    		Log.d(TAG, "onActivityResult(): requestCode = " + requestCode + " resultCode = " + resultCode);
    		result = ((GoogleInAppHandler)handler).onPurchaseFinished(requestCode, resultCode, data);
    	}
    	return result;
	}
	
	@Override
	public void onError(boolean canceled, String userMessage) {
	    Log.d(TAG, "onError() msg = " + userMessage);
	    // Progress is dismissed first because startRestoreFlow may have shown it. A cancellation
	    // aborts at once with no dialog; other errors abort only after the user clicks the error
	    // dialog.
	    activity.dismissProgress();
		if (!canceled) {
	        ErrorUtils.displayError(activity, null,  userMessage,  new DialogInterface.OnClickListener() {
	            boolean clicked = false;
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                clicked = true;
	                onInAppAborted();
	            }
	        });
		} else {
			onInAppAborted();
		}
	}

	@Override
	public void onPurchased() {
	    Log.d(TAG, "onPurchased() sku = " + sku + " clip = " + clip);
	    // With a clip, its stream URL must load before playback can start. Without one, as after a
	    // restore load that sets no clip, the user is sent to the category screen.
	    if (clip != null) {
            clip.loadStreamUrl(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj result, Exception exception) {
                    if (OmsObj.isApiSuccess(result)) {
                        Log.d(TAG, "onPurchased() : Stream URL loaded, starting playback");
                        App.startVideo(activity, clip, true, false);            
                    } else {
                        Log.d(TAG, "onPurchased() : Stream URL load failed");
                        onError(false, exception.getMessage());
                    }
                }
            });
	    } else {
	        App.startCategoryActivity(activity);
	    }
	}
	
	abstract protected void onInAppAborted();
	
	@Override
	public abstract void onSkuSelectionRequired(List<PurchasableSku> skus);

	@Override
	public void onSkuReadyForPurchase(final PurchasableSku sku) {
		if (sku != null) {
			// Posting runs purchaseSku on a later pass of the calling thread's looper, after this
			// callback has returned; new Handler() needs a Looper on that thread.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					sku.purchaseSku();				
				}
			});
		}
	}

    public void load(MovieClip clip, SkuGeneric selectedSku, AbstractInfiniteVideoActivity activity) {
        Log.d(TAG, "load() clip = " + clip + " sku = " + selectedSku);
        this.activity = activity;
        this.clip = clip;
        this.sku = selectedSku;
        // Clears the flag so a helper reused after a restore load acts as a normal purchase flow
        // again.
        this.skuRestoreFlag = false;
        handler = InAppHandler.create(this, activity, true);
    }
    
    // Restore flow load routine
    public void load(AbstractInfiniteVideoActivity activity) {
        this.skuRestoreFlag = true;
        this.activity = activity;
        handler = InAppHandler.create(this, activity, true);
        // Set before the purchase query so the setting already applies to whatever the query
        // returns.
        handler.autoFullfillPurchases = true;
     // Instruct billing system to query for any existing purchases
        if (handler instanceof GoogleInAppHandler) {
            ((GoogleInAppHandler)handler).onQueryPurchases(true);
        } else if (handler instanceof AmazonInAppHandler) {
            PurchasingService.getUserData();
        }
    }
	protected void startRestoreFlow() {
        // Initiate restore purchase flow
        handler.autoFullfillPurchases = true;
        ArrayList<SkuGeneric> skus = Channel.getInstance().getApplicationSkus(true, true, false);

        // An empty list goes through onError, which dismisses progress and aborts the flow after
        // the dialog is clicked.
        if (skus.isEmpty()) {
            onError(false, activity.getResources().getString(R.string.inapp_product_no_active_skus));
            Log.e(TAG, "No Skus available for this content");
        } else {
           activity.showProgress(null, null);
            handler.start(skus);
        }
	}
	
    protected void startFlow() {
        // With no selected SKU, every SKU of the clip is offered, so clip must be non-null here;
        // otherwise only the selected SKU's content set is offered.
        if (sku == null) {
            handler.start(clip.getSkus(true));
        } else {
            handler.start(sku.toContentSet());
        }
    }
    
    public final MovieClip getClip() {
    	return clip;
    }    
}

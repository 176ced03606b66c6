/*
 * Adapts the shared in-app purchase flow to the TV roadblock screen. Once the purchase layer
 * initializes, skuRestoreFlag decides between a normal purchase and a restore. Starting the flow
 * fades the roadblock frame out, and aborting fades it back in after a short delay. After a
 * purchase, entitlements are fetched again; then a roadblock activity either restarts into content
 * (restore) or handles the success itself, while any other activity restores the frame and runs
 * the base completion. Each UI step first checks that the activity exists and is not destroyed.
 */
package com.evtato.lucasoiltv.android.tv.inapp;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.View;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.inapp.InAppHandler;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.inapp.AbstractInAppHelper;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.TVRoadBlockActivity;
import com.evtato.lucasoiltv.android.tv.roadblock.TVRoadblockFragment;

import java.util.List;

public class TVInAppHelper extends AbstractInAppHelper {

    private static final String TAG = TVInAppHelper.class.getName();

    @Override
    public void onInitialized() {
        Log.d(TAG, "onInitialized() starting in-app flow");
        // skuRestoreFlag is inherited from the base helper: false starts a fresh purchase, true
        // starts a restore.
        if(!skuRestoreFlag) {
            startFlow();
        } else {
            startRestoreFlow();
        }
    }

    @Override
    protected void startFlow() {
        super.startFlow();
        // Fades the roadblock frame to alpha 0 while the flow runs; continueAfterPurchase and
        // onInAppAborted fade it back to 1.
        if (activity != null && !activity.isActivityDestroyed()) {
            View v = activity.findViewById(R.id.roadblock_frame);
            if(v != null)
                v.animate().alpha(0);
        }
    }

    @Override
    public void onPurchased() {
        // The entitlement fetch is asynchronous, so navigation happens in the callback. Neither
        // omsObj nor e is inspected, so the same path runs whether or not the fetch failed.
        Channel.getInstance().getEntitlements(new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj omsObj, Exception e) {
                if(activity != null && !activity.isActivityDestroyed()) {
                    if(activity instanceof TVRoadBlockActivity) {
                        activity.dismissProgress();
                        if(skuRestoreFlag) {
                            Intent i = new Intent(activity, TVContentActivity.class);
                            // NEW_TASK with CLEAR_TASK makes the content activity the root of a
                            // fresh task, so the roadblock cannot be reached with Back; finish()
                            // also closes the current activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(i);
                            activity.finish();
                        } else
                            ((TVRoadBlockActivity) activity).handlePurchaseSuccess();
                    } else
                        continueAfterPurchase();
                }
            }
        });
    }

    /**
     * An empty list makes this a no-op, so no purchase is started from here.
     */
    @Override
    public void onSkuSelectionRequired(List<InAppHandler.InAppHandlerListener.PurchasableSku> skuList) {
        //TV purchases the first available SKU
        if(!skuList.isEmpty())
            onSkuReadyForPurchase(skuList.get(0));
    }

    /**
     * Restores the frame to full opacity before handing off to the base onPurchased.
     */
    public void continueAfterPurchase() {
        if (activity != null && !activity.isActivityDestroyed()) {
            View v = activity.findViewById(R.id.roadblock_frame);
            if(v != null)
                v.animate().alpha(1);
        }
        super.onPurchased();
    }

    @Override
    protected void onInAppAborted() {
        if(activity != null && !activity.isActivityDestroyed()) {
            View v = activity.findViewById(R.id.roadblock_frame);
            if (v != null) {
                // Anything other than the roadblock fragment in the frame is popped off the back
                // stack; the fade-in then starts after 200 ms.
                Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.roadblock_frame);
                if (!(f instanceof TVRoadblockFragment))
                    activity.getSupportFragmentManager().popBackStack();
                v.animate().alpha(1).setStartDelay(200).start();
            }
        }
    }
}

package com.evtato.lucasoiltv.android.legacy.subscription;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.inapp.InAppHandler;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.R;

import java.util.List;

/**
 * The subscriptions page of the legacy screens: the application's SKUs, the user's marked as such; picking
 * another buys it through the device's app store.
 */
public class FragmentSubscription extends AbstractLegacyFragment implements InAppHandler.InAppHandlerListener {

    private static final String TAG = FragmentSubscription.class.getName();

    private GridView mGrid;
    private SubscriptionCardAdapter mAdapter;
    private InAppHandler mHandler;
    private SkuGeneric mSku;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.legacy_subscription_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        mAdapter = new SubscriptionCardAdapter(getActivity(), Channel.getInstance().getApplicationSkus(true, true, true));
        mGrid = (GridView) mRoot.findViewById(R.id.legacy_subscription_grid);
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mAdapter.isOwned(position)) {
                    purchase(mAdapter.getItem(position));
                }
            }
        });
        mGrid.requestFocus();
        return mRoot;
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.onDestroy();
        }
        super.onDestroy();
    }

    private void purchase(SkuGeneric sku) {
        Log.d(TAG, "purchase() " + sku);
        mSku = sku;
        if (mHandler != null) {
            mHandler.onDestroy();
        }
        mHandler = InAppHandler.create(this, getActivity(), true);
    }

    @Override
    public void onInitialized() {
        mHandler.start(mSku.toContentSet());
    }

    @Override
    public void onError(boolean canceled, String reason) {
        if (!canceled && getActivity() != null) {
            ErrorUtils.displayError(getActivity(), null, reason, null);
        }
    }

    @Override
    public void onSkuSelectionRequired(List<PurchasableSku> skus) {
        if (!skus.isEmpty()) {
            skus.get(0).purchaseSku();
        }
    }

    @Override
    public void onSkuReadyForPurchase(PurchasableSku sku) {
        sku.purchaseSku();
    }

    @Override
    public void onPurchased() {
        Channel.getInstance().getEntitlements(new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj obj, Exception fatal) {
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}

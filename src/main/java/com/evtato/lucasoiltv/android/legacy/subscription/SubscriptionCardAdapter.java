package com.evtato.lucasoiltv.android.legacy.subscription;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.evtato.lucasoiltv.android.R;

import java.util.Currency;
import java.util.List;

/**
 * Cards of the application SKUs: title, description, and the price, or "subscribed" for a SKU the user owns.
 */
public class SubscriptionCardAdapter extends BaseAdapter {

    private static final String TAG = SubscriptionCardAdapter.class.getName();

    private final Context mContext;
    private final List<SkuGeneric> mSkus;

    public SubscriptionCardAdapter(Context context, List<SkuGeneric> skus) {
        mContext = context;
        mSkus = skus;
    }

    @Override
    public int getCount() {
        return mSkus.size();
    }

    @Override
    public SkuGeneric getItem(int position) {
        return mSkus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isOwned(int position) {
        return Channel.getInstance().hasEntitlement(getItem(position).toContentSet());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.legacy_subscription_card, parent, false);
        }
        SkuGeneric sku = getItem(position);
        ((TextView) convertView.findViewById(R.id.legacy_subscription_card_title)).setText(sku.getTitle());
        ((TextView) convertView.findViewById(R.id.legacy_subscription_card_description)).setText(sku.getDescription());
        ((TextView) convertView.findViewById(R.id.legacy_subscription_card_price))
                .setText(isOwned(position) ? mContext.getString(R.string.legacy_subscription_owned) : getPrice(sku));
        return convertView;
    }

    private String getPrice(SkuGeneric sku) {
        if (sku.getPrice() == null || sku.getPrice().isEmpty()) {
            return mContext.getString(R.string.no_price);
        }
        String currencySymbol = "";
        if (sku.getCurrency() != null) {
            try {
                currencySymbol = Currency.getInstance(sku.getCurrency()).getSymbol();
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "Could not determine currency symbol [" + sku.getCurrency() + "]");
            }
        }
        return currencySymbol + " " + sku.getPrice();
    }
}

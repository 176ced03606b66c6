/*
 * Shows the app's subscription SKUs as a vertical list of cards, each with an image, title,
 * description, price and billing term. The adapter takes its SKU list from Channel once, when the
 * widget is built, and each view holder formats the price and term from the SKU's fields. Focus
 * given to the widget is passed to the list.
 */
package com.evtato.lucasoiltv.android.tv.settings;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.subscription.SubscriptionCardAdapter;
import com.evtato.lucasoiltv.android.tv.TvVerticalGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Currency;

public class TVSettingsSubscriptionsWidget extends FrameLayout {

    private TvVerticalGridView subscriptionList;

    public TVSettingsSubscriptionsWidget(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TVSettingsSubscriptionsWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TVSettingsSubscriptionsWidget(@NonNull Context context, @Nullable AttributeSet attrs,
                                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.tv_settings_subscription_widget, this, true);
        // Focusable so that TVSettingWidget.focusSearch lets RIGHT move into it; the focus
        // listener then passes focus on to the list.
        setFocusable(true);
        subscriptionList = (TvVerticalGridView) findViewById(R.id.tv_settings_subscription_list);
        subscriptionList.setLayoutManager(new LinearLayoutManager(getContext()));
        subscriptionList.setAdapter(new SubscriptionItemAdaptor());

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // The list is made focusable first so that the focus request can succeed.
                    subscriptionList.setFocusable(true);
                    subscriptionList.requestFocus();
                }
            }
        });
    }


    /**
     * The SKU snapshot is taken when the adapter is created and is not refreshed. It uses the same
     * flags TVSettingWidget uses to decide whether the subscriptions entry appears.
     */
    private class SubscriptionItemAdaptor extends RecyclerView.Adapter<SubscriptionItemViewHolder>{

        private final ArrayList<SkuGeneric> skus = Channel.getInstance()
                .getApplicationSkus(false, true, false);

        @Override
        public SubscriptionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item root's own layout attributes are not applied
            // and the layout manager's default params are used.
            View v = View.inflate(getContext(), R.layout.tv_settings_subscription_item, null);
            return new SubscriptionItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SubscriptionItemViewHolder holder, int position) {
            holder.update(skus.get(position));
        }

        @Override
        public int getItemCount() {
            return skus.size();
        }
    }

    private class SubscriptionItemViewHolder extends RecyclerView.ViewHolder{

        private final ImageView image;
        private final TextView title;
        private final TextView description;
        private final TextView price;
        private final TextView frequency;

        public SubscriptionItemViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.tv_setting_subscription_item_image);
            title = (TextView) itemView.findViewById(R.id.tv_settings_subscription_item_title);
            description = (TextView) itemView.findViewById(R.id.tv_settings_subscription_item_description);
            price = (TextView) itemView.findViewById(R.id.tv_settings_subscription_item_price);
            frequency = (TextView) itemView.findViewById(R.id.tv_settings_subscription_item_frequency);
        }

        private void update(SkuGeneric sku){

            // Picasso loads the image asynchronously and shows the placeholder while it loads.
            Picasso.with(getContext())
                    .load(sku.getImage_url())
                    .placeholder(R.drawable.place_holder)
                    .into(image);
            title.setText(sku.getTitle());
            description.setText(sku.getDescription());


            setupPrice(sku);
            setupTerm(sku);
        }


        /**
         * Example: price "4.99" with currency "USD" gives the symbol from Currency.getSymbol for
         * the default locale, a space and the price, such as "$ 4.99" in a US locale. A null or
         * unknown currency code leaves the symbol empty, giving " 4.99". A null or empty price
         * shows the no_price string instead.
         */
        private void setupPrice(SkuGeneric skuGeneric) {
            StringBuilder priceAndCurrency = new StringBuilder();
            if (skuGeneric.getPrice() != null && !"".equals(skuGeneric.getPrice())) {
                String currencySymbol = "";
                if (skuGeneric.getCurrency() != null) {
                    try {
                        Currency currency = Currency.getInstance(skuGeneric.getCurrency());
                        currencySymbol = currency.getSymbol();
                    } catch (IllegalArgumentException ex) {
                        Log.e(SubscriptionCardAdapter.class.getName(), "Could not determine currency symbol [" + skuGeneric.getCurrency() + "]");
                    }
                }
                priceAndCurrency.append(currencySymbol).append(" ").append(skuGeneric.getPrice());
            } else {
                priceAndCurrency.append(getContext().getString(R.string.no_price));
            }
            price.setText(priceAndCurrency.toString());
        }


        /**
         * Compares duration type and duration as strings. Example: type "4" with duration "6"
         * gives "Billed Every 6 Months", while durations "1" and "12" get monthly and yearly
         * wording. Any other type, including null, leaves the term text empty.
         */
        private void setupTerm(SkuGeneric skuGeneric) {
            String term = "";
            if ("2".equals(skuGeneric.getDuration_type())) { // duration_type: 2 = daily, 3 = weekly, 4 = duration in months
                term = "Billed Daily";
            } else if ("3".equals(skuGeneric.getDuration_type())) {
                term = "Billed Weekly";
            } else if ("4".equals(skuGeneric.getDuration_type())) {
                if ("1".equals(skuGeneric.getDuration())) {
                    term = "Billed Monthly";
                } else if ("12".equals(skuGeneric.getDuration())) {
                    term = "Billed Yearly";
                } else {
                    term = "Billed Every " + skuGeneric.getDuration() + " Months";
                }
            }
            frequency.setText(term);
        }
    }
}

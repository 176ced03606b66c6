/*
 * Shows subscription SKUs in a list dialog in three modes: SKUs available for purchase fetched
 * from InAppSkuCache, the user's purchased SKUs (read-only), and a set of purchasable SKUs handed
 * over by the in-app handler. Each mode passes the shared show method a title, a list and an
 * optional selection listener; a null listener makes the list read-only with only an OK button.
 * show computes the card width into a field that the list adapter then reads to size each item's
 * image, and caps the dialog height at 60% of the screen. Each item's price label combines a
 * currency symbol, the price and a billing term.
 */
package com.evtato.lucasoiltv.android.mobile.inapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.inapp.InAppHandler;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.evtato.lucasoiltv.android.AbstractInfiniteVideoActivity;
import com.evtato.lucasoiltv.android.AbstractMobileActivity;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.subscription.InAppSkuCache;
import com.evtato.lucasoiltv.android.legacy.subscription.SubscriptionCardAdapter;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.dialog.MobileDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileSkuListDialog
{
    private static final String TAG = MobileSkuListDialog.class.getName();

    private AbstractInfiniteVideoActivity activity;
    /**
     * Card width in pixels, set at the start of show and read by SkuListAdaptor.getView, so it
     * must be computed before any item view is built.
     */
    private int width = 0;

    private interface MobileSkuListDialogSelectionListener
    {
        void onSkuSelected(SkuGeneric sku);
    }

    public MobileSkuListDialog(AbstractInfiniteVideoActivity activity)
    {
        this.activity = activity;
    }

    public void showAvailableSkus()
    {

        // The list is shown only when the cache delivers its result; choosing an item asks the
        // activity to purchase it, which requires the activity to be an AbstractMobileActivity.
        InAppSkuCache.getInstance().getAvailableSkus(activity, new InAppSkuCache.InAppSKUResultMonitor()
        {
            @Override
            public void onResult(List<SkuGeneric> filterdSkus)
            {

                MobileSkuListDialog.this.show(MobileSkuListDialog.this.activity.getString(R.string.inapp_mobile_list_header), filterdSkus, new MobileSkuListDialogSelectionListener()
                {
                    @Override
                    public void onSkuSelected(SkuGeneric sku)
                    {
                        ((AbstractMobileActivity) MobileSkuListDialog.this.activity).requestPurchase(sku);
                    }
                });
            }
        });
    }

    public void showPurchasedSkus()
    {
        List<SkuGeneric> purchased = Channel.getInstance().getApplicationSkus(true, true, false);

        // A null listener gives the read-only mode: OK button, no selection highlight, and taps
        // ignored.
        show(activity.getString(R.string.subscriptions_yours), purchased, null);
    }

    /**
     * Keeps only application SKUs whose code matches a purchasable SKU, ignoring case. The list
     * follows the order of purchasableSkus, and each match records which PurchasableSku to buy. If
     * one code matches several application SKUs, each of them is added.
     */
    public void showSkuSelection(List<InAppHandler.InAppHandlerListener.PurchasableSku> purchasableSkus)
    {
        List<SkuGeneric> applicationSkus = new ArrayList<>(Channel.getInstance().getApplicationSkus(true, true, true));
        final Map<SkuGeneric, InAppHandler.InAppHandlerListener.PurchasableSku> map = new HashMap<>();
        final List<SkuGeneric> skus = new ArrayList<>();
        for (InAppHandler.InAppHandlerListener.PurchasableSku purchasableSku : purchasableSkus)
        {
            for (SkuGeneric s : applicationSkus)
            {
                if (s.getSku().equalsIgnoreCase(purchasableSku.getSKU()))
                {
                    map.put(s, purchasableSku);
                    skus.add(s);
                }
            }
        }

        show(activity.getString(R.string.subscriptions), skus, new MobileSkuListDialogSelectionListener()
        {
            @Override
            public void onSkuSelected(SkuGeneric sku)
            {
                // The keys are the same SkuGeneric instances placed in skus, so the tapped item
                // finds the PurchasableSku it was matched to.
                map.get(sku).purchaseSku();
            }
        });
    }

    private void show(String title, final List<SkuGeneric> skus, final MobileSkuListDialogSelectionListener listener)
    {
        int count = UIUtils.getCardCount(activity, 1, 1);
        width = UIUtils.getTileCardWidth(activity, count);

        activity.dismissProgress();

        // Progress is hidden first, so an empty or null list ends with only the no-SKUs error
        // dialog.
        if (skus == null || skus.isEmpty())
        {
            ErrorUtils.displayError(activity, null, activity.getString(R.string.inapp_product_no_skus), null);
            return;
        }

        Log.d(TAG, "onSkuSelectionRequired() Size of list = " + skus.size());
        MobileDialog helper = new MobileDialog(activity);
        AlertDialog.Builder builder = helper.createDialogBuilder();
        // Read-only lists get an OK button; selectable lists get Cancel, and picking an item is
        // how the user confirms.
        if (listener == null)
        {
            builder.setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
        }
        else
        {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
        }

        final SkuListAdaptor adapter = new SkuListAdaptor(activity, skus, listener != null);
        builder.setTitle(title);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Taps in read-only mode do nothing and leave the dialog open.
                if (listener != null)
                {
                    listener.onSkuSelected(skus.get(which));
                    dialog.dismiss();
                }
            }
        });

        AlertDialog dialog = helper.createDialog(builder);
        dialog.getListView().setVerticalFadingEdgeEnabled(true);
        dialog.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        dialog.getListView().setVerticalScrollBarEnabled(false);

        dialog.getListView().setFooterDividersEnabled(false);
        dialog.getListView().setHeaderDividersEnabled(false);

        if (listener == null)
        {
            // A fully transparent selector, so rows show no highlight when they cannot be
            // selected.
            dialog.getListView().setSelector(new ColorDrawable(0x00000000));
        }

        // Measure specs of 0 mean UNSPECIFIED, so the views are measured at their natural size.
        dialog.getWindow().getDecorView().measure(0, 0);


        // Limit the dialog height to 60% of the screen
        if (adapter.getCount() > 0)
        {
            // Height is estimated from a freshly built first row times the row count. Example: 5
            // rows of 300px give 1500; on a 2000px screen the cap is 1200, so the window is set to
            // 1200px and the list scrolls.
            final View item = adapter.getView(0, null, null);
            item.measure(0, 0);
            final int totalHeight = (item.getMeasuredHeight() * adapter.getCount());
            final double maxHeight = UIUtils.getScreenHeight() * 0.60;
            if (totalHeight > maxHeight)
            {
                dialog.getWindow().setLayout(width, (int) maxHeight);
            }
            else
            {
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        dialog.show();

        // Buttons exist only after show, so their text and colour are set afterwards.
        if (listener == null)
        {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.str_OK);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        }
        else
        {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.cancel);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
        }
    }

    /**
     * Fallback used when a SKU has no image URL or its image fails to load: a placeholder in the
     * image view and the logo shown on top.
     */
    private static void loadDefaultImage(Activity activity, ImageView imageView, ImageView logoView)
    {
        logoView.setVisibility(View.VISIBLE);
        Picasso.with(activity).load(R.drawable.place_holder).into(imageView);
        Picasso.with(activity).load(R.drawable.logo).into(logoView);
    }


    private class SkuListAdaptor extends ArrayAdapter<SkuGeneric>
    {

        private final boolean allowSelection;

        public SkuListAdaptor(Context context, List<SkuGeneric> skus, boolean allowSelection)
        {
            super(context, 0, skus);

            this.allowSelection = allowSelection;

        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            if (convertView == null)
            {
                convertView = activity.getLayoutInflater().inflate(R.layout.mobile_inapp_sku_list_item, null);
            }

            final ImageView image = (ImageView) convertView.findViewById(R.id.mobile_sku_item_image);
            final ImageView logo = (ImageView) convertView.findViewById(R.id.mobile_sku_item_image_logo);

            int paddingSides = convertView.getPaddingLeft();

            ViewGroup.LayoutParams params = image.getLayoutParams();

            // The cast applies before the multiplication, so the image is the card width minus
            // four margins. Example: width 1000 and margin 16 gives 936, and the height is derived
            // from that width.
            params.width = width - (int)activity.getResources().getDimension(R.dimen.mobile_details_desc_margin)*4;
            params.height = (int) UIUtils.calculateSKUHeight(params.width);

            image.setLayoutParams(params);

            TextView title = (TextView) convertView.findViewById(R.id.mobile_sku_list_item_title);
            TextView description = (TextView) convertView.findViewById(R.id.mobile_sku_list_item_description);
            TextView priceLabel = (TextView) convertView.findViewById(R.id.mobile_sku_price_lbl);

            SkuGeneric sku = getItem(position);

            // Recycled rows are reset first, so an earlier SKU's image or logo does not show while
            // this one loads.
            image.setImageDrawable(null);
            logo.setVisibility(View.GONE);

            if (sku.getImage_url() == null || sku.getImage_url().isEmpty())
            {
                loadDefaultImage(activity, image, logo);
            }
            else
            {
                Picasso.with(activity).load(sku.getImage_url()).into(image, new Callback()
                {

                    @Override
                    public void onSuccess()
                    {

                    }

                    @Override
                    public void onError()
                    {
                        loadDefaultImage(activity, image, logo);
                    }
                });
            }

            title.setText(sku.getTitle());
            description.setText(sku.getDescription());
            priceLabel.setText(getBuyButtonText(sku));
            return convertView;
        }
    }

    /**
     * Builds the label as symbol, space, price and term. Duration type "2" gives Day, "3" gives
     * Week, and "4" gives Month for duration "1", Year for "12", or "N Months" otherwise; any
     * other type adds no term. Example: price "4.99", currency null, type "4", duration "12" gives
     * " 4.99 / Year" with a leading space.
     */
    private String getBuyButtonText(SkuGeneric skuGeneric)
    {
        String term = "";
        StringBuilder sb = new StringBuilder();

        if ("2".equals(skuGeneric.getDuration_type()))
        {
            term = " / Day";
        }
        else if ("3".equals(skuGeneric.getDuration_type()))
        {
            term = " / Week";
        }
        else if ("4".equals(skuGeneric.getDuration_type()))
        {
            if ("1".equals(skuGeneric.getDuration()))
            {
                term = " / Month";
            }
            else if ("12".equals(skuGeneric.getDuration()))
            {
                term = " / Year";
            }
            else
            {
                term = " / " + skuGeneric.getDuration() + " Months";
            }
        }

        if (skuGeneric.getPrice() != null && !"".equals(skuGeneric.getPrice()))
        {
            String currency = "";
            if (skuGeneric.getCurrency() != null)
            {
                try
                {
                    // An unknown currency code only logs an error and leaves the symbol empty. The
                    // symbol shown depends on the device's default locale.
                    currency = Currency.getInstance(skuGeneric.getCurrency()).getSymbol();
                }
                catch (IllegalArgumentException e)
                {
                    Log.e(SubscriptionCardAdapter.class.getName(), "Could not determine currency symbol [" + skuGeneric.getCurrency() + "]");
                }
            }

            sb.append(currency).append(" ").append(skuGeneric.getPrice()).append(term);
        }
        else
        {
            sb.append(activity.getString(R.string.no_price));
        }

        return sb.toString();
    }
}

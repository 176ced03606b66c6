/*
 * Builds the roadblock offer view: a horizontal grid of full-screen package pages plus buttons to
 * subscribe, restore, sign in, sign up and browse. init must run before the other methods, because
 * it inflates the layout and binds every view field. The 1-based mPosition is the single shared
 * selection. focusSearch moves it on left and right, updateSkuInformation mirrors it into the grid
 * and label, and the subscribe button buys the package at that index. Background images are loaded
 * only for the grid's selected page, with progress shown and dismissed on the host activity.
 */
package com.evtato.lucasoiltv.android.tv.roadblock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractInfiniteVideoActivity;
import com.evtato.lucasoiltv.android.AbstractTVActivity;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.TVRoadBlockActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TVRoadblockWidget extends LinearLayout {

    private static final String TAG = TVRoadblockWidget.class.getName();

    /**
     * The index is 1-based, kept between 1 and skusList.size() by focusSearch. The starting value
     * 1 selects the first package.
     */
    private int mPosition = 1;
    private Button browseContentBtn;
    private Button signInBtn;
    private Button subscribeBtn;
    private Button restorePurBtn;
    private Button signUpBtn;
    private ImageView appLogoImageView;
    private HorizontalGridView bgGridView;
    private View view;
    private ArrayList<SkuGeneric> skusList;
    private TextView subscripLabel;
    private boolean showBrowse;

    private MovieClip toPurchase;

    public TVRoadblockWidget(Context context) {
        super(context);
    }

    public TVRoadblockWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVRoadblockWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds the data, inflates the layout into this view, applies any configured button titles and
     * visibility rules, wires the listeners and selects the current package. It returns true when
     * there is at least one package. skusList must be non-null.
     */
    public boolean init(MovieClip toPurchase, ArrayList<SkuGeneric> skusList, boolean browseButtonState) {
        this.toPurchase = toPurchase;
        this.skusList = skusList;
        this.showBrowse = browseButtonState;

        view = LayoutInflater.from(getContext()).inflate(R.layout.tv_roadblock_widget, this);
        subscripLabel = (TextView) view.findViewById(R.id.subscription_pack);
        bgGridView = (HorizontalGridView) view.findViewById(R.id.tv_sku_horizontal_grid_view);
        bgGridView.setAdapter(new Adapter());
        bgGridView.setOnChildViewHolderSelectedListener(new SelectedChildListener());
        // The grid does not take focus, so the D-pad stays on the buttons, and paging happens
        // through focusSearch instead.
        bgGridView.setFocusable(false);
        subscribeBtn = (Button) view.findViewById(R.id.subscribe_option_button);
        browseContentBtn = (Button) view.findViewById(R.id.browse_content_button);
        signInBtn = (Button) view.findViewById(R.id.sign_in_button);
        restorePurBtn = (Button) view.findViewById(R.id.restore_purchase_button);
        signUpBtn = (Button) view.findViewById(R.id.sign_up_button);



        // A configured title replaces the layout text only when it is non-null, non-empty and not
        // the literal text "null". Otherwise the layout default stays.
        String btnTitle = Channel.getInstance().getOptionString("offer_page_button_subscribe_title");
        if (btnTitle != null && !btnTitle.isEmpty() && !"null".equals(btnTitle)) {
            subscribeBtn.setText(btnTitle);
        }

        btnTitle = Channel.getInstance().getOptionString("offer_page_button_browsecontent_title");
        if (btnTitle != null && !btnTitle.isEmpty() && !"null".equals(btnTitle)) {
            browseContentBtn.setText(btnTitle);
        }

        btnTitle = Channel.getInstance().getOptionString("offer_page_button_signin_title");
        if (btnTitle != null && !btnTitle.isEmpty() && !"null".equals(btnTitle)) {
            signInBtn.setText(btnTitle);
        }

        btnTitle = Channel.getInstance().getOptionString("signup_button_text");
        if (btnTitle != null && !btnTitle.isEmpty() && !"null".equals(btnTitle)) {
            signUpBtn.setText(btnTitle);
        }

        btnTitle = Channel.getInstance().getOptionString("offer_page_button_restorepurcahse_title");
        if (btnTitle != null && !btnTitle.isEmpty() && !"null".equals(btnTitle)) {
            restorePurBtn.setText(btnTitle);
        }

        // A single in-app flag shows or hides the subscribe and restore buttons together.
        if (AppConsts.isShowInApp()) {
            subscribeBtn.setVisibility(VISIBLE);
            restorePurBtn.setVisibility(VISIBLE);
        } else {
            subscribeBtn.setVisibility(GONE);
            restorePurBtn.setVisibility(GONE);
        }

        // Sign-up appears only when it is enabled, the device is not linked and no specific clip
        // is being bought. For example, a roadblock opened for a clip hides it.
        if (AppConsts.isShowSignUp() && !AppConsts.isLinked() && toPurchase == null) {
            signUpBtn.setVisibility(VISIBLE);
        } else {
            signUpBtn.setVisibility(GONE);
        }

        // There is no else branch, so when neither condition holds, browse keeps whatever
        // visibility the layout gives it.
        if (toPurchase != null || !showBrowse) {
            browseContentBtn.setVisibility(GONE);
        }

        if (Channel.getInstance().hasLoggedIn()) {
            signInBtn.setVisibility(GONE);
        }

        // Listeners and initial focus are set after the visibility rules above, because the focus
        // choice checks which buttons are GONE.
        setupBtnListeners();
        updateSkuInformation();

        return !skusList.isEmpty();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A non-null subscribeBtn means init has already run. This guard skips setup when the
        // fragment attaches the empty widget before onResume calls init. On a later re-attach, the
        // focus styling and initial focus are applied again.
        if(subscribeBtn != null)
            setupBtnListeners();
    }

    /**
     * Requires init to have bound all five buttons. Each call replaces the previous focus and
     * click listeners.
     */
    public void setupBtnListeners() {

        subscribeBtn.setOnFocusChangeListener(new ButtonFocusHandler(subscribeBtn));
        browseContentBtn.setOnFocusChangeListener(new ButtonFocusHandler(browseContentBtn));
        signInBtn.setOnFocusChangeListener(new ButtonFocusHandler(signInBtn));
        restorePurBtn.setOnFocusChangeListener(new ButtonFocusHandler(restorePurBtn));
        signUpBtn.setOnFocusChangeListener(new ButtonFocusHandler(signUpBtn));

        UIUtils.formatAccountButton(subscribeBtn, getContext());
        UIUtils.formatAccountButton(browseContentBtn, getContext());
        UIUtils.formatAccountButton(signInBtn, getContext());
        UIUtils.formatAccountButton(restorePurBtn, getContext());
        UIUtils.formatAccountButton(signUpBtn, getContext());

        // Initial focus goes to subscribe, then sign in, then browse, skipping only buttons that
        // are GONE.
        if(subscribeBtn.getVisibility() != GONE)
            subscribeBtn.requestFocus();
        else if(signInBtn.getVisibility() != GONE)
            signInBtn.requestFocus();
        else
            browseContentBtn.requestFocus();

        browseContentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AbstractInfiniteVideoActivity) getContext()).dismissProgress();
                // NEW_TASK with CLEAR_TASK clears the existing task, so the content activity
                // becomes the new root and Back does not return to the roadblock.
                Intent intent = new Intent(App.getsCurrentActivity(), com.evtato.lucasoiltv.android.tv.TVContentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                App.getsCurrentActivity().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
            }
        });

        signInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only for a user who has not logged in, inside an AbstractTVActivity. The
                // clip is passed along so the account flow knows what was being bought.
                if (!Channel.getInstance().hasLoggedIn() && getContext() instanceof AbstractTVActivity) {
                    ((AbstractInfiniteVideoActivity) getContext()).dismissProgress();
                    ((AbstractTVActivity) getContext()).focusOnUserAccount(toPurchase);
                }
            }
        });

        subscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (getContext() instanceof AbstractTVActivity) {
                    // The 1-based position becomes a list index; for example, mPosition 2 buys
                    // skusList.get(1). This requires a non-empty list.
                    SkuGeneric sku = skusList.get(mPosition - 1);
                    ((AbstractTVActivity) getContext()).requestPurchase(sku, toPurchase);
                }
            }
        });

        restorePurBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof AbstractTVActivity) {
                    ((AbstractTVActivity) getContext()).onRestore();
                }
            }
        });

        signUpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up is started only from a TVRoadBlockActivity, with no clip.
                if (getContext() instanceof TVRoadBlockActivity) {
                    ((TVRoadBlockActivity) getContext()).doSignUpFlow(null, null, true);
                }
            }
        });

    }



    /**
     * Smoothly scrolls the grid to the 0-based page and updates the label, for example
     * "Subscription Package 2 of 3". With an empty list nothing changes.
     */
    public void updateSkuInformation() {

        if(!skusList.isEmpty()) {
            bgGridView.setSelectedPositionSmooth(mPosition - 1);
            subscripLabel.setVisibility(VISIBLE);
            subscripLabel.setText("Subscription Package " + mPosition + " of " + skusList.size());
        }

    }

    /**
     * Left and right move the package selection and are clamped to the list bounds. With 3
     * packages and mPosition 3, pressing right leaves it at 3. The label and grid are refreshed
     * for every direction, and the normal focus search still runs, so the buttons keep moving
     * focus as usual.
     */
    @Override
    public View focusSearch(View focused, int direction) {

        if(direction == FOCUS_RIGHT) {
            if(mPosition < skusList.size()) {
                mPosition++;
            }
        }

        if(direction == FOCUS_LEFT) {
            if(mPosition > 1) {
                mPosition--;
            }
        }

        updateSkuInformation();
        return super.focusSearch(focused, direction);

    }

    public class Adapter extends RecyclerView.Adapter<SkuImageViewHolder> {

        @Override
        public SkuImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_sku_image_item, parent, false);
            // Each page is sized to the full screen, using the dimensions initialised by the
            // fragment.
            view.getLayoutParams().width = (int) UIUtils.getScreenWidth();
            view.getLayoutParams().height = (int) UIUtils.getScreenHeight();
            return new SkuImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SkuImageViewHolder holder, int position) {
            holder.setSkuData(skusList.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position as the view type gives every page its own type, so
            // RecyclerView never recycles a holder from one package into another position.
            return position;
        }

        @Override
        public int getItemCount() {
            return skusList.size();
        }

    }

    /**
     * Holds one package page and also serves as the Picasso callback for that page's background
     * load.
     */
    private class SkuImageViewHolder extends RecyclerView.ViewHolder implements Callback {

        private SkuGeneric skuGeneric;

        private TextView roadblockAppTitle;
        private TextView skuDescription;
        private TextView skuPricing;
        private ImageView skuImageBackground;
        private ImageView appLogoImageView;
        /**
         * pendingBgUrl keeps a background URL whose load was deferred until the page is selected.
         * imageLoaded turns true once a load has finished or failed, or when there was no URL to
         * load.
         */
        private String pendingBgUrl;
        private boolean imageLoaded = false;

        public SkuImageViewHolder(View item) {
            super(item);
            appLogoImageView = (ImageView) item.findViewById(R.id.app_roadblock_imageview);
            roadblockAppTitle = (TextView) item.findViewById(R.id.app_roadblock_title);
            skuDescription = (TextView) item.findViewById(R.id.roadblock_descrip_textview);
            skuPricing = (TextView) item.findViewById(R.id.sku_pricing);
            skuImageBackground = (ImageView) item.findViewById(R.id.sku_image_background);
        }

        public void setSkuData(SkuGeneric sku) {

            if (!sku.equals(skuGeneric)) {

                // Clear the app logo before rebinding
                appLogoImageView.setImageDrawable(null);
                String bgUrl = sku.getFullScreenImageUrl();
                String defaultSkuBgUrl = AppConsts.getDefaultSkuBackground();

                // When the package has its own full-screen image, the logo and text overlays are
                // hidden. Otherwise the page falls back to the default package background, then to
                // the app background, and shows the logo, title, description and price over it.
                if (bgUrl != null && !"null".equals(bgUrl) && !bgUrl.isEmpty()) {
                    appLogoImageView.setVisibility(INVISIBLE);
                    roadblockAppTitle.setVisibility(INVISIBLE);
                    skuDescription.setVisibility(INVISIBLE);
                    skuPricing.setVisibility(INVISIBLE);
                } else {
                    // fall back to the app background if the default sku bg is blank
                    if (defaultSkuBgUrl == null || "null".equals(defaultSkuBgUrl) || defaultSkuBgUrl.isEmpty()) {
                        bgUrl = AppConsts.getDefaultAppBackground();
                    } else {
                        bgUrl = defaultSkuBgUrl;
                    }
                    appLogoImageView.setVisibility(VISIBLE);
                    roadblockAppTitle.setVisibility(VISIBLE);
                    skuDescription.setVisibility(VISIBLE);
                    skuPricing.setVisibility(VISIBLE);
                }

                roadblockAppTitle.setText(AppConsts.APP_TITLE);
                skuDescription.setText(sku.getDescription());
                skuPricing.setText(sku.getPrice());

                // The load starts at once only when this holder is the grid's selected page.
                // Otherwise the URL waits in pendingBgUrl until SelectedChildListener sees the
                // page selected.
                imageLoaded = false;
                if (bgUrl != null && !bgUrl.isEmpty()) {
                    pendingBgUrl = bgUrl;
                    if (bgGridView.getSelectedPosition() == getAdapterPosition() && getContext() instanceof AbstractInfiniteVideoActivity) {
                        ((AbstractInfiniteVideoActivity) getContext()).showProgress(null, null);
                        Picasso.with(getContext())
                                .load(bgUrl)
                                .resize((int)UIUtils.getScreenWidth(), (int)UIUtils.getScreenHeight())
                                .into(skuImageBackground,
                                        this);
                    }
                } else {
                    // With no background URL even after the fallbacks, the page counts as loaded
                    // and any progress is dismissed.
                    imageLoaded = true;
                    ((AbstractInfiniteVideoActivity) getContext()).dismissProgress();
                }
            }

        }

        @Override
        public void onSuccess() {
            // Progress is dismissed only if this page is still the selected one, so a finishing
            // load for a page already scrolled past does not clear the progress shown for the new
            // page.
            imageLoaded = true;
            if (bgGridView.getSelectedPosition() == getAdapterPosition() && getContext() instanceof AbstractInfiniteVideoActivity) {
                ((AbstractInfiniteVideoActivity) getContext()).dismissProgress();
            }
        }

        @Override
        public void onError() {
            // A failed load is treated like a finished one, so the page is not retried on the next
            // selection and progress does not stay up.
            imageLoaded = true;
            if (bgGridView.getSelectedPosition() == getAdapterPosition() && getContext() instanceof AbstractInfiniteVideoActivity) {
                ((AbstractInfiniteVideoActivity) getContext()).dismissProgress();
            }
        }
    }

    /**
     * On focus, the button is scaled to 1.1x and gets the highlight colours; on losing focus it
     * returns to normal size and colours. PorterDuff SRC replaces the selector drawable's colours
     * with the configured ones.
     */
    private class ButtonFocusHandler implements OnFocusChangeListener {

        private final Button button;

        ButtonFocusHandler(Button button) {
            this.button = button;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Drawable shape = getResources().getDrawable(R.drawable.tv_offer_page_button_highlight_selector);
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f);
                shape.setColorFilter(UIUtils.getOfferPageButtonHighlightColor(), PorterDuff.Mode.SRC);
                button.setBackground(shape);
                button.setTextColor(UIUtils.getOfferPageButtonTitleHighlightColor());
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f);
                shape.setColorFilter(UIUtils.getOfferPageButtonBgColor(), PorterDuff.Mode.SRC);
                button.setBackground(shape);
                button.setTextColor(UIUtils.getOfferPageButtonTitleColor());
            }
        }

    }


    private class SelectedChildListener extends OnChildViewHolderSelectedListener {
        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            // Progress left over from the previous page is dismissed first. A page whose
            // background has not loaded yet then shows progress and starts loading its pending
            // URL.
            if (child != null
                    && child instanceof SkuImageViewHolder
                    && getContext() instanceof AbstractInfiniteVideoActivity) {
                ((AbstractInfiniteVideoActivity) getContext()).dismissProgress();
                SkuImageViewHolder skuHolder = (SkuImageViewHolder) child;
                if (!skuHolder.imageLoaded) {
                    ((AbstractInfiniteVideoActivity) getContext()).showProgress(null, null);
                    if (skuHolder.pendingBgUrl != null) {
                        Picasso.with(getContext())
                                .load(skuHolder.pendingBgUrl)
                                .resize((int)UIUtils.getScreenWidth(), (int)UIUtils.getScreenHeight())
                                .into(skuHolder.skuImageBackground,
                                        skuHolder);
                    }
                }
            }
        }
    }

}

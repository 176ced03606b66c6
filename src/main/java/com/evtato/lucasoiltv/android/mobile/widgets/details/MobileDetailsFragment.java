/*
 * Shows the detail screen for one clip. onCreateView runs init, starts the favorites fetch,
 * inflates a layout chosen by device type and display mode, and binds the views. It then starts
 * the additional-data load and fills the views. Three asynchronous Channel calls update the UI
 * later: the favorites list, the additional data for related content, and a movie lookup for
 * captions. Each acts only while the fragment is still added. onResume sets the action buttons
 * from entitlement, login and billing options, and one shared click listener handles playback, the
 * login path, and adding or removing the clip from favorites.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.details;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.AbstractMobileActivity;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.ContentChangeEvent;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.details.related.MobileRelatedWidget;
import com.squareup.picasso.Picasso;

/**
 * Implements MovieClipClickHandler so that loadRelated can register this fragment as the related
 * widget's listener.
 */
public class MobileDetailsFragment extends AbstractMobileDetailsFragment implements MovieClipClickHandler {

    /**
     * Holds the most recently loaded animation; the findMovie callback overwrites it with a
     * fade-in or fade-out before applying it to the CC icon.
     */
    private Animation animation;

    private static final String TAG = MobileDetailsFragment.class.getName();

    /**
     * Duration of the related frame's alpha fade in loadRelated.
     */
    private final int FADE_DURATION_MS = 500;

    private TextView clipTitle;
    private TextView clipDescrip;
    private ImageView clipImageView;
    private TextView clipInfo;

    /**
     * Stays null until getFavoriteList succeeds. toggleAddRemoveFav treats null as "not in list",
     * and a logged-in tap on the secondary button does nothing while it is null.
     */
    private ContentSet mFavoritesList = null;
    /**
     * Set by the additional-data callback, then consumed and cleared by loadRelated.
     */
    private ContentSet mRelatedSet;
    private View view;
    private View relatedFrame;

    private MobileRelatedWidget relatedWidget;

    private Button primaryActionButton;
    private Button secondaryActionButton;
    private RatingBar rating;

    // These will show if the content supports them.
    private ImageView ccImageIcon;
    private ImageView hdIcon;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstance) {

        // Must run first, because getDisplayMode and getMovieClip below depend on it.
        super.init();
        loadFavoritesList();

        // On phones, every mode except PORTRAIT_16_9 uses the portrait 4:3 layout. On tablets,
        // both 4:3 modes share one layout, and 16:9 gets separate portrait and landscape layouts.
        if (!UIUtils.isTablet()) {
            if (getDisplayMode() == DISPLAY_MODE.PORTRAIT_4_3 || getDisplayMode() == DISPLAY_MODE.LANDSCAPE_4_3 || getDisplayMode() == DISPLAY_MODE.LANDSCAPE_16_9) {
                view = inflater.inflate(R.layout.mobile_details_portrait_4_3, container, false);
            } else {
                view = inflater.inflate(R.layout.mobile_details_16_9, container, false);
            }
        } else {
            if (getDisplayMode() == DISPLAY_MODE.PORTRAIT_4_3 || getDisplayMode() == DISPLAY_MODE.LANDSCAPE_4_3) {
                view = inflater.inflate(R.layout.mobile_details_tablet_portrait_4_3, container, false);
            } else if (getDisplayMode() == DISPLAY_MODE.PORTRAIT_16_9){
                view = inflater.inflate(R.layout.mobile_details_tablet_16_9, container, false);
            } else {
                view = inflater.inflate(R.layout.mobile_details_tablet_16_9_land, container, false);
            }
        }
        // View Definitions
        relatedFrame = view.findViewById(R.id.related_frame);

        primaryActionButton = (Button)view.findViewById(R.id.mobile_detail_primary_button);
        primaryActionButton.setOnClickListener(mDetailsFragListener);

        secondaryActionButton = (Button)view.findViewById(R.id.mobile_detail_secondary_button);
        secondaryActionButton.setOnClickListener(mDetailsFragListener);
        // Labels the button now only if the list is already loaded; otherwise the favorites
        // callback calls toggleAddRemoveFav when the list arrives.
        if (mFavoritesList != null) {
            toggleAddRemoveFav();
        }

        clipImageView = (ImageView) view.findViewById(R.id.mobile_detail_thumbnail);

        clipTitle = (TextView) view.findViewById(R.id.mobile_detail_title);
        clipDescrip = (TextView) view.findViewById(R.id.mobile_detail_description);
        clipInfo = (TextView) view.findViewById(R.id.mobile_detail_items);
        ccImageIcon = (ImageView) view.findViewById(R.id.mobile_cc_icon);
        hdIcon = (ImageView) view.findViewById(R.id.mobile_hd_icon);

        rating = (RatingBar) view.findViewById(R.id.mobile_detail_rating_bar);

        // Show the HD icon when the clip has an HD stream (definition type 1).
        if (getMovieClip().getStreamDefinitionType().contains(1)) {
            hdIcon.setVisibility(View.VISIBLE);
        }
        else {
            hdIcon.setVisibility(View.GONE);
        }

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fadein);

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fadein);

        // Starts the asynchronous related-content load; the related frame's alpha is set only when
        // the callback reaches loadRelated.
        loadMovieDetails(getMovieClip());

        // Fills the views synchronously and starts the caption lookup.
        updateDetailsItem(getMovieClip());

        return view;
    }

    @Override
    public void onResume() {
        // Refreshed on every resume, so entitlement or login changes made since the view was built
        // are reflected.
        updatePlayButtons();
        super.onResume();
    }

    // UpdateUI based on this clip's information
    private void updateDetailsItem(MovieClip movieClip) {
        resizeAssetThumbnail(movieClip, clipImageView);

        // The view's context is cast to Activity, so this expects the fragment to be hosted in an
        // Activity.
        UIUtils.updateBackground(view, (Activity)view.getContext());

        // A null or empty URL skips Picasso and leaves whatever image the layout provides.
        if (movieClip.getThumbnailUrl() != null && !movieClip.getThumbnailUrl().isEmpty()){
            Picasso.with(clipImageView.getContext()).load(movieClip.getThumbnailUrl()).into(clipImageView);
        }

        clipTitle.setText(movieClip.getTitle());
        clipDescrip.setText(movieClip.getDescription());

        // The bar shows only when the clip has a positive star rating and the show_user_rating
        // option is non-zero; the default of 0 hides it.
        if (movieClip.getStarRating() <= 0  || Channel.getInstance().getOptionInt("show_user_rating", 0) == 0) {
            rating.setVisibility(View.GONE);
        } else {
            rating.setVisibility(View.VISIBLE);
            rating.setRating(movieClip.getStarRating());
        }

        final String clipRating = movieClip.getRating();
                String clipDurationText = movieClip.getDurationText();
        // EPG programs get their start time as a prefix. For example, start "20:00" and duration
        // "1h" give "20:00 : 1h".
        if (movieClip instanceof EpgProgram) {
            final EpgProgram epgProgram = (EpgProgram) movieClip;
            clipDurationText = epgProgram.getStartTimeString() + " : " + clipDurationText;
        }

        final String clipInfolabels;
        // When show_rating is set, the line holds the rating, publish date and duration, each
        // followed by two spaces; otherwise the rating is left out.
        if (Channel.getInstance().getOptionInt("show_rating", 0) != 0) {
            clipInfolabels = String.format("%s  %s  %s  ",clipRating,
                    movieClip.getPublishDateString(), clipDurationText);
        } else {
            clipInfolabels = String.format("%s  %s  ",
                    movieClip.getPublishDateString(), clipDurationText);
        }

        clipInfo.setText(clipInfolabels);

        // Looks the clip up by id to learn whether its vtt field is empty, which decides whether
        // the CC icon shows.
        Channel.getInstance().findMovie(getMovieClip().getId(), new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj object, Exception fatal) {
                // Skips all work if the fragment was detached before the reply, since its context
                // and views no longer apply.
                if(MobileDetailsFragment.this.isAdded()) {
                    if(OmsObj.isApiSuccess(object)) {
                        if (object.getString("vtt").isEmpty()) {
                            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fadeout);
                            // The fade-out is attached only when the icon is currently visible, so
                            // an already hidden icon does not animate. INVISIBLE keeps the icon's
                            // layout space.
                            if (ccImageIcon.getVisibility() == View.VISIBLE) {
                                ccImageIcon.setAnimation(animation);
                            }
                            ccImageIcon.setVisibility(View.INVISIBLE);
                        } else {
                            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fadein);
                            // The fade-in is attached only when the icon is going from hidden to
                            // visible.
                            if (ccImageIcon.getVisibility() == View.INVISIBLE || ccImageIcon.getVisibility() == View.GONE) {
                                ccImageIcon.setAnimation(animation);
                            }
                            ccImageIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads additional data for the clip (or its channel for EPG programs), then shows related content
     */
    public void loadMovieDetails(MovieClip movieClip){

        (movieClip instanceof EpgProgram ? ((EpgProgram)movieClip).getChannel() : movieClip)
                .loadAdditionData(new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj object, Exception fatal) {
                if (MobileDetailsFragment.this.isAdded()) {
                    if (OmsObj.isApiSuccess(object)) {
                        // The related set is read from this fragment's clip, even when the
                        // additional data was loaded on an EPG program's channel.
                        mRelatedSet = getMovieClip().getSetRelated();
                        loadRelated();
                    }
                }
            }
        });
    }

    /**
     * To set the watch or upgrade button based on entitlements
     */
    private void updatePlayButtons() {
        // Entitlement is checked against the SKUs returned by getSkus(false).
        final boolean hasEntitlement = Channel.getInstance().hasEntitlement(getMovieClip().getSkus(false));

        final boolean appBilling;

        // Only the value 1 enables in-app billing; any other value, including the default 0,
        // leaves it off.
        if(Channel.getInstance().getOptionInt("add_app_billing", 0) == 1) {
            appBilling = true;
        } else {
            appBilling = false;
        }

        // EPG programs that are not airing get no buttons. This check comes before entitlement, so
        // it wins even for entitled users.
        if(getMovieClip() instanceof EpgProgram && !((EpgProgram)getMovieClip()).isAiring()) {
            primaryActionButton.setVisibility(View.GONE);
            secondaryActionButton.setVisibility(View.GONE);
        } else if (!hasEntitlement) {
            // Without entitlement but with billing, the primary button offers buy when the clip is
            // purchasable and subscribe otherwise. The log-in button appears only for logged-out
            // users, and only when an account system category exists.
            if (appBilling) {
                primaryActionButton.setText(getString(getMovieClip().isAvailableForPurchase() ? R.string.buy : R.string.subscribe));
                if (Channel.getInstance().hasLoggedIn()) {
                    secondaryActionButton.setVisibility(View.GONE);
                } else {
                    if(Channel.getInstance().hasSystemCategory(Category.SYSCAT_ACCOUNT)) {
                        secondaryActionButton.setVisibility(View.VISIBLE);
                        secondaryActionButton.setText(getString(R.string.log_in));
                    } else {
                        secondaryActionButton.setVisibility(View.GONE);
                    }
                }
            } else {
                // Without billing, logged-out users get a log-in primary button and the secondary
                // button is hidden. Logged-in users get a play button even without entitlement.
                if (!Channel.getInstance().hasLoggedIn()) {
                    secondaryActionButton.setVisibility(View.GONE);
                    primaryActionButton.setText(getString(R.string.log_in));
                } else {
                    primaryActionButton.setText(getString(R.string.play));
                }
            }
        } else {
            // System category 3 holds the favorites
            if(Channel.getInstance().hasLoggedIn() && Channel.getInstance().hasSystemCategory(Category.SYSCAT_FAVORITES)) {
                final Category favorites_category = Channel.getInstance().getSystemCategory(Category.SYSCAT_FAVORITES);
                secondaryActionButton.setText(favorites_category != null ? favorites_category.getLabel(): getString(R.string.favorites_default_label));
                secondaryActionButton.setVisibility(View.VISIBLE);
                toggleAddRemoveFav();
            } else {
                secondaryActionButton.setVisibility(View.GONE);
            }
            // Entitled users always get play, whatever the favorites state.
            primaryActionButton.setText(getString(R.string.play));
        }
    }

    /**
     * Does nothing when logged out. contains returns -1 for an absent clip, so any other result
     * means the clip is in the list and the button offers removal. A null list counts as absent.
     */
    private void toggleAddRemoveFav() {
        if (Channel.getInstance().hasLoggedIn()) {
            if (mFavoritesList != null && mFavoritesList.contains(getMovieClip()) != -1) {
                secondaryActionButton.setText(formatFavoriteLabel(R.string.remove_from_watchlist));
            } else {
                secondaryActionButton.setText(formatFavoriteLabel(R.string.add_to_watchlist));
            }
        }
    }

    /**
     * On success the callback stores the list and relabels the button. A failed reply leaves
     * mFavoritesList unchanged.
     */
    public void loadFavoritesList() {
        if (Channel.getInstance() != null) {
            Channel.getInstance().getFavoriteList(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj object, Exception fatal) {
                    if (MobileDetailsFragment.this.isAdded()) {
                        if (OmsObj.isApiSuccess(object)) {
                            mFavoritesList = (ContentSet) object;
                            toggleAddRemoveFav();
                        }
                    }
                }
            });
        }
    }

    /**
     * A missing or empty set fades the frame to transparent. Otherwise the frame fades in, and the
     * widget gets this fragment as its click handler plus the set. Clearing the field afterwards
     * means a later call without a fresh set fades the frame out again.
     */
    public void loadRelated() {
        if (mRelatedSet == null || mRelatedSet.count() == 0) {
            relatedFrame.animate().alpha(0).setDuration(FADE_DURATION_MS).start();
        } else {
            relatedFrame.animate().alpha(1).setDuration(FADE_DURATION_MS).start();
            relatedWidget = (MobileRelatedWidget) view.findViewById(R.id.mobile_related_widget);
            relatedWidget.setListener(this);
            relatedWidget.setRelatedContent(mRelatedSet);
            mRelatedSet = null;
        }
    }

    // Click handler for detail view's option buttons.
    private View.OnClickListener mDetailsFragListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            switch (v.getId()) {
                case R.id.mobile_detail_primary_button:
                    // The button is disabled for 500 ms, so repeated taps within that window do
                    // not start playback again.
                    v.setEnabled(false);
                    startVideo(getMovieClip(), false);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 500);
                    break;
                case R.id.mobile_detail_secondary_button:
                    // Logged-out users go to focusOnuserAccount. Logged-in users whose favorites
                    // list has not loaded yet get no action.
                    if (!Channel.getInstance().hasLoggedIn()) {
                        focusOnuserAccount(getMovieClip());
                        break;
                    } else if (mFavoritesList != null) {
                        // Membership decides the action: remove if present, add otherwise. The
                        // toast and the relabel follow only after a successful reply while the
                        // fragment is still added.
                        if (mFavoritesList.contains(getMovieClip()) != -1) {
                            mFavoritesList.remove(getMovieClip(), new Channel.OnRemoteResultListener() {
                                @Override
                                public void onResult(OmsObj object, Exception fatal) {
                                    if (OmsObj.isApiSuccess(object) && MobileDetailsFragment.this.isAdded()) {
                                        String label = formatFavoriteLabel(R.string.removed_from_watchlist);
                                        Toast.makeText(
                                            getContext(),
                                            label,
                                            Toast.LENGTH_SHORT).show();
                                        toggleAddRemoveFav();
                                        // The host is notified only if it is an
                                        // AbstractMobileActivity.
                                        if (getActivity() instanceof AbstractMobileActivity) {
                                            ((AbstractMobileActivity) getActivity()).onContentChangeEvent(ContentChangeEvent.FAVROTIES_REMOVED);
                                        }
                                    }
                                }
                            });
                        } else {
                            mFavoritesList.add(getMovieClip(), new Channel.OnRemoteResultListener() {
                                @Override
                                public void onResult(OmsObj object, Exception fatal) {
                                    if (OmsObj.isApiSuccess(object) && MobileDetailsFragment.this.isAdded()) {
                                        // Here the host is notified before the toast, whereas
                                        // removal shows the toast first.
                                        if (getActivity() instanceof AbstractMobileActivity) {
                                            ((AbstractMobileActivity) getActivity()).onContentChangeEvent(ContentChangeEvent.FAVORTIES_ADDED);
                                        }
                                        String label = formatFavoriteLabel(R.string.added_to_watchlist);
                                        Toast.makeText(
                                            getContext(),
                                            label,
                                            Toast.LENGTH_SHORT).show();
                                        toggleAddRemoveFav();
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Fills the string's format argument with the favorites category label, or with the default
     * label string when no such category exists. For example, a template "Add to %s" with the
     * label "Watchlist" gives "Add to Watchlist".
     */
    private final String formatFavoriteLabel(int labelId) {
        final String retVal;
        Category favorites_category = Channel.getInstance().getSystemCategory(Category.SYSCAT_FAVORITES);
        if(favorites_category != null) {
            retVal = getString(labelId, favorites_category.getLabel());
        } else {
            retVal = getString(labelId, getString(R.string.favorites_default_label));
        }

        return retVal;
    }

}

/*
 * Shows the details screen for one clip, mClip, as a vertical list with a content row and, when
 * the clip has related items, a second row of related clips. onCreateView builds the list, then
 * starts two remote requests: one reloads the clip's extra data and refreshes the list and play
 * button, the other checks the movie's "vtt" string and fades the captions icon in or out. The
 * content row's bind stores its play button, secondary button and icons in fields, so these
 * callbacks and the video-scale broadcast receiver can update them later. The secondary button's
 * role (log in, watchlist toggle or hidden) depends on entitlement, login state and the
 * "add_app_billing" option. Pressing play sets a target rectangle for the scaled video and starts
 * playback.
 */
package com.evtato.lucasoiltv.android.tv.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.TvIntent;
import com.evtato.lucasoiltv.android.tv.player.TVVideoWidget;
import com.squareup.picasso.Picasso;

public class TvDetailsFragment extends AbstractTvDetailsFragment implements View.OnClickListener {

    private static final String TAG = TvDetailsFragment.class.getSimpleName();

    /**
     * Position 0 is always the content row, and position 1 is the related row when it exists.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_RELATED = 1;

    private View mView;
    private VerticalGridView mList;
    private TvPlayButton primaryActionButton;
    private Button secondaryActionButton;
    /**
     * Set only by setupFavorite's result, so it stays null until that request succeeds; while it
     * is null, secondaryActionClicked does nothing for a logged-in user.
     */
    private ContentSet mFavorites;
    private ContentSet mRelated;
    private ImageView hdIcon;
    private ImageView hdrIcon;
    private ImageView ccIcon;
    /**
     * A Boolean rather than a boolean, so null means the findMovie lookup has not answered yet and
     * the bind leaves the captions icon as the layout defines it.
     */
    private Boolean mHasVtt;
    private Animation animation;

    /**
     * Registered only between onResume and onPause.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TvIntent.NOTIFY_VIDEO_SCALE_CHANGED)) {
                TVVideoWidget.SCALED_VIDEO_STATE state = (TVVideoWidget.SCALED_VIDEO_STATE) intent.getSerializableExtra(TvIntent.NOTIFY_VIDEO_SCALE_STATE_KEY);
                // Any state other than FULL_SCREEN refreshes the play button, including a missing
                // extra, which casts to null.
                if (state != TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN) {
                    // Null until the content row has been bound once.
                    if (primaryActionButton != null) {
                        primaryActionButton.update(mClip);
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int dimension;
        mView = inflater.inflate(R.layout.tv_details_fragment, container, false);

        // Read before the adapter is attached so that getItemCount already includes the related
        // row when the data is present.
        mRelated = mClip.getSetRelated();

        // Having a background URL selects the HD padding; the adapter uses the same test to pick
        // the HD layout.
        if (mClip.getBackgroundUrl() != null) {
            dimension = getResources().getDimensionPixelSize(R.dimen.tv_detail_hd_padding_width);
        } else {
            dimension = getResources().getDimensionPixelSize(R.dimen.tv_detail_sd_padding_width);
        }

        mList = (VerticalGridView) mView.findViewById(R.id.tv_details_fragment_list);
        mList.setSaveChildrenPolicy(VerticalGridView.SAVE_LIMITED_CHILD);
        // Extra bottom padding applies only when thumbnail overlays are enabled; otherwise it
        // stays 0.
        int overscanPaddingBottom = 0;
        if (AppConsts.isCellThumbnailOverlayEnabled()) {
            overscanPaddingBottom = getResources().getDimensionPixelSize(R.dimen.tv_overscan_extra_padding_bottom);
        }
        mList.setPadding(dimension, mView.getPaddingTop(), dimension, mView.getPaddingBottom() + overscanPaddingBottom);
        mList.setAdapter(new Adapter());

        // Reloads when related items are missing or empty, or when the last position is 0; on
        // success the item count can grow from 1 to 2, which is why the adapter is notified.
        if (mRelated == null || mRelated.count() == 0 || mClip.getLastPosition() == 0) {
            mClip.loadAdditionData(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    // The response can arrive after the fragment is detached, and touching views
                    // or resources then would fail.
                    if (isAdded() && OmsObj.isApiSuccess(obj)) {
                        mRelated = mClip.getSetRelated();
                        mList.getAdapter().notifyDataSetChanged();
                        if (primaryActionButton != null) {
                            primaryActionButton.update(mClip);
                        }
                    }
                }
            });
        }

        // Runs on every view creation, whatever the state of the related data.
        Channel.getInstance().findMovie(mClip.getId(),new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj obj, Exception fatal) {
                    if (isAdded() && OmsObj.isApiSuccess(obj)) {
                        // Stored before the ccIcon check so that a row bound later can still apply
                        // the result.
                        mHasVtt = !obj.getString("vtt").isEmpty();
                        // The content row may not be bound yet; its bind then reads mHasVtt
                        // instead.
                        if (ccIcon == null) {
                            return;
                        }
                        if (obj.getString("vtt").isEmpty()){
                                animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fadeout);
                                // The fade is attached only when the visibility actually changes,
                                // so an icon that is already hidden does not animate.
                                if (ccIcon.getVisibility() == View.VISIBLE) {
                                    ccIcon.setAnimation(animation);
                                }
                                ccIcon.setVisibility(View.INVISIBLE);
                        } else {
                            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fadein);
                            // Same rule in the other direction: fade in only from INVISIBLE or
                            // GONE.
                            if (ccIcon.getVisibility() == View.INVISIBLE || ccIcon.getVisibility() == View.GONE) {
                                ccIcon.setAnimation(animation);
                            }
                            ccIcon.setVisibility(View.VISIBLE);
                        }

                    }

            }
        });

        ((TVContentActivity)getActivity()).getMenu().hideMenu();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so broadcasts are handled only while resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver, new IntentFilter(TvIntent.NOTIFY_VIDEO_SCALE_CHANGED));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The gradient and background image live in the fragment root, mView, not in the list row.
     */
    private void setupHighDefinitionLayout() {
        Log.v(TAG, "loading HD background image: " + mClip.getBackgroundUrl());
        mView.findViewById(R.id.tv_details_fragment_background_gradient).setVisibility(View.VISIBLE);
        Picasso.with(getContext())
                .load(mClip.getBackgroundUrl())
                .into((ImageView) mView.findViewById(R.id.tv_details_fragment_background));
    }

    /**
     * Unlike the HD case, the thumbnail is looked up in the bound row view.
     */
    private void setupStandardDefinitionLayout(View view) {
        Log.v(TAG, "loading SD thumbnail image");
        String thumbnailUrl = mClip.getThumbnailUrl();
        final ImageView thumbnail = (ImageView) view.findViewById(R.id.tv_details_fragment_thumbnail);
        Picasso.with(getContext())
                .load(thumbnailUrl)
                .into(thumbnail);
    }

    /**
     * When logged in, the label is set asynchronously after the favorites list loads; contains
     * returns an index, and -1 means the clip is absent. When logged out, the "add" label is set
     * at once and mFavorites is not touched.
     */
    private void setupFavorite(final Button favorite) {
        if (Channel.getInstance().hasLoggedIn()) {
            Channel.getInstance().getFavoriteList(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    if (isAdded() && OmsObj.isApiSuccess(obj)) {
                        mFavorites = (ContentSet) obj;

                        if (mFavorites.contains(mClip) != -1) {
                            favorite.setText(getFavoriteLabel(R.string.remove_from_watchlist));
                        } else {
                            favorite.setText(getFavoriteLabel(R.string.add_to_watchlist));
                        }
                    }
                }
            });
        } else {
            favorite.setText(getFavoriteLabel(R.string.add_to_watchlist));
        }
    }

    /**
     * Fills the string's placeholder with the favorites category label, or with the default label
     * when that category is missing.
     */
    private String getFavoriteLabel(int resourceId) {
        Category favorites = Channel.getInstance().getSystemCategory(Category.SYSCAT_FAVORITES);
        return favorites != null ? getString(resourceId, favorites.getLabel()) : getString(resourceId, getString(R.string.favorites_default_label));
    }

    /**
     * Handles the play button. With a thumbnail at screen (100, 200) sized 300x170, the rectangle
     * is (100, 200, 400, 370). Without one, it is a zero-size point at the screen centre, for
     * example (960, 540, 960, 540) on a 1920x1080 screen.
     */
    @Override
    public void onClick(View v) {
        Rect destination = null;
        // This returns null when the bound content layout has no thumbnail view, and then the
        // centre point is used.
        ImageView thumbnail = (ImageView) getView().findViewById(R.id.tv_details_fragment_thumbnail);
        if (thumbnail != null && mClip.getThumbnailUrl() != null) {
            int[] location = new int[2];
            thumbnail.getLocationOnScreen(location);
            int startX = location[0];
            int startY = location[1];
            int endX = startX + thumbnail.getWidth();
            int endY = startY + thumbnail.getHeight();
            destination = new Rect(startX, startY, endX, endY);
        } else {
            int x = (int) (UIUtils.getScreenWidth() / 2.0);
            int y = (int) (UIUtils.getScreenHeight() / 2.0);
            destination = new Rect(x, y, x, y);
        }
        // The rectangle must be set before startVideo so that playback uses it.
        getVideoProxy().setScaledRectangle(destination);
        startVideo(mClip, false);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // HD layout when a background URL exists; otherwise a thumbnail aspect ratio of
            // exactly 1 picks the SD layout, and any other ratio picks the poster layout.
            if (viewType == VIEW_TYPE_CONTENT) {
                if (mClip.getBackgroundUrl() != null) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_details_fragment_hd_content, parent, false);
                    return new ViewHolder(view);
                } else if(mClip.getThumbnailAspectRatio() == 1){
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_details_fragment_sd_content, parent, false);
                    return new ViewHolder(view);
                } else {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_details_fragment_sd_poster_content, parent, false);
                    return new ViewHolder(view);
                }
            } else {
                // The related row is built in code rather than inflated.
                return new ViewHolder(new TvDetailsRelatedWidget(getContext()));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            boolean entitled = Channel.getInstance().hasEntitlement(mClip.getSkus(false));
            // True only when the option equals 1; a missing option defaults to 0, which gives
            // false.
            boolean addAppBilling = Channel.getInstance().getOptionInt("add_app_billing",0) == 1 ? true:false;
            View view = holder.itemView;
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_CONTENT) {
                // The bind tests the thumbnail URL, while onCreateViewHolder tests the aspect
                // ratio, so an SD row without a thumbnail URL loads no image.
                if (mClip.getBackgroundUrl() != null) {
                    setupHighDefinitionLayout();
                } else if (mClip.getThumbnailUrl() != null) {
                    setupStandardDefinitionLayout(view);
                }
                TextView title = (TextView) view.findViewById(R.id.tv_details_fragment_title);
                title.setText(mClip.getTitle());
                TextView meta = (TextView) view.findViewById(R.id.tv_details_fragment_meta);
                // For example, a duration text "12:30" and a date "Jan 5" give "12:30 Jan 5".
                meta.setText(mClip.getDurationText() + " " + mClip.getPublishDateString());

                TextView rating = (TextView) view.findViewById(R.id.tv_details_fragment_rating);
                // Hidden for null, empty or the literal text "null".
                if (mClip.getRating() == null || mClip.getRating().isEmpty() || "null".equals(mClip.getRating())) {
                    rating.setVisibility(View.GONE);
                } else {
                    rating.setText(mClip.getRating());
                }

                // Fields always point at the most recently bound row, and the findMovie callback
                // uses ccIcon from here.
                hdIcon = (ImageView) view.findViewById(R.id.tv_details_fragment_hd_icon);
                hdrIcon = (ImageView) view.findViewById(R.id.tv_details_fragment_hdr_icon);
                ccIcon = (ImageView) view.findViewById(R.id.tv_details_fragment_cc_icon);
                // Applies an already-known captions result directly, without animation.
                if (mHasVtt != null) {
                    ccIcon.setVisibility(mHasVtt ? View.VISIBLE : View.INVISIBLE);
                }

                setupHdIconDisplay(hdIcon, hdrIcon);

                TvDetailsDescriptionWidget description = (TvDetailsDescriptionWidget) view.findViewById(R.id.tv_details_fragment_description);
                // The full-description views are looked up in the fragment root, not in the row.
                description.init(mClip, (TextView) mView.findViewById(R.id.tv_details_fragment_full_description_text), (ImageView) mView.findViewById(R.id.tv_details_fragment_full_description_background));
                primaryActionButton = (TvPlayButton) view.findViewById(R.id.tv_details_fragment_play);
                secondaryActionButton = (Button) view.findViewById(R.id.tv_details_fragment_favorite);
                secondaryActionButton.setOnFocusChangeListener(UIUtils.FOCUS_SCALE);
                secondaryActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        secondaryActionClicked((Button)v);
                    }
                });
                primaryActionButton.setOnFocusChangeListener(UIUtils.FOCUS_SCALE);
                primaryActionButton.setOnClickListener(TvDetailsFragment.this);
                // Refreshed on every bind; the receiver and the extra-data callback refresh it
                // again later.
                primaryActionButton.update(mClip);
                // If not entitled with billing on, a logged-out user sees "Log in" only when an
                // account category exists; otherwise the button is hidden. If not entitled with
                // billing off, a logged-out user sees the watchlist label when a favorites
                // category exists, while a logged-in user's button keeps its current text and
                // visibility. If entitled, the category label shows until setupFavorite replaces
                // it.
                if (!entitled) {
                    if (addAppBilling) {
                        if (!Channel.getInstance().hasLoggedIn() && Channel.getInstance().hasSystemCategory(Category.SYSCAT_ACCOUNT)) {
                            secondaryActionButton.setVisibility(View.VISIBLE);
                            secondaryActionButton.setText(getString(R.string.log_in));
                        } else {
                            secondaryActionButton.setVisibility(View.GONE);
                        }
                    } else {
                        if (!Channel.getInstance().hasLoggedIn()) {
                            if (Channel.getInstance().hasSystemCategory(Category.SYSCAT_FAVORITES)) {
                                secondaryActionButton.setText(getFavoriteLabel(R.string.add_to_watchlist));
                                secondaryActionButton.setVisibility(View.VISIBLE);
                            } else {
                                secondaryActionButton.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    if (Channel.getInstance().hasSystemCategory(Category.SYSCAT_FAVORITES)) {
                        Category favorites = Channel.getInstance().getSystemCategory(Category.SYSCAT_FAVORITES);
                        secondaryActionButton.setText(favorites != null ? favorites.getLabel() : getString(R.string.favorites_default_label));
                        secondaryActionButton.setVisibility(View.VISIBLE);
                        setupFavorite(secondaryActionButton);
                    } else {
                        secondaryActionButton.setVisibility(View.GONE);
                    }
                }
            } else {
                ((TvDetailsRelatedWidget) view).init(mClip, mClip.getBackgroundUrl() != null ? 0.95 : 0.80);
            }
        }

        @Override
        public int getItemCount() {
            // Always 1 for the content row, plus 1 when related items exist.
            return 1 + ((mRelated != null && mRelated.count() > 0) ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_CONTENT : VIEW_TYPE_RELATED;
        }

        /**
         * A logged-out user is sent to the account screen. A logged-in user toggles membership of
         * mFavorites, and on success the user sees a toast and setupFavorite fetches the list
         * again, which refreshes both mFavorites and the label.
         */
        private void secondaryActionClicked(final Button secondaryActionButton) {
            if (!Channel.getInstance().hasLoggedIn()) {
                ((TVContentActivity) getActivity()).focusOnUserAccount(mClip);
            } else if (mFavorites != null) {
                if (mFavorites.contains(mClip) != -1) {
                    mFavorites.remove(mClip, new Channel.OnRemoteResultListener() {
                        @Override
                        public void onResult(OmsObj obj, Exception fatal) {
                            // Checked before using getContext or resources, because the reply can
                            // arrive after the fragment is detached.
                            if (OmsObj.isApiSuccess(obj) && isAdded()) {
                                String msg = getFavoriteLabel(R.string.removed_from_watchlist);
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                setupFavorite(secondaryActionButton);
                            }
                        }
                    });
                } else {
                    mFavorites.add(mClip, new Channel.OnRemoteResultListener() {
                        @Override
                        public void onResult(OmsObj obj, Exception fatal) {
                            if (OmsObj.isApiSuccess(obj) && isAdded()) {
                                String msg = getFavoriteLabel(R.string.added_to_watchlist);
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                setupFavorite(secondaryActionButton);
                            }
                        }
                    });
                }
            }
        }
    }
}

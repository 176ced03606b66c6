/*
 * Builds the rows of a category grid screen. getGridRow inflates or reuses a row view, records the
 * row's view id against the category label in mRefreshHash, shows an empty placeholder adapter and
 * starts an asynchronous category load. When the load returns, GridRowLoadListener acts only if
 * the row's recorded label still matches, then installs a GridViewAdaptor and
 * GalleryClickListener, shows an optional play-all button, or opens the category directly.
 * loadFeatured instead fills the row's flipper with one featured item per clip, and clicks in a
 * row open a category, a detail screen or playback.
 */
package com.welrino.template.ui.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.VerticalGridView;
import com.evtato.lucasoiltv.android.legacy.category.CategoryActivity;
import com.evtato.lucasoiltv.android.legacy.detail.FragmentBase;
import com.welrino.template.ui.tv.fix.TvFocusFixGallery;

import java.util.HashMap;

@SuppressLint({"InflateParams", "NewApi"})
public class GridRow {

    // Maps a row view id to the label of the category it was last bound to; a reused row
    // overwrites its entry, so a late load result for the previous category fails the label check
    // and is ignored.
    private HashMap<Integer, String> mRefreshHash = new HashMap<Integer, String>();

    public GridRow() {
    }

    // Switches the row into flipper mode, hiding the gallery and title; the flipper is emptied
    // first because the view may be reused.
    public View loadFeatured(Context ctx, ContentSet set, View view) {
        LayoutInflater li = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        if (view == null) {
            view = li.inflate(R.layout.grid_row, null);
        }
        TextView tv = (TextView) view.findViewById(R.id.main_grid_row_title);
        tv.setText("");
        view.findViewById(R.id.main_grid_row_gallery).setVisibility(View.GONE);
        view.findViewById(R.id.flipper).setVisibility(View.VISIBLE);

        ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        flipper.removeAllViews();
        for (int ii=0; ii < set.count(); ii++) {
            MovieClip video = (MovieClip)set.item(ii);
            View featuredItemView = createFeaturedItem(video, ctx);
            flipper.addView(featuredItemView);
        }
        return view;
    }

    // index selects the Category inside set; the returned row is empty until the category load
    // completes.
    public View getGridRow(Context ctx, ContentSet set, final int index, View convertView, AbstractLegacyFragment fragment) {
        LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView;
        Category cat = (Category)set.item(index);
        if (convertView == null) {
            rootView = li.inflate(R.layout.grid_row, null);
            // New rows need a distinct id to key mRefreshHash; below API 17 View.generateViewId is
            // unavailable, so the view's hash code is used instead.
            if (Build.VERSION.SDK_INT < 17){
                int hash = rootView.hashCode();
                rootView.setId(hash);
            } else{
                rootView.setId(View.generateViewId());
            }
        } else {
            rootView = convertView;
        }
        rootView.findViewById(R.id.main_grid_row_gallery).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.flipper).setVisibility(View.GONE);

        AppConsts.eDeviceType type = AppConsts.getDeviceType(ctx);
        if (type == AppConsts.eDeviceType.eAmzFireTV || type == AppConsts.eDeviceType.eTV) {
            rootView.findViewById(R.id.main_grid_row_main_row).setPadding(20, 8, 0, 0);
        }

        TextView tv = (TextView) rootView.findViewById(R.id.main_grid_row_title);

        String title = cat.getLabel();
        tv.setText(title);
        mRefreshHash.put(rootView.getId(), cat.getLabel());

        // Auto-expansion applies only for one specific channel code when the set holds exactly one
        // category and this is its first row.
        boolean autoExpandFirst = "5DJZN6FN".equals(AppConsts.CHANNEL_CODE) && set.count() == 1 && index == 0;

        // Every bind starts a new load, so a scrolled and reused row can have several loads
        // pending; only the one matching the current label is applied.
        cat.load(new GridRowLoadListener(ctx, rootView, fragment, autoExpandFirst));

        // Placeholder adapter until the category finishes loading
        TvFocusFixGallery gallery = (TvFocusFixGallery) rootView.findViewById(R.id.main_grid_row_gallery);
        // An empty adapter clears any clips left from the row's previous category while the load
        // is pending.
        BaseAdapter ad = new EmptyAdaptor();
        gallery.setAdapter(ad);

        return rootView;
    }
    
    // The play button needs ctx to be an Activity because of the cast in its click handler.
    private static View createFeaturedItem(final MovieClip video, final Context ctx)
    {
        LayoutInflater li = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout featuredItemView;

        // AppConsts.ORIENTATION equal to 1 selects the landscape featured layout.
        if(AppConsts.ORIENTATION == 1) {
            featuredItemView = (RelativeLayout) li.inflate(R.layout.featured_item_land, null);
        } else {
            featuredItemView = (RelativeLayout) li.inflate(R.layout.featured_item, null);
        }
        // Load image asynchronously from video model
        AsyncImageView imgView = (AsyncImageView) featuredItemView.findViewById(R.id.featured_image);
        imgView.setImageBitmapAsync(video);

        TextView titleText = (TextView)featuredItemView.findViewById(R.id.featured_title);
        TextView descText = (TextView)featuredItemView.findViewById(R.id.featured_description);

        Button playButton = (Button)featuredItemView.findViewById(R.id.imageButton1);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                App.startVideo((android.app.Activity) ctx, video, true, false);
            }
        });

        ImageView liveBadge = (ImageView)featuredItemView.findViewById(R.id.featured_live_badge_image);
        liveBadge.setVisibility(View.INVISIBLE);
        if(video.isLive())
            liveBadge.setVisibility(View.VISIBLE);

        titleText.setText(video.getTitle());
        descText.setText(video.getDescription());

        CustomColorUtils.setTabletTitleColor(titleText);
        CustomColorUtils.setTabletDescriptionColor(descText);

        RatingBar rb = (RatingBar) featuredItemView.findViewById(R.id.featured_ratingbar);

        // The rating bar is looked up from the inflated layout and skipped when it is null or user
        // ratings are disabled.
        if (AppConsts.isShowUserRatings() && rb != null) {
            float videoStarRating = video.getStarRating();
            rb.setVisibility(View.VISIBLE);
            rb.setRating(videoStarRating);
            rb.setIsIndicator(true);
        }
        return featuredItemView;
    }
    
    // ctx must be an Activity, since the no-backstack path casts it to finish it.
    private void startRow(Context ctx, Category category, boolean backstack) {
        Intent intent = new Intent(ctx, CategoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        intent.putExtras(bundle);
        // NEW_TASK with CLEAR_TOP plus finishing the current activity means Back does not return
        // to this grid.
        if (!backstack) {
            // Don't add to backstack:
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(intent);
            ((android.app.Activity)ctx).finish();
        } else {
            // The user is allowed to navigate back to categories
            ctx.startActivity(intent);
        }
    }
    
    private void startRow(Context ctx, Category category) {
        startRow(ctx, category, true);
    }

    private void startVerticalRow(Context ctx, Category category) {
        Intent intent = new Intent(ctx, VerticalGridView.class);
        Bundle bundle = new Bundle();
        // The show_ads extra is added only when channel ads are enabled, so its absence means no
        // ads.
        if (AppConsts.isShowChannelAds()) {
            bundle.putBoolean("show_ads", true);
        }
        bundle.putParcelable("category", category);
        intent.putExtras(bundle);
        ((android.app.Activity)ctx).startActivity(intent);
    }
    
    // Always reports zero items, so the gallery draws nothing and getView is never asked for a
    // view.
    private class EmptyAdaptor extends BaseAdapter {

        @Override
        public int getCount() {
            return(0);
        }

        @Override
        public Object getItem(int index) 
        {
            return(null);
        }

        @Override
        public long getItemId(int position) 
        {
            return(0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            return(null);
        }
        
    }

    private class GalleryClickListener implements AdapterView.OnItemClickListener {

        private final Context context;
        private final Category category;
        private final AbstractLegacyFragment fragment;

        private GalleryClickListener(final Context context, final Category category,
                                     final AbstractLegacyFragment fragment) {
            this.context = context;
            this.category = category;
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The last adapter position is treated as an entry that opens the whole category
            // rather than a clip.
            if (position == (parent.getAdapter().getCount()-1)) {
                boolean isLive = false;
                // A category set that exists but is empty opens the vertical grid; a null or
                // non-empty set opens CategoryActivity.
                ContentSet set = category.getCategorySet(isLive);
                if (set != null && set.count() == 0) {
                    startVerticalRow(context, category);
                } else {
                    startRow(context, category);
                }

            } else {
                GridViewAdaptor gva = (GridViewAdaptor)parent.getAdapter();
                MovieClip video = (MovieClip)gva.getItem(position);
                if (video != null) {
                    // With autoplay off, non-spotlight clips open the detail screen; spotlights,
                    // or any clip with autoplay on, start playback through the fragment.
                    if (!AppConsts.isDoAutoplay() && !video.isSpotlight()) {
                        App.startDetail((android.app.Activity) context, video);
                    } else {
                        FragmentBase.startVideo(fragment, video);
                    }
                }
            }
        }
    }

    // Receives the asynchronous category load started in getGridRow and binds the result to
    // rowView.
    private class GridRowLoadListener implements Channel.OnRemoteResultListener {

        private final Context ctx;
        private final AbstractLegacyFragment fragment;
        private final View rowView;
        private boolean autoExpand = false;

        private GridRowLoadListener(final Context ctx, final View rowView, final AbstractLegacyFragment fragment, final boolean autoExpand) {
            this.ctx = ctx;
            this.fragment = fragment;
            this.rowView = rowView;
            this.autoExpand = autoExpand;
        }

        @Override
        public void onResult(OmsObj obj, Exception fatal) {
            // Failed loads leave the placeholder adapter in place.
            if (OmsObj.isApiSuccess(obj)) {
                final Category category = (Category)obj;
                String url = mRefreshHash.get(rowView.getId());
                // Compared case-insensitively against the label stored when the row was bound; a
                // mismatch means the row now shows another category.
                if (url != null && url.equalsIgnoreCase(category.getLabel())) 
                {
                    boolean isLiveView = false;
                    // A null layout value counts as not live.
                    String value = category.getLayout();
                    if(value != null) {
                        isLiveView = value.equals("live_view");
                    }

                    // Play all starts the category's content set from index 0 and is offered only
                    // outside the live layout.
                    if (AppConsts.isDoPlayall() && !isLiveView)
                    {
                        Button playAll = (Button)rowView.findViewById(R.id.play_all_btn);
                        playAll.setVisibility(View.VISIBLE);
                        playAll.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                ContentSet set = category.getContentSet();
                                App.startVideos((android.app.Activity) ctx, set, 0, false, true);
                            }
                        });
                    }

                    // Auto-expansion needs a content set with a next item; otherwise the row is
                    // shown as a normal gallery.
                    if (autoExpand && category.getContentSet().hasNext()) {
                        startRow(ctx, category, false);
                    } else {
                        setupContentGalleryView(category, isLiveView);
                    }
                }
            }
        }

        /**
         * Live layouts list the spotlight set and pass whether any regular videos exist; other
         * layouts list only the content set and exclude spotlights.
         */
        public void setupContentGalleryView(final Category category, boolean isLiveView)
        {
            ContentSet spolights = category.getSpotlightSet();
            ContentSet videos = category.getContentSet();

            GridViewAdaptor gva;

            if (isLiveView) {
                // Show the Spotlights in the Galleries
                gva = new GridViewAdaptor(ctx, spolights, category, videos.count() > 0, false);
            } else {
                // Exclude Spotlights:
                gva = new GridViewAdaptor(ctx, videos, category, true, true);
            }

            TvFocusFixGallery gallery = (TvFocusFixGallery) rowView.findViewById(R.id.main_grid_row_gallery);
            gallery.setAdapter(gva);
            gallery.setOnItemClickListener(new GalleryClickListener(ctx, category, fragment));

            // Sets the starting selection so the first card is not at the edge: a live row with
            // more than two spotlights starts at 1.
            if (isLiveView) {
                if (spolights.count() > 2) {
                    gallery.setSelection(1);
                }
            } else {
                // With more than one video, landscape starts at index 2 when there are at least
                // three videos and otherwise at 1; portrait always starts at 1. Five videos in
                // landscape start at 2, and a single video keeps the default selection.
                if(videos.count() > 1)
                {
                    if((ctx.getResources().getConfiguration().orientation) == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        if (videos.count() > 2) {
                            gallery.setSelection(2);
                        } else {
                            gallery.setSelection(1);
                        }
                    } else {
                        gallery.setSelection(1);
                    }
                }
            }

        }
    }
}

/*
 * Shows a category as a vertical list of rows: an optional spotlight row, an optional
 * continue-watching row, then one carousel row per sub-category. init decides which special rows
 * exist by moving the position fields. The adapter derives its item count and view types from
 * those fields, and a sub-category row's index is its position minus carouselPosition. A sticky
 * spotlight is shown above the grid instead of as a row. Saved state holds the positions, paddings
 * and gradient visibility so a restored view lays out the same rows.
 */
package com.evtato.lucasoiltv.android.tv.content.carousel;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.content.TvContinueWatchingCache;
import com.evtato.lucasoiltv.android.tv.content.spotlights.TvSpotlightWidget;

public class TvContentCarouselWidget extends LinearLayout {
    /**
     * One id is generated per process and shared by all instances; Android saves and restores view
     * state only for views that have an id.
     */
    private static final int ID = View.generateViewId();

    private Category category;
    private boolean showSpotlights;

    /**
     * -1 means there is no spotlight row; otherwise it is 0.
     */
    private int spotlightPosition = -1;
    /**
     * -1 means there is no continue-watching row.
     */
    private int continueWatchingPosition = -1;
    private int carouselPosition = 0; // position of first carousel in list

    private VerticalGridView grid;

    private static final int VIEW_TYPE_SPOTLIGHT = 0;
    private static final int VIEW_TYPE_CAROUSEL = 1;
    private static final int VIEW_TYPE_CONTINUE_WATCHING = 2;

    public TvContentCarouselWidget(Context context) {
        super(context);

        setId(ID);

        LayoutInflater.from(getContext()).inflate(R.layout.tv_content_carousel_widget, this);

        grid = (VerticalGridView) findViewById(R.id.tv_content_carousel_widget_grid);
        // The grid lays out rows up to half the screen height beyond its visible area.
        grid.setExtraLayoutSpace(Resources.getSystem().getDisplayMetrics().heightPixels / 2);
        grid.setSaveChildrenPolicy(2);
        grid.setAdapter(new Adapter());

        if (AppConsts.isCellThumbnailOverlayEnabled()) {
            grid.setPadding(
                    grid.getPaddingLeft(),
                    grid.getPaddingTop(),
                    grid.getPaddingRight(),
                    getResources().getDimensionPixelSize(R.dimen.tv_overscan_extra_padding_bottom)
            );
        }
    }

    public void init(Category category, boolean showSpotlights) {
        // A repeat call with the same category and flag returns without change, so the position
        // fields are not moved twice.
        if (!category.equals(this.category) || showSpotlights != this.showSpotlights) {
            this.category = category;
            this.showSpotlights = showSpotlights;

            ContentSet spotlights = category.getSpotlightSet(false);
            // The spotlight is sticky only when spotlights are requested, the category says so
            // (falling back to the resource flag) and at least one spotlight exists.
            boolean hasStickySpotlights = showSpotlights &&
                    category.getHasStickySpotlights(getResources().getBoolean(R.bool.has_sticky_spotlights)) &&
                    spotlights.count() > 0;

            if (hasStickySpotlights) {
                ((TvSpotlightWidget)findViewById(R.id.tv_content_carousel_widget_spotlight)).init(category, true);
                findViewById(R.id.tv_content_carousel_widget_spotlight_gradient).setVisibility(VISIBLE);
            }
            else {
                // Otherwise a spotlight becomes the first row: spotlightPosition goes from -1 to 0
                // and every carousel row shifts down by one. With no spotlight at all, the grid
                // takes the overscan top padding instead.
                if (showSpotlights && spotlights.count() > 0) {
                    spotlightPosition++;
                    carouselPosition++;
                }
                else {
                    grid.setPadding(grid.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.tv_overscan_extra_padding_top), grid.getPaddingRight(), grid.getPaddingBottom());
                }
            }

            // Continue watching row is shown only on the first top-level category.
            if (category.equals(Channel.getInstance().getCategorySet(false).item(0)) &&
                    Channel.getInstance().getOptionInt("display_continue_watching_on_home", 0) == 1 &&
                    TvContinueWatchingCache.getInstance().getContinueWatching() != null) {
                // Continue watching takes the slot after any spotlight row. For example, with a
                // spotlight it sits at position 1, carouselPosition becomes 2, and sub-category i
                // is at position i + 2.
                continueWatchingPosition = carouselPosition;
                carouselPosition++;
            }

            grid.getAdapter().notifyDataSetChanged();
        }
    }

    public Category getCategory() {
        return category;
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only the spotlight type gets a spotlight widget; continue-watching and carousel rows
            // both use the row widget.
            return viewType == VIEW_TYPE_SPOTLIGHT ?
                    new ViewHolder(new TvSpotlightWidget(getContext())) :
                    new ViewHolder(new TvContentCarouselWidgetRow(getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // For a carousel row, position 3 with carouselPosition 2 binds sub-category item(1).
            if (getItemViewType(position) == VIEW_TYPE_SPOTLIGHT) {
                ((TvSpotlightWidget)holder.itemView).init(category, false);
            }
            else if (getItemViewType(position) == VIEW_TYPE_CONTINUE_WATCHING) {
                ((TvContentCarouselWidgetRow)holder.itemView).init(
                        TvContinueWatchingCache.getInstance().getContinueWatching(),
                        getResources().getString(R.string.continue_watching),
                        category
                );
            }
            else {
                ((TvContentCarouselWidgetRow)holder.itemView).init((Category)category.getCategorySet(false).item(position - carouselPosition));
            }
        }

        @Override
        public int getItemCount() {
            // The count is zero before init. Otherwise it is one per special row plus the
            // sub-categories; a spotlight, a continue-watching row and 5 sub-categories give 7.
            int count = 0;

            if (category != null) {
                if (spotlightPosition >= 0) {
                    count++;
                }

                if (continueWatchingPosition >= 0) {
                    count++;
                }

                count += category.getCategorySet(false).count();
            }

            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // A position field of -1 never matches a real position, so a missing row never claims
            // a slot.
            return (
                    position == spotlightPosition ?
                            VIEW_TYPE_SPOTLIGHT :
                            position == continueWatchingPosition ?
                                    VIEW_TYPE_CONTINUE_WATCHING :
                                    VIEW_TYPE_CAROUSEL
            );
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);

            // recycle clears the row's data so an off-screen row holds no content.
            if (holder.itemView instanceof TvContentCarouselWidgetRow) {
                ((TvContentCarouselWidgetRow) holder.itemView).recycle();
            }
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable("category", category);
        bundle.putBoolean("show_spotlights", showSpotlights);
        bundle.putBoolean("gradient_visible", findViewById(R.id.tv_content_carousel_widget_spotlight_gradient).getVisibility() == VISIBLE);
        bundle.putInt("spotlight_position", spotlightPosition);
        bundle.putInt("continue_watching_position", continueWatchingPosition);
        bundle.putInt("padding_top", grid.getPaddingTop());
        bundle.putInt("padding_bottom", grid.getPaddingBottom());
        bundle.putInt("carousel_position", carouselPosition);
        // The parent view's own state is nested inside the bundle so it is restored as well.
        bundle.putParcelable("super_state", super.onSaveInstanceState());

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that is not a Bundle is passed to super unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            category = (Category) bundle.getParcelable("category");
            showSpotlights = bundle.getBoolean("show_spotlights");

            // The saved flag only turns the gradient on; a false flag leaves its current
            // visibility.
            if (bundle.getBoolean("gradient_visible")) {
                findViewById(R.id.tv_content_carousel_widget_spotlight_gradient).setVisibility(VISIBLE);
            }

            spotlightPosition = bundle.getInt("spotlight_position");
            continueWatchingPosition = bundle.getInt("continue_watching_position");
            carouselPosition = bundle.getInt("carousel_position");
            int paddingTop = bundle.getInt("padding_top");
            int paddingBottom = bundle.getInt("padding_bottom");
            grid.setPadding(grid.getPaddingLeft(), paddingTop, grid.getPaddingRight(), paddingBottom);
            // Unwraps the nested parent state before handing it to super.
            state = bundle.getParcelable("super_state");
        }

        super.onRestoreInstanceState(state);
    }
}

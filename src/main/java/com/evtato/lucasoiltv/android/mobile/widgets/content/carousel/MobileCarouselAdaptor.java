/*
 * Feeds a vertical list for one category: up to two optional header rows, a spotlight and a
 * continue-watching row, followed by one horizontal row per subcategory. The constructor decides
 * once which headers exist and records their types in order in viewTypes. getItemViewType,
 * onBindViewHolder and getItemCount all read that list, so header positions come first and each
 * later position maps to a subcategory by subtracting the header count. The click handlers given
 * at construction are handed to each holder created, and the holder forwards taps to them.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content.carousel;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.ContentSet;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.widgets.CategoryClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.content.MobileContentSpotlightViewHolder;
import com.evtato.lucasoiltv.android.mobile.widgets.content.spotlight.MobileSpotlightWidget;

import java.util.ArrayList;

public class MobileCarouselAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be non-null, because the constructor, binding and getItemCount all dereference it
     * without a check.
     */
    private final Category mCategory;
    private final ContentSet mContinueWatching;
    private final CategoryClipClickHandler mCategoryClipClickHandler;
    private final MovieClipClickHandler mMovieClipClickHandler;

    private static final int VIEW_TYPE_SPOTLIGHT = 0;
    private static final int VIEW_TYPE_CONTINUE_WATCHING = 1;
    private static final int VIEW_TYPE_SUBCATEGORY = 2;

    /**
     * Header view types in display order, set only in the constructor; its size is the number of
     * positions before the first subcategory row.
     */
    private ArrayList<Integer> viewTypes;

    public MobileCarouselAdaptor(Category category,
                                 ContentSet continueWatching,
                                 CategoryClipClickHandler categoryClickHandler,
                                 MovieClipClickHandler movieClickHandler) {
        mCategory = category;
        mContinueWatching = continueWatching;
        mCategoryClipClickHandler = categoryClickHandler;
        mMovieClipClickHandler = movieClickHandler;

        viewTypes = new ArrayList<>();
        // The spotlight header is added only for a non-null, non-empty spotlight set, and ahead of
        // continue watching, so with both present position 0 is the spotlight and position 1 is
        // continue watching.
        if ((mCategory.getSpotlightSet() != null) &&
                (mCategory.getSpotlightSet().count() > 0))
        {
            viewTypes.add(VIEW_TYPE_SPOTLIGHT);
        }
        // A null or empty continue-watching set at construction time gets no row, so binding does
        // not build an empty in-progress row.
        if ((mContinueWatching != null) &&
                (mContinueWatching.count() > 0))
        {
            viewTypes.add(VIEW_TYPE_CONTINUE_WATCHING);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Positions past the headers are subcategory rows; for example, with only continue
        // watching present, position 0 returns 1 and position 3 returns 2.
        if (position >= viewTypes.size()) {
            type = VIEW_TYPE_SUBCATEGORY;
        } else {
            type = viewTypes.get(position);
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_SPOTLIGHT) {

            MobileSpotlightWidget spotlightWidget
                    = new MobileSpotlightWidget(parent.getContext());
            // The spotlight takes the parent's layout width value, which may be a size constant
            // such as MATCH_PARENT rather than pixels, and wraps its height.
            spotlightWidget.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            parent.getLayoutParams().width,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            spotlightWidget.setListener(mMovieClipClickHandler);
            vh = new MobileContentSpotlightViewHolder(spotlightWidget);

        } else if (viewType == VIEW_TYPE_CONTINUE_WATCHING) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating with a null root means the layout root's own layout attributes are not
            // turned into layout params; the list's layout manager supplies params when the row is
            // added.
            View root = inflater.inflate(R.layout.mobile_carousel_inprogress_row, null);

            MobileCarouselInProgressViewHolder inProgressHolder
                    = new MobileCarouselInProgressViewHolder(root);
            inProgressHolder.setListener(mMovieClipClickHandler);
            vh = inProgressHolder;

        } else {

            MobileCarouselRowWidget widget
                    = new MobileCarouselRowWidget(parent.getContext(),
                                                    mCategoryClipClickHandler,
                                                    mMovieClipClickHandler);
            vh = new MobileCarouselRowWidget.ViewHolder(widget);

        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the position rather than read from the holder, and each
        // branch casts the holder to the class onCreateViewHolder made for that same type.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_SPOTLIGHT) {
            MobileContentSpotlightViewHolder spotlightViewHolder
                    = (MobileContentSpotlightViewHolder)holder;
            spotlightViewHolder.update(mCategory.getSpotlightSet());
        } else if (viewType == VIEW_TYPE_CONTINUE_WATCHING) {
            MobileCarouselInProgressViewHolder contWatchViewHolder
                    = (MobileCarouselInProgressViewHolder)holder;
            contWatchViewHolder.update(mContinueWatching, mCategory.getThumbnailAspectRatio());
        } else if (viewType == VIEW_TYPE_SUBCATEGORY) {
            // The subcategory index is offset by the header count; with both headers present,
            // position 2 binds subcategory 0 and position 5 binds subcategory 3.
            int subcategoryPosition = position - viewTypes.size();
            Category subcategory = (Category)mCategory.getCategorySet(false)
                                                        .item(subcategoryPosition);
            MobileCarouselRowWidget.ViewHolder subcategoryViewHolder
                    = (MobileCarouselRowWidget.ViewHolder)holder;

            // Subcategory indices 1, 3, 5 and so on pass true, which the row widget turns into a
            // shaded background, so shading alternates from row to row.
            boolean even = ((subcategoryPosition % 2) == 1);
            subcategoryViewHolder.update(subcategory, even);
        }
    }

    @Override
    public int getItemCount() {
        // Header count plus subcategory count; for example, 2 headers and 4 subcategories give 6
        // rows.
        return viewTypes.size() + mCategory.getCategorySet(false).count();
    }
}

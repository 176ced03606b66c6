/*
 * Shows one subcategory as a titled horizontal row of tiles with an optional "See all" link. Each
 * update binds a category to the reused widget: it sets the title and shading, sizes the inner
 * RecyclerView to one tile's height, and installs a fresh MobileCarouselRowAdaptor over the
 * category's subcategories or content. When no content is present, it loads the content remotely
 * first. The category field records the current binding, so a late load result for an earlier
 * category is dropped.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content.carousel;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.CategoryClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

public class MobileCarouselRowWidget extends LinearLayout {

    /**
     * The category most recently bound; the load callback compares against it to detect that the
     * widget has since been rebound.
     */
    private Category category;
    private final TextView mTitleView;
    private final TextView mSeeAllView;
    private final RecyclerView mRecyclerView;
    private final CategoryClipClickHandler mCategoryClipClickHandler;
    private final MovieClipClickHandler mMovieClipClickHandler;

    public MobileCarouselRowWidget(Context context,
                                   CategoryClipClickHandler categoryClipClickHandler,
                                   MovieClipClickHandler movieClipClickHandler) {
        super(context);

        inflate(context, R.layout.mobile_carousel_row, this);

        mTitleView = findViewById(R.id.mobile_carousel_row_title);
        mTitleView.setTextColor(UIUtils.getCardTextColor());
        mSeeAllView = findViewById(R.id.mobile_carousel_row_see_all);
        mSeeAllView.setTextColor(UIUtils.getCardTextColor());
        mRecyclerView = findViewById(R.id.mobile_carousel_row_carousel);
        mCategoryClipClickHandler = categoryClipClickHandler;
        mMovieClipClickHandler = movieClipClickHandler;

    }

    public void update(final Category category, boolean even) {
        this.category = category;

        mTitleView.setText(category.getLabel());
        // Hidden on each bind and made visible only by setCategoryContents, so a recycled row does
        // not keep the link from a previous category.
        mSeeAllView.setVisibility(View.INVISIBLE);

        // True gives a partly transparent black band and false clears it; both cases are set
        // because widgets are reused across rows.
        if (even) {
            this.setBackgroundColor(0x50000000);
        } else {
            this.setBackgroundColor(Color.TRANSPARENT);
        }

        //ensure that the recycler view height works.
        MobileCarouselPosterWidget dummy = new MobileCarouselPosterWidget(getContext());
        // A throwaway tile sized for this category is measured with unspecified specs (a spec of 0
        // means UNSPECIFIED). Its natural height becomes the fixed height of the inner list, so
        // the row is one tile tall for this aspect ratio.
        dummy.setAspectRatio(category.getThumbnailAspectRatio());
        dummy.measure(0,0);
        mRecyclerView.getLayoutParams().height = dummy.getMeasuredHeight();

        // With no content yet, the row is first filled from whatever is present, such as
        // subcategories or an empty set, and filled again if the load succeeds.
        if ((category.getContentSet() == null) ||
                (category.getContentSet().count() == 0)) {
            setCategoryContents(category);
            category.load(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    if (OmsObj.isApiSuccess(obj)) {
                        // The widget may have been rebound to another category before the load
                        // finished, so results are applied only for the category still bound.
                        if (category.equals(MobileCarouselRowWidget.this.category)) {
                            setCategoryContents(category);
                        }
                    }
                }
            });
        } else {
            setCategoryContents(category);
        }
    }

    private void setCategoryContents(final Category category) {
        // "See all" is shown when the number of items exceeds
        // MobileCarouselRowAdaptor.MAX_SIZE, or when a category with
        // subcategories uses the grid layout.

        boolean grid;

        // Example: a category with 12 subcategories shows "See all", one with 5 subcategories
        // shows it only if it uses the grid layout, and one with no subcategories and 8 items does
        // not.
        if (category.hasSubCategories(false, false)) {
            if (category.getCategorySet(false).count() > MobileCarouselRowAdaptor.MAX_SIZE) {
                grid = true;
            } else if (category.isGridLayout()) {
                grid = true;
            } else {
                grid = false;
            }
        } else {
            // A null content set counts as no overflow.
            if ((category.getContentSet() != null) &&
                    (category.getContentSet().count() > MobileCarouselRowAdaptor.MAX_SIZE)) {
                grid = true;
            } else {
                grid = false;
            }
        }


        if (grid) {
            mSeeAllView.setVisibility(View.VISIBLE);
            mSeeAllView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCategoryClipClickHandler != null) {
                        mCategoryClipClickHandler.categorySelected(
                                category,
                                category.hasSubCategories(false, false));
                    }
                }
            });
        }

        // A new adapter is set on each call rather than updating the old one, so the second call
        // after a load rebuilds the row from the loaded data.
        mRecyclerView.setAdapter(
                new MobileCarouselRowAdaptor(
                        category.hasSubCategories(false, false) ?
                                category.getCategorySet(false) :
                                category.getContentSet(),
                        mMovieClipClickHandler,
                        mCategoryClipClickHandler,
                        category.showCategoryAssetTitles()
                ));
    }

    /**
     * The holder MobileCarouselAdaptor uses for subcategory rows; update only forwards to the
     * widget.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(MobileCarouselRowWidget itemView) {
            super(itemView);
        }

        public void update(Category category, boolean even) {
            ((MobileCarouselRowWidget)this.itemView).update(category, even);
        }

    }
}

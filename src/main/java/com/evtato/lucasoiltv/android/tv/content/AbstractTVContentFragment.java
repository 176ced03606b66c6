/*
 * Base for the TV content screens: it picks the concrete screen for a category and keeps track of
 * which region had focus. newInstance chooses a search, carousel or table fragment and passes the
 * category and the spotlight flag to it as arguments. The focused region is recorded in onPause,
 * written out in onSaveInstanceState, read back in onViewCreated and applied in onResume. mGrid
 * and mStickySpotlight are read here but never assigned in this class.
 */
package com.evtato.lucasoiltv.android.tv.content;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import android.view.View;

import com.cisco.infinitevideo.api.Category;
import com.evtato.lucasoiltv.android.AbstractTVFragment;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.content.carousel.TvContentCarouselFragment;
import com.evtato.lucasoiltv.android.tv.content.spotlights.TvSpotlightWidget;
import com.evtato.lucasoiltv.android.tv.content.table.TvContentTableFragment;
import com.evtato.lucasoiltv.android.tv.search.TVSearchFragment;

/**
 * Abstract base class for the tv content fragments
 *
 */
public abstract class AbstractTVContentFragment extends AbstractTVFragment {

    public static final String TAG = AbstractTVContentFragment.class.getSimpleName();

    public static final String KEY_CATEGORY = "category";
    public static final String KEY_SHOW_SPOTLIGHTS = "show_spotlights";
    public static final String KEY_FOCUS = "focus";

    /**
     * Which region had focus when last paused; FOCUS_NONE makes onResume focus the fragment's root
     * view instead.
     */
    public static final int FOCUS_NONE = -1;
    public static final int FOCUS_SPOTLIGHT = 0;
    public static final int FOCUS_GRID = 1;

    protected TvSpotlightWidget mStickySpotlight;
    protected Category mCategory;
    protected boolean mShowSpotlights;
    protected VerticalGridView mGrid;

    protected int mFocus = FOCUS_NONE;

    public static AbstractTVContentFragment newInstance(Category category, boolean showSpotlights) {
        AbstractTVContentFragment fragment;

        // The checks run in order: search first, then the carousel, which needs subcategories and
        // a layout other than "grid_cat_view", then the table for everything else. For example, a
        // category with subcategories but the "grid_cat_view" layout becomes a table.
        if (category.getCategoryType() == Category.SYSCAT_SEARCH) { // search category
            fragment = new TVSearchFragment();
        } else if (category.hasSubCategories(false, false) && !"grid_cat_view".equals(category.getLayout())){
            fragment = new TvContentCarouselFragment();
        } else {
            fragment = new TvContentTableFragment();
        }

        Bundle args = new Bundle();
        args.putParcelable(AbstractTVContentFragment.KEY_CATEGORY, category);
        args.putBoolean(AbstractTVContentFragment.KEY_SHOW_SPOTLIGHTS, showSpotlights);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The containsKey check keeps the FOCUS_NONE default on a first creation, when there is no
        // saved state.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_FOCUS)) {
            mFocus = savedInstanceState.getInt(KEY_FOCUS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_FOCUS, mFocus);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The spotlight is checked before the grid. mGrid is dereferenced without a null check, so
        // a subclass must have set it before the first pause.
        if (mStickySpotlight != null && mStickySpotlight.hasFocus()) {
            mFocus = FOCUS_SPOTLIGHT;
        } else if (mGrid.hasFocus()) {
            mFocus = FOCUS_GRID;
        } else {
            mFocus = FOCUS_NONE;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is left alone while the activity's menu holds it. The cast requires the host to be
        // a TVContentActivity.
        if (!((TVContentActivity)getActivity()).getMenu().hasFocus()) {
            if (mStickySpotlight != null && mFocus == FOCUS_SPOTLIGHT) {
                mStickySpotlight.requestFocus();
            } else if (mFocus == FOCUS_GRID) {
                mGrid.requestFocus();
            } else {
                getView().requestFocus();
            }
        }
    }

    public Category getCategory() {
        return mCategory;
    }

}

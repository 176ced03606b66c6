/*
 * Hosts a grid RecyclerView that shows a MobileContentAdapter's rows, or a no-results view when
 * there is nothing to list. The rows are content cards plus spotlight, in-progress and label rows.
 * init inflates the layout and installs a GridLayoutManager; its span sizes and item spacing both
 * read the shared adapter and columnCount fields. setListener must come before setContent, because
 * setAdapters copies the current handlers into a new adapter and sets the span count to the
 * computed cards per row. In layout preview, init alone installs an argument-free adapter.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.CategoryClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.content.inprogress.MobileInProgressWidget;
import com.evtato.lucasoiltv.android.mobile.widgets.content.spotlight.MobileSpotlightWidget;

/**
 * Mobile Content Widget - Render the content for the Mobile.
 */
public class MobileContentWidget extends LinearLayout {

    // Layout utility
    private final LayoutInflater mInflater;


    private MovieClipClickHandler movieClipClickHandler;

    private CategoryClipClickHandler categoryClipClickHandler;

    /**
     * Shared with ContentItemDecoration and ContentSpanSizeLookup, which query it during layout;
     * it is assigned in setAdapters.
     */
    MobileContentAdapter adapter;
    /**
     * Cards per row, kept equal to the grid's span count so that full-span rows and the right-edge
     * spacing line up.
     */
    int columnCount;

    public MobileContentWidget(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init(context, null);
    }

    public MobileContentWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        init(context, attrs);
    }

    public MobileContentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {

        // initiate the main UI from the layout widget
        mInflater.inflate(R.layout.mobile_content_widget, this, true);

        RecyclerView mContentRecyclerView = (RecyclerView) findViewById(R.id.content_frame);

        // Prepare the UI for the content.
        GridLayoutManager glManager  = new GridLayoutManager(context, 1, LinearLayoutManager.VERTICAL, false);
        // Span sizes are looked up per position, so full-span rows cover a whole row while cards
        // take one column each.
        glManager.setSpanSizeLookup(new ContentSpanSizeLookup());
        mContentRecyclerView.setLayoutManager(glManager);
        // A null animator turns off the item add, remove and change animations.
        mContentRecyclerView.setItemAnimator(null);
        mContentRecyclerView.addItemDecoration(new ContentItemDecoration(getResources()));

        // Layout preview: read the aspect ratio from the XML attributes and show placeholder items.
        if (isInEditMode()) {
            UIUtils.init(context);

            TypedArray attrArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MobileContentWidget, 0, 0);
            // Reads the first attribute of the MobileContentWidget styleable and falls back to 2
            // when it is not set in XML.
            int aspectRatio =  attrArray.getInt(0, 2);

            UIUtils.setDefaultAspectRatio(aspectRatio);

            glManager.setSpanCount(UIUtils.getCardCount(aspectRatio));
            this.columnCount = UIUtils.getCardCount(aspectRatio);
            mContentRecyclerView.setAdapter(new MobileContentAdapter());

        }

    }

    private void setAdapters( String label, int defaultAspectRatio, ContentSet contentSet, ContentSet spotlightSet, ContentSet continueWatching, boolean showTitle) {
        adapter = new MobileContentAdapter(movieClipClickHandler, categoryClipClickHandler, label, defaultAspectRatio, contentSet, spotlightSet, continueWatching, getResources().getString(R.string.continue_watching), showTitle);
        // Prepare the UI for the content.
        int cardCount = contentSet != null ? UIUtils.getCardCount(getContext(), defaultAspectRatio, contentSet.count()) : 1;
        columnCount = cardCount;
        RecyclerView mContentRecyclerView = (RecyclerView) findViewById(R.id.content_frame);
        mContentRecyclerView.setVisibility(View.VISIBLE);
        findViewById(R.id.mobileContentNoResults).setVisibility(View.GONE);
        ((GridLayoutManager) mContentRecyclerView.getLayoutManager()).setSpanCount(cardCount);
        mContentRecyclerView.setAdapter(adapter);
    }

    /**
     * There are three outcomes. Content present builds the adapter and shows the grid. No content
     * but a non-empty continueWatching builds the adapter and shows the grid together with the
     * no-results view. Neither hides the grid and shows only the no-results view, leaving any
     * earlier adapter in place.
     */
    public void setContent( String label, int defaultAspectRatio, ContentSet contentSet, ContentSet spotlightSet, ContentSet continueWatching, boolean showTitle, int categoryType) {
        if(contentSet == null || contentSet.count() == 0) {
            if(continueWatching != null && continueWatching.count() > 0) {
                setAdapters(label, defaultAspectRatio, contentSet, spotlightSet, continueWatching, showTitle);
                findViewById(R.id.mobileContentNoResults).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.mobileContentNoResults).setVisibility(View.VISIBLE);
                findViewById(R.id.content_frame).setVisibility(View.GONE);
            }
        } else {
            setAdapters(label, defaultAspectRatio, contentSet, spotlightSet, continueWatching, showTitle);
        }

        // if content + type IS favoritesList -> set custom textView on mobileContentNoResults
        if (categoryType == Category.SYSCAT_FAVORITES ){
            String noResultsTextOverride = Channel.getInstance().getOptionString("empty_favorites_text");
            if (noResultsTextOverride != null && !noResultsTextOverride.isEmpty() && !"null".equals(noResultsTextOverride)) {
                TextView noResultstextView = (TextView) findViewById(R.id.mobileContentNoResultsTextView);
                noResultstextView.setText(noResultsTextOverride);
            }
        }

    }

    /**
     * Returns false until an adapter is installed, and false for an adapter with no rows.
     */
    public boolean hasContent() {
        RecyclerView mContentRecyclerView = (RecyclerView) findViewById(R.id.content_frame);
        return (mContentRecyclerView.getAdapter() != null && mContentRecyclerView.getAdapter().getItemCount() > 0);
    }

    /**
     * Requires setContent to have installed a MobileContentAdapter first; the result is whatever
     * the adapter's updateInProgress returns.
     */
    public boolean updateInProgress(ContentSet continueWatching) {
        RecyclerView mContentRecyclerView = (RecyclerView) findViewById(R.id.content_frame);

        MobileContentAdapter mobileContentAdapter = (MobileContentAdapter) mContentRecyclerView.getAdapter();

        return mobileContentAdapter.updateInProgress(continueWatching);

    }

    /**
     * Set the Listeners.
     *
     * @param movieClipClickHandler
     * @param categoryClipClickHandler
     */
    public void setListener(MovieClipClickHandler movieClipClickHandler, CategoryClipClickHandler categoryClipClickHandler) {
        this.movieClipClickHandler = movieClipClickHandler;
        this.categoryClipClickHandler = categoryClipClickHandler;
    }

    /**
     * Adds left and bottom spacing to content cards, and right spacing to the card that closes
     * each row.
     */
    private class ContentItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public  ContentItemDecoration(Resources resources) {
            this.space = (int) resources.getDimension(R.dimen.mobile_content_items_spacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only content cards get spacing; spotlight, label and in-progress rows are left as they are.
            if(!(view instanceof MobileSpotlightWidget) && view.getId() != R.id.mobile_content_label_view_holder && !(view instanceof MobileInProgressWidget)) {

                outRect.left = space;
                outRect.bottom = space;
                // Position relative to the first content card, so rows ahead of the content do not
                // shift the column math.
                int position = parent.getChildAdapterPosition(view) - adapter.getContentStartingIndex();
                // Right spacing for a single item or for the last card of each row.
                if ( (adapter.getItemCount() - adapter.getContentStartingIndex() == 1) || (position > 0 && ( position + 1) % columnCount == 0)) {
                    outRect.right = space;
                }
            }
        }
    }

    private class ContentSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // Full-span rows take all columnCount spans; every other row takes one column.
            return adapter.isFullSpan(position) ? columnCount : 1;
        }
    }

}

/*
 * Lays out a clip's related content as a vertical staggered grid inside a LinearLayout. init
 * builds the RecyclerView with two columns. setRelatedContent then replaces the column count using
 * the first clip's thumbnail aspect ratio, attaches an adapter and adds spacing, or hides the grid
 * when there is nothing to show. setListener must come before setRelatedContent, because the
 * adapter keeps the listener it receives at that moment.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.details.related;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.content.spotlight.MobileSpotlightWidget;

public class MobileRelatedWidget extends LinearLayout{

    private RecyclerView mRelatedRecyclerView;
    public final LayoutInflater mInflater;
    private MovieClipClickHandler mListener;
    private int columnCount;

    public MobileRelatedWidget(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init(context, null);
    }

    public MobileRelatedWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        init(context, attrs);
    }

    public MobileRelatedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mInflater.inflate(R.layout.mobile_detail_related_widget, this, true);
        mRelatedRecyclerView = (RecyclerView) findViewById(R.id.related_content_frame);
        // With nested scrolling off, the grid does not take part in nested scroll dispatch with an
        // enclosing scrolling parent.
        mRelatedRecyclerView.setNestedScrollingEnabled(false);
        StaggeredGridLayoutManager glManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRelatedRecyclerView.setLayoutManager(glManager);
    }

    public void setRelatedContent(ContentSet relatedSet) {
        if (relatedSet != null && relatedSet.count() != 0) {
            MobileRelatedRecyclerViewAdapter mRelateAdap = new MobileRelatedRecyclerViewAdapter(mListener, relatedSet);
            // The column count for the whole grid follows item 0's aspect ratio. The decoration
            // below also reads columnCount to find the last column.
            columnCount = UIUtils.getRelatedCardCount(((MovieClip) relatedSet.item(0)).getThumbnailAspectRatio());
            ((StaggeredGridLayoutManager) mRelatedRecyclerView.getLayoutManager()).setSpanCount(columnCount);
            mRelatedRecyclerView.setAdapter(mRelateAdap);
            mRelatedRecyclerView.addItemDecoration(new ContentItemDecoration(getResources()));
        } else {
            // A null or empty set hides only the RecyclerView; the widget itself stays visible.
            mRelatedRecyclerView.setVisibility(GONE);
        }
    }

    public void setListener( MovieClipClickHandler listener) {
        mListener = listener;
    }

    /**
     * Adds mobile_content_items_spacing to the left and bottom of every item except spotlight
     * widgets and label holders, plus right spacing on the last column.
     */
    private class ContentItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public ContentItemDecoration( Resources resources ){
            super();
            space = (int) resources.getDimension(R.dimen.mobile_content_items_spacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if(!(view instanceof MobileSpotlightWidget)
                    && view.getId()!=R.id.mobile_content_label_view_holder) {
                outRect.left = space;
                outRect.bottom = space;
                int position = parent.getChildAdapterPosition(view);
                // Right spacing goes to positions whose index plus one is a multiple of
                // columnCount. With three columns those are positions 2, 5, 8 and so on, which
                // close each row when items fill rows in order.
                if (position > 0 && (position + 1) % columnCount == 0 ) {
                    outRect.right = space;
                }
            }
        }
    }
}

/*
 * Shows spotlight clips as a horizontally snapping carousel that auto-advances on phones.
 * setSpotlightContent installs a new MobileSpotlightAdapter and, for two or more clips, starts in
 * the middle of its large virtual range so the user can scroll either way. Auto-advance is a
 * chain: startScroll posts a ScrollRunnable after ten seconds, the runnable smooth-scrolls by one
 * item width, and the return to the idle scroll state calls startScroll again. Dragging, leaving
 * the window or hiding the window stops the chain, and becoming visible again restarts it.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content.spotlight;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.ContentSet;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

/**
 * Widget to display spotlight content.
 */
public class MobileSpotlightWidget extends LinearLayout {
    /**
     * Virtual item count for looping carousels; setSpotlightContent starts at half of it.
     */
    public static final int MAX_SIZE = 10000;
    /**
     * Delay before each automatic advance, in milliseconds (ten seconds).
     */
    private static final int SCROLL_TIMER = 10 * 1000;
    private RecyclerView mRecyclerView;
    private MovieClipClickHandler mListener;
    private ContentSet mSet;
    private ScrollRunnable mScrollRunnable;

    public MobileSpotlightWidget(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.mobile_spotlight_widget, this, true);
        mRecyclerView = (RecyclerView) findViewById(R.id.mobile_spotlight_list);
        //so that extra items are rendered & preloaded before they scroll on screen
        LinearLayoutManager layoutManager = new PreloadLinearLayoutManager(getContext());
        layoutManager.setOrientation(HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle after a drag or after an automatic step schedules the next step; a user
                // drag cancels the pending one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startScroll();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    stopScroll();
                }
            }
        });
        // The snap helper settles the list with one item aligned after a fling or drag.
        LinearSnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView(mRecyclerView);
    }

    public void setListener(MovieClipClickHandler listener) {
        mListener = listener;
    }

    public void setSpotlightContent(ContentSet set) {
        mSet = set;
        final MobileSpotlightAdapter adapter = new MobileSpotlightAdapter(set, mListener);
        mRecyclerView.setAdapter(adapter);
        if (set.count() > 1) {
            // Starting at 5000 leaves about 5000 items on either side for the looping scroll.
            mRecyclerView.scrollToPosition(MAX_SIZE / 2);
            mRecyclerView.post(new Runnable() {
                public void run() {
                    // This is posted so the shift runs after the jump above has been laid out;
                    // scrolling back by the item offset centres the item.
                    mRecyclerView.scrollBy(-adapter.getItemOffset(getContext()), 0);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }

    private void startScroll() {
        // Tablets and sets with fewer than two clips never auto-advance.
        if (UIUtils.isTablet()) {
            return;
        }
        if (mSet == null || mSet.count() < 2) {
            return;
        }
        // Cancelling first keeps at most one pending advance, even when idle and visibility events
        // both call startScroll.
        stopScroll();
        mScrollRunnable = new ScrollRunnable();
        mRecyclerView.postDelayed(mScrollRunnable, SCROLL_TIMER);
    }

    private void stopScroll() {
        if (mScrollRunnable != null) {
            mRecyclerView.removeCallbacks(mScrollRunnable);
        }
        mScrollRunnable = null;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            startScroll();
        } else {
            stopScroll();
        }
    }

    private class ScrollRunnable implements Runnable {
        @Override
        public void run() {
            if (mRecyclerView.isAttachedToWindow()) {
                // The step is skipped once the list has left the window; the chain only continues
                // through the next idle scroll state.
                mRecyclerView.smoothScrollBy(((MobileSpotlightAdapter) mRecyclerView.getAdapter()).getItemWidth(getContext()), 0);
            }
        }
    }

    private class PreloadLinearLayoutManager extends LinearLayoutManager {

        public PreloadLinearLayoutManager(Context context) {
            super(context);
        }

        /**
         * Laying out one extra spotlight width beyond the screen binds the next item before it
         * scrolls into view, so its image can load early.
         */
        @Override
        protected int getExtraLayoutSpace(RecyclerView.State state) {
            //load items that fit on the screen so they aren't disposed during scrolling
            return UIUtils.getSpotlightWidth();
        }
    }
}

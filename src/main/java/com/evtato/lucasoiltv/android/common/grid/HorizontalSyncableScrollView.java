package com.evtato.lucasoiltv.android.common.grid;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Observable;
import java.util.Observer;

/*
 *  A horizontal list of the grid (a channel row or the time bar) that follows the grid's
 *  HorizontalScrollSynchronizer.
 */
public class HorizontalSyncableScrollView extends RecyclerView implements Observer {

    public interface OnScrollStateListener {
        void onScrollStateChanged(HorizontalSyncableScrollView view, int newState);
    }

    private OnScrollStateListener scrollStateListener;
    private boolean scrollByUpdate = false;
    private boolean interceptTouchEvents = true;
    private boolean handleTouchEvents = true;

    public HorizontalSyncableScrollView(Context context) {
        super(context);
    }

    public HorizontalSyncableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSyncableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollStateListener(OnScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    /**
     * @param intercept false to leave touches to the cells
     * @param handle    false to not scroll this view by touch (it still follows the others)
     */
    public void setSyncTouchEvents(boolean intercept, boolean handle) {
        this.interceptTouchEvents = intercept;
        this.handleTouchEvents = handle;
    }

    /**
     * @return true while this view scrolls to follow the synchronizer
     */
    public boolean isScrollByUpdate() {
        return scrollByUpdate;
    }

    @Override
    public void update(Observable observable, Object source) {
        // The view that reported the scroll has moved already and is not moved again.
        if (source != this) {
            HorizontalScrollSynchronizer synchronizer = (HorizontalScrollSynchronizer) observable;
            // True only for this call, so code reacting to the scroll can tell a follow scroll
            // from a user scroll.
            scrollByUpdate = true;
            if (getChildCount() == 0 || isLayoutRequested()) {
                // not laid out yet: start at the synchronised position when it is
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(0, -synchronizer.getCurrentScrollX());
            } else {
                // Moves by the same distance as the source, not to an absolute position.
                scrollBy(synchronizer.lastScrollDelta, 0);
            }
            scrollByUpdate = false;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // a row has its height set: its cells (match_parent) fill it also when the parent measures at most
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST && getLayoutParams().height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(Math.min(getLayoutParams().height, MeasureSpec.getSize(heightSpec)), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(this, state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Intercepts only when enabled and RecyclerView itself would intercept.
        return interceptTouchEvents && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false when disabled leaves the touch to other views.
        return handleTouchEvents && super.onTouchEvent(e);
    }
}

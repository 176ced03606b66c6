/*
 * Shows the related items of a clip as a grid of SPAN_COUNT columns, filled by an adapter that
 * reads from the clip's related set. init(clip, percentage) swaps in a new clip and refreshes the
 * grid. The nested GridLayoutManager keeps left and right focus at the row edges. It also saves
 * the focused item's position and restores that focus when the widget next gets focus.
 */
package com.evtato.lucasoiltv.android.tv.details;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.content.TvContentItemWidget;

public class TvDetailsRelatedWidget extends LinearLayout {

    private static final int SPAN_COUNT = 4;

    private MovieClip clip;
    private GridLayoutManager layoutManager;
    private RecyclerView list;
    private double screenPercentage;

    public TvDetailsRelatedWidget(Context context) {
        super(context);
        init();
    }

    public TvDetailsRelatedWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvDetailsRelatedWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The inflated layout must declare the nested GridLayoutManager, or the cast fails; the span
     * count is forced to SPAN_COUNT whatever the layout sets.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_details_related_widget, this);
        list = (RecyclerView) findViewById(R.id.tv_details_related_widget_list);
        layoutManager = (GridLayoutManager) list.getLayoutManager();
        layoutManager.setSpanCount(SPAN_COUNT);
        list.setAdapter(new Adapter());
    }

    public void init(MovieClip clip, double screenPercentage) {
        // Refreshes only for a different clip, so the same clip passed with a new percentage keeps
        // the old percentage.
        if (!clip.equals(this.clip)) {
            this.clip = clip;
            this.screenPercentage = screenPercentage;
            list.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // A pending saved focus wins; otherwise normal descendant focus search runs.
        return layoutManager.restoreFocus() ? true : super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    public static class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {

        private View restoredFocus;

        public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public GridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public View onInterceptFocusSearch(View focused, int direction) {
            // Keep focus inside the grid at its left and right edges
            if (focused != null) {
                int position = getPosition(focused);
                // Because && binds tighter than ||, this is two separate edge tests. With 4
                // columns, position 4 (4 % 4 == 0) pressing left and position 7 ((7 + 1) % 4 == 0)
                // pressing right both keep focus where it is.
                if (position % SPAN_COUNT == 0 && direction == View.FOCUS_LEFT || (position + 1) % SPAN_COUNT == 0 && direction == View.FOCUS_RIGHT) {
                    return focused;
                }
            }
            focused = super.onInterceptFocusSearch(focused, direction);
            return focused;
        }

        /**
         * Works once: the saved view is cleared after the request, whatever the result.
         */
        public boolean restoreFocus() {
            if (restoredFocus != null) {
                boolean result = restoredFocus.requestFocus();
                restoredFocus = null;
                return result;
            }
            return false;
        }

        @Override
        public Parcelable onSaveInstanceState() {
            Bundle savedState = new Bundle();
            View focus = getFocusedChild();
            if (focus != null) {
                // Stored only when a child holds focus, so a restore without this key leaves
                // restoredFocus unset.
                savedState.putInt("focus_position", getPosition(focus));
            }
            savedState.putParcelable("super_state", super.onSaveInstanceState());
            return savedState;
        }

        @Override
        public void onRestoreInstanceState(Parcelable state) {
            if (state instanceof Bundle) {
                Bundle savedState = (Bundle) state;
                if (savedState.containsKey("focus_position")) {
                    // The saved position is used as a child index, and getChildAt returns null
                    // when there are fewer children.
                    restoredFocus = getChildAt(savedState.getInt("focus_position"));
                }
                // The parent state is unwrapped from the bundle before it is passed to super.
                state = savedState.getParcelable("super_state");
            }
            super.onRestoreInstanceState(state);
        }
    }

    private class Adapter extends RecyclerView.Adapter<TvContentItemWidget.ViewHolder> {

        @Override
        public TvContentItemWidget.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TvContentItemWidget.ViewHolder(getContext());
        }

        @Override
        public void onBindViewHolder(TvContentItemWidget.ViewHolder holder, int position) {
            // Thumbnail size comes from the column count, the parent clip's aspect ratio and the
            // screen share (the fragment passes 0.95 or 0.80).
            holder.getWidget().updateThumbnailSize(SPAN_COUNT, clip.getThumbnailAspectRatio(), screenPercentage);
            holder.getWidget().update((MovieClip) clip.getSetRelated().item(position));
        }

        @Override
        public int getItemCount() {
            // Gives 0 before the first init(clip, ...) call or when the clip has no related set.
            return clip != null && clip.getSetRelated() != null ? clip.getSetRelated().count() : 0;
        }

    }
}

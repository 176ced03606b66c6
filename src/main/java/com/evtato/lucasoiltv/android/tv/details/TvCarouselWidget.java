/*
 * Shows one row of content: an optional bold label above a horizontally scrolling grid of item
 * widgets backed by a ContentSet. The public init call rebuilds both children and stores the
 * content and episodic flag in fields that the inner adapter reads when it binds items. The row
 * height is fixed once per rebuild by measuring a throwaway sample item.
 */
package com.evtato.lucasoiltv.android.tv.details;

import android.content.Context;
import android.graphics.Paint;
import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.content.TvContentItemWidget;

public class TvCarouselWidget extends LinearLayout {
    /**
     * Generated once when the class loads, so the grid of every instance gets the same id.
     */
    private static final int ID = View.generateViewId();
    /**
     * Stays null until the public init runs; the adapter reports zero items in that state.
     */
    private ContentSet mContent;
    private boolean mIsEpisodic;

    public TvCarouselWidget(Context context) {
        super(context);
        init();
    }

    public TvCarouselWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvCarouselWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        // Lets children draw past this layout's bounds.
        setClipChildren(false);
    }

    public void init(ContentSet content, String label, boolean isEpisodic) {
        // content must be non-null. A repeat call with an equal set returns early even if label or
        // isEpisodic differ, so those changes are ignored.
        if (content.equals(mContent)) {
            return;
        }

        // Drops the previous label and grid so the rebuild never stacks rows.
        removeAllViews();

        mContent = content;
        mIsEpisodic = isEpisodic;

        if (label != null && !label.isEmpty()) {
            TextView text = new TextView(getContext());
            text.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            text.setText(label);
            // Only the left padding is replaced, with the item-spacing dimension; the other sides
            // copy this widget's own padding.
            text.setPadding(getResources().getDimensionPixelSize(R.dimen.tv_content_item_spacing),
                    getPaddingTop(), getPaddingRight(), getPaddingBottom());

            addView(text);
        }

        HorizontalGridView grid = new HorizontalGridView(getContext());
        grid.setId(ID);
        grid.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setSaveChildrenPolicy(HorizontalGridView.SAVE_LIMITED_CHILD);

        // Every item in the row shares this height, which comes from a sample sized with aspect
        // ratio 1, even though each item is later sized with its own clip ratio.
        grid.setRowHeight(calculateItemHeight());

        grid.setAdapter(new Adapter());

        addView(grid);
    }


    // Measures a sample item to size the row
    private int calculateItemHeight() {
        TvContentItemWidget view = new TvContentItemWidget(getContext());
        view.updateThumbnailSize(4, 1, 0.9);
        // Passing 0 for both specs means UNSPECIFIED with size 0, so the sample reports the size
        // it wants.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    private class Adapter extends RecyclerView.Adapter<TvContentItemWidget.ViewHolder> {
        @Override
        public TvContentItemWidget.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TvContentItemWidget.ViewHolder(getContext());
        }

        @Override
        public void onBindViewHolder(TvContentItemWidget.ViewHolder holder, int position) {
            // Assumes every item in the set is a MovieClip; any other type throws
            // ClassCastException here.
            MovieClip clip = (MovieClip) mContent.item(position);
            holder.getWidget().updateThumbnailSize(4, clip.getThumbnailAspectRatio(), 0.9);

            if (mIsEpisodic) {
                // Numbering is 1-based: the item at position 0 is labeled 1.
                holder.getWidget().update(clip, position + 1);
            } else {
                holder.getWidget().update(clip);
            }
        }

        @Override
        public int getItemCount() {
            return mContent != null ? mContent.count() : 0;
        }
    }
}

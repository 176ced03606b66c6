/*
 * Lays out one horizontal row of table cells, building a cell for each item in a slice of a shared
 * item list. init clears and refills the row on every bind, sizing each thumbnail for the full
 * requested cell count so a short last row keeps the same cell widths. Focus is held inside the
 * row at its two ends, and the index of the focused cell is saved and restored with instance
 * state.
 */
package com.evtato.lucasoiltv.android.tv.content.table;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.content.TvContentItemWidget;

import java.util.List;

public class TvContentTableWidgetRow extends LinearLayout {
    private static final int ID = View.generateViewId();

    public TvContentTableWidgetRow(Context context) {
        super(context);

        // Assign widget ID
        setId(ID);

        // Initialize layout
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);

        // Set row padding
        int paddingWidth = getResources().getDimensionPixelSize(R.dimen.tv_overscan_padding_width);
        setPadding(paddingWidth, 0, paddingWidth, 0);

        // Disable clip to padding
        setClipToPadding(false);
    }

    /**
     * Shows items start to start+count-1 of clips, stopping at the end of the list; with 10 items,
     * start 8 and count 4, it adds two cells, each newly created on every call.
     */
    public void init(List<OmsObj> clips, int aspectRatio, boolean showAssetTitles, int start, int count) {
        removeAllViews();
        for (int i = start; i < start + count && i < clips.size(); ++i) {
            // Create widget
            TvContentItemWidget widget = new TvContentItemWidget(getContext());

            // Resize thumbnails
            widget.updateThumbnailSize(count, aspectRatio, .95);

            // Initialize widget fields
            OmsObj obj = clips.get(i);
            // An item that is neither a clip nor a category is still added, with only its size and
            // title visibility set.
            if (obj instanceof MovieClip)
                widget.update((MovieClip) obj);
            if (obj instanceof Category)
                widget.update((Category) obj);

            // Update asset title visibility
            widget.showAssetTitles(showAssetTitles);

            // Add widget to row
            addView(widget);
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Keep focus in place when moving past the row's first or last item
        int count = getChildCount();
        // Returning the focused view makes left on the first cell and right on the last a no-op,
        // so focus does not leave the row sideways; an empty row defers to the parent.
        if (count > 0 && ((getChildAt(count - 1).equals(focused) && direction == View.FOCUS_RIGHT) ||
                (getChildAt(0).equals(focused) && direction == View.FOCUS_LEFT)))
            return focused;
        else
            return super.focusSearch(focused, direction);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Create state bundle
        Bundle bundle = new Bundle();

        // Save focus
        for (int i = 0; i < getChildCount(); ++i)
            if (getChildAt(i).hasFocus()) {
                // Only the first focused cell is stored; with none the key is absent, and restore
                // reads its default of -1.
                bundle.putInt("focus", i);
                break;
            }

        // Save super state
        bundle.putParcelable("super_state", super.onSaveInstanceState());

        // Return state bundle
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Check state type
        if (state instanceof Bundle) {
            // Cast state
            Bundle bundle = (Bundle) state;

            // Restore focus
            int focus = bundle.getInt("focus", -1);
            // Skips the request when the index no longer fits the rebuilt row or when the
            // activity's menu holds focus, so restoring does not pull focus away from the menu.
            if (focus >= 0 && focus < getChildCount() && !((TVContentActivity) getContext()).getMenu().hasFocus())
                getChildAt(focus).requestFocus();

            // Assign super state
            state = bundle.getParcelable("super_state");
        }

        // Restore state using parent method
        super.onRestoreInstanceState(state);
    }
}

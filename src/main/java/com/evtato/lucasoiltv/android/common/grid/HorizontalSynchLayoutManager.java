package com.evtato.lucasoiltv.android.common.grid;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;

/*
 *  The layout manager of a channel row; its scrolling can be switched off while a cell is selected
 *  so that the focused cell does not scroll the row away from the others.
 */
public class HorizontalSynchLayoutManager extends LinearLayoutManager {

    private boolean scrollingEnabled = true;

    public HorizontalSynchLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollingEnabled(boolean enabled) {
        this.scrollingEnabled = enabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // While off, RecyclerView ignores horizontal drags. It also ignores scrollBy() calls,
        // including those from the synchronizer.
        return scrollingEnabled && super.canScrollHorizontally();
    }
}

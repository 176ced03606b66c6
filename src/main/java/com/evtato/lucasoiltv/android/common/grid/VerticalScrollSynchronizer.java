/*
 * Keeps several vertical lists on the same rows. Each added list gets this as its scroll listener,
 * and any vertical scroll of one is replayed, pixel for pixel, on the others. scrollToRow puts
 * every list's given row at the top. Each list must use a LinearLayoutManager.
 */
package com.evtato.lucasoiltv.android.common.grid;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/*
 *  Keeps the grid's channel strip and channel rows on the same channels.
 */
public class VerticalScrollSynchronizer extends RecyclerView.OnScrollListener {

    private final List<RecyclerView> views = new ArrayList<>();
    /**
     * scrollBy on another list fires onScrolled for it, and this flag stops that scroll from being
     * replayed back.
     */
    private boolean isSyncing = false;

    public void addView(RecyclerView view) {
        views.add(view);
        view.addOnScrollListener(this);
    }

    public void scrollToRow(int row) {
        for (RecyclerView view : views) {
            ((LinearLayoutManager) view.getLayoutManager()).scrollToPositionWithOffset(row, 0);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // dy is 0 for horizontal-only scrolls, which are ignored.
        if (!isSyncing && dy != 0) {
            isSyncing = true;
            for (RecyclerView view : views) {
                if (view != recyclerView) {
                    view.scrollBy(0, dy);
                }
            }
            isSyncing = false;
        }
    }
}

package com.evtato.lucasoiltv.android.common.grid;

import java.util.Observable;

/*
 *  Keeps the horizontal scroll position of the grid's rows and time bar in step: a view that was
 *  scrolled reports the distance here and the other observers follow it.
 */
public class HorizontalScrollSynchronizer extends Observable {

    private int currentScrollX = 0;
    int lastScrollDelta = 0;

    public int getCurrentScrollX() {
        return currentScrollX;
    }

    /**
     * Moves the synchronised scroll position and the observers with it
     *
     * @param value    the distance scrolled, or the new position when absolute is true
     * @param source   the view that has scrolled already, or null
     * @param absolute true when value is a position
     */
    public void setScrollValue(int value, HorizontalSyncableScrollView source, boolean absolute) {
        // Never below 0. There is no upper bound here; GridView clamps to maxScrollX itself.
        int scrollX = Math.max(0, absolute ? value : currentScrollX + value);
        // Observers scroll by this delta. They are notified only when the position actually
        // changed.
        lastScrollDelta = scrollX - currentScrollX;
        currentScrollX = scrollX;
        if (lastScrollDelta != 0) {
            setChanged();
            notifyObservers(source);
        }
    }
}

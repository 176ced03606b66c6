/*
 * Wraps a MobileInProgressWidget as a RecyclerView row so an adapter can bind a continue-watching
 * ContentSet and an aspect ratio to it through update.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content;

import androidx.recyclerview.widget.RecyclerView;

import com.cisco.infinitevideo.api.ContentSet;
import com.evtato.lucasoiltv.android.mobile.widgets.content.inprogress.MobileInProgressWidget;

public class MobileContentInProgressViewHolder extends RecyclerView.ViewHolder {
    // The logging TAG
    private final String TAG = MobileContentInProgressViewHolder.class.getSimpleName();

    public MobileContentInProgressViewHolder(MobileInProgressWidget mobileSpotlightWidget) {
        super(mobileSpotlightWidget);
    }

    /**
     * Casts itemView back to the widget given to the constructor and hands both values straight to
     * it.
     */
    public void update(ContentSet continueWatching, int aspectRatio) {
        ((MobileInProgressWidget)itemView).setInProgressContent(continueWatching, aspectRatio);
    }

    public void updateEditMode() {

    }

}

/*
 * Wraps a MobileSpotlightWidget as a RecyclerView row so an adapter can bind a spotlight
 * ContentSet to it through update.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content;

import androidx.recyclerview.widget.RecyclerView;

import com.cisco.infinitevideo.api.ContentSet;
import com.evtato.lucasoiltv.android.mobile.widgets.content.spotlight.MobileSpotlightWidget;

public class MobileContentSpotlightViewHolder extends RecyclerView.ViewHolder {
    // The logging TAG
    private final String TAG = MobileContentSpotlightViewHolder.class.getSimpleName();

    public MobileContentSpotlightViewHolder(MobileSpotlightWidget mobileSpotlightWidget) {
        super(mobileSpotlightWidget);
    }

    /**
     * Relies on itemView being the widget given to the constructor, because the cast fails for any
     * other view.
     */
    public void update(ContentSet spotlightSet) {
        ((MobileSpotlightWidget)itemView).setSpotlightContent(spotlightSet);
    }

    public void updateEditMode() {

    }

}

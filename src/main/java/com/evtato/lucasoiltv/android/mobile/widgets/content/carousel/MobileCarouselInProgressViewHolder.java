/*
 * Holds the continue-watching row: it colours the row title once, then passes the listener and the
 * content through to the inner in-progress widget.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content.carousel;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cisco.infinitevideo.api.ContentSet;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.content.inprogress.MobileInProgressWidget;

/**
 * Used in the carousel to display the in-progress recycler row within the carousel
 */

public class MobileCarouselInProgressViewHolder
        extends RecyclerView.ViewHolder {
    private final MobileInProgressWidget widget;

    public MobileCarouselInProgressViewHolder(View itemView) {
        super(itemView);

        // The title must exist in the inflated row or setTextColor throws here.
        TextView title = itemView.findViewById(R.id.mobile_carousel_inprogress_title);
        title.setTextColor(UIUtils.getCardTextColor());
        widget = itemView.findViewById(R.id.mobile_carousel_inprogress_widget);
    }

    public void setListener(MovieClipClickHandler listener) {
        widget.setListener(listener);
    }

    /**
     * Called on each bind, so the widget's content and aspect ratio are replaced every time this
     * holder is reused.
     */
    public void update(ContentSet content, int aspectRatio) {
        widget.setInProgressContent(content, aspectRatio);
    }
}

/*
 * Supplies the tiles of one horizontal carousel row from a ContentSet of clips or categories,
 * capped at MAX_SIZE. It creates one poster widget per holder and hands each bound item the click
 * handlers and the title flag.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content.carousel;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.ContentSet;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.widgets.CategoryClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

public class MobileCarouselRowAdaptor
    extends RecyclerView.Adapter<MobileCarouselPosterWidget.ViewHolder> {

    /**
     * The row cap; MobileCarouselRowWidget compares counts against it to decide when to show "See
     * all".
     */
    public static final int MAX_SIZE = 10;
    private final ContentSet mContentSet;
    private final MovieClipClickHandler mMovieClipClickHandler;
    private final CategoryClipClickHandler mCategoryClipClickHandler;
    private boolean showAssetTitle = true;

    public MobileCarouselRowAdaptor(ContentSet contentSet,
                                    MovieClipClickHandler movieClipClickHandler,
                                    CategoryClipClickHandler categoryClipClickHandler,
                                    boolean showAssetTitle) {
        mContentSet = contentSet;
        mMovieClipClickHandler = movieClipClickHandler;
        mCategoryClipClickHandler = categoryClipClickHandler;
        this.showAssetTitle = showAssetTitle;
    }


    @Override
    public MobileCarouselPosterWidget.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MobileCarouselPosterWidget tileView
                = new MobileCarouselPosterWidget(parent.getContext());

        return new MobileCarouselPosterWidget.ViewHolder(tileView);
    }

    @Override
    public void onBindViewHolder(MobileCarouselPosterWidget.ViewHolder holder, int position) {
        // Because getItemCount caps the row at the set size, position is always below count here
        // and the modulo leaves it unchanged; for example, 7 items give positions 0 to 6.
        holder.update(
                mContentSet.item(position % mContentSet.count()),
                mMovieClipClickHandler,
                mCategoryClipClickHandler,
                showAssetTitle);

        // Every tile gets left spacing and only the last one also gets right spacing, so the row
        // ends with a gap as wide as the gaps between tiles.
        int pad = holder.itemView.getResources().getDimensionPixelSize(R.dimen.mobile_carousel_spacing);
        int right = 0;
        if (position == getItemCount() - 1) {
            right = pad;
        }
        holder.itemView.setPadding(pad, 0, right, 0);
    }

    @Override
    public int getItemCount() {
        //NOTE: shows at most MAX_SIZE items.
        int count;
        // A null set gives an empty row, so no tiles are bound and the set is not read.
        if (mContentSet == null) {
            count = 0;
        } else {
            int available = mContentSet.count();
            // This takes the smaller of available and MAX_SIZE: 4 items show 4 tiles, and 25 items
            // show 10.
            if (available < MAX_SIZE) {
                count = available;
            } else {
                count = MAX_SIZE;
            }
        }

        return count;
    }
}

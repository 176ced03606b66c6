/*
 * Renders one carousel tile, either a movie clip or a category, as a thumbnail with an optional
 * title, and wires a tap on it to the matching click handler. The public update dispatches on the
 * object's runtime type. Each private update first calls setAspectRatio to reset the tile sizes,
 * optionally enlarges the image and hides the title, then loads the thumbnail with Picasso and
 * installs a new click listener. The nested ViewHolder only casts itemView and forwards to these
 * methods, so an adapter can reuse one widget per holder.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content.carousel;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.CategoryClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.squareup.picasso.Picasso;

public class MobileCarouselPosterWidget extends LinearLayout {

    /**
     * The clickable container inside the inflated layout; click listeners are set on it rather
     * than on this widget itself.
     */
    private View mView;
    private TextView title;
    private ImageView image;

    public MobileCarouselPosterWidget(Context context) {
        super(context);

        inflate(context, R.layout.mobile_carousel_poster_widget, this);

        this.mView = findViewById(R.id.mobile_carousel_poster_widget);

        title = (TextView)findViewById(R.id.mobile_carousel_poster_widget_title);
        title.setTextSize(UIUtils.getCardTextSize());
        title.setTextColor(UIUtils.getCardTextColor());

        image = (ImageView)findViewById(R.id.mobile_carousel_poster_widget_thumbnail);
    }

    /**
     * The width comes from UIUtils for the ratio, and the height is derived from that width. Both
     * image params are overwritten on each call, so an earlier no-title enlargement does not build
     * up across rebinds.
     */
    public void setAspectRatio(int aspectRatio) {
        int width = UIUtils.getTileCardWidth(aspectRatio);
        title.getLayoutParams().width = width;
        image.getLayoutParams().width = width;
        image.getLayoutParams().height = (int)UIUtils.calculateCardHeightForWidth(width, aspectRatio);

        //clear the previous drawable before a new image is loaded
        image.setImageDrawable(null);
    }

    /**
     * Objects that are neither a MovieClip nor a Category are ignored, and the tile keeps whatever
     * the last bind set.
     */
    public void update(OmsObj obj,
                       MovieClipClickHandler movieClickHandler,
                       CategoryClipClickHandler categoryClickHandler,
                       boolean showAssetTitle) {
        if (obj instanceof MovieClip) {
            update((MovieClip)obj, movieClickHandler, showAssetTitle);
        } else if (obj instanceof Category) {
            update((Category) obj, categoryClickHandler, showAssetTitle);
        }
    }

    private void update(final MovieClip clip,
                        final MovieClipClickHandler clickHandler,
                        boolean showAssetTitle) {
        setAspectRatio(clip.getThumbnailAspectRatio());
        // Without a title, the image height grows by the category_image_no_title dimension.
        // Because setAspectRatio has just reset the height, this addition is applied once per
        // bind.
        if (!showAssetTitle) {
            image.getLayoutParams().height
                    = image.getLayoutParams().height
                    + (int)getResources().getDimension(R.dimen.category_image_no_title);
            title.setVisibility(View.GONE);
        }
        title.setText(clip.getTitle());

        // Picasso loads asynchronously into the image, and a new load into the same ImageView
        // replaces any pending request for it. The drawable was cleared in setAspectRatio, so a
        // recycled tile shows nothing until the new thumbnail arrives.
        Picasso.with(getContext())
                .load(clip.getThumbnailUrl())
                .into(image);

        // Each bind replaces the previous listener, so a tap reports the clip bound last; with a
        // null handler a tap does nothing.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHandler != null) {
                    clickHandler.onMovieClipClicked(
                            clip, MovieClipClickHandler.ACTION.DETAILS);}
            }
        });
    }

    private void update(final Category category,
                        final CategoryClipClickHandler clickHandler,
                        boolean showAssetTitle) {
        setAspectRatio(category.getThumbnailAspectRatio());
        title.setText(category.getLabel());
        if (!showAssetTitle) {
            image.getLayoutParams().height
                    = image.getLayoutParams().height
                    + (int)getResources().getDimension(R.dimen.category_image_no_title);
            title.setVisibility(View.GONE);
        }

        Picasso.with(getContext())
                .load(category.getThumbnailUrl())
                .into(image);
        // A tap reports the category together with whether it has subcategories, using the same
        // flags the row widget passes for its "See all" link.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHandler != null) {
                    clickHandler.categorySelected(
                            category, category.hasSubCategories(false, false));
                }
            }
        });
    }

    /**
     * Used by MobileCarouselRowAdaptor to bind tiles; the constructor's parameter type guarantees
     * that itemView is a MobileCarouselPosterWidget, so the casts below hold.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(MobileCarouselPosterWidget itemView) {
            super(itemView);
        }

        public void update(OmsObj obj,
                           MovieClipClickHandler movieClickHandler,
                           CategoryClipClickHandler categoryClickHandler,
                           boolean showAssetTitle) {
            ((MobileCarouselPosterWidget)this.itemView).update(
                            obj, movieClickHandler, categoryClickHandler, showAssetTitle);
        }

        public void setAspectRatio(int aspectRatio) {
            ((MobileCarouselPosterWidget)this.itemView).setAspectRatio(aspectRatio);
        }

    }

}

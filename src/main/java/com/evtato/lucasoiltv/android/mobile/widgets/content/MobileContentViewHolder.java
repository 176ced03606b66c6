/*
 * Binds one content card, either a MovieClip or a Category, to a poster image and title view, and
 * routes taps to the matching click handler. The constructor styles the card once from UIUtils.
 * update sizes the poster from the item's thumbnail aspect ratio, loads it with Picasso, and
 * stores the object that onClick later dispatches. updateEditMode fills the card with placeholder
 * data for layout preview.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content;

import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.CategoryClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class MobileContentViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

    /**
     * Object bound by the last update call; onClick reads it, so a recycled holder dispatches for
     * its current item.
     */
    private OmsObj mObj;

    // The poster image View
    private ImageView posterImage;

    // The name of the content
    private TextView title;

    // The logging TAG
    private final String TAG = MobileContentViewHolder.class.getSimpleName();

    // The Listeners
    private MovieClipClickHandler mMovieClickListener;
    private CategoryClipClickHandler mCategoryClickListener;

    /**
     * The view must contain ContentImageView and ContentTextView; both are looked up once here and
     * reused on every bind.
     */
    public MobileContentViewHolder(MovieClipClickHandler movieClickListener, CategoryClipClickHandler categoryClickListener, View view) {
        super(view);
        mMovieClickListener = movieClickListener;
        mCategoryClickListener = categoryClickListener;

        view.setOnClickListener(this);

        posterImage = (ImageView) view.findViewById(R.id.ContentImageView);
        title = (TextView) view.findViewById(R.id.ContentTextView);

        view.setBackgroundColor(UIUtils.getCardBackgroundColor());

        title.setTextSize( UIUtils.getCardTextSize());
        title.setTextColor(UIUtils.getCardTextColor());
    }

    /**
     * An object that is neither a MovieClip nor a Category is stored but leaves the views
     * unchanged.
     */
    public void update(OmsObj obj, int totalItemCount, boolean showTitle) {
        mObj = obj;

        // Set the thumbnail image of the title
        if (obj instanceof  MovieClip) {
            MovieClip clip = (MovieClip) obj;

            // Cards per row come from the thumbnail aspect ratio and the total item count. The
            // width follows from that count, and the height from the width and the aspect ratio,
            // so cards bound with the same inputs share one size.
            int itemCount = UIUtils.getCardCount(posterImage.getContext(), clip.getThumbnailAspectRatio(), totalItemCount);
            int defaultWidth = UIUtils.getTileCardWidth(posterImage.getContext(), itemCount);

            int decidedHeight = (int) UIUtils.calculateCardHeightForWidth(defaultWidth, clip.getThumbnailAspectRatio());
            posterImage.getLayoutParams().height = decidedHeight;
            Picasso.with(posterImage.getContext()).load(clip.getThumbnailUrl()).into(posterImage);
            title.setText(clip.getTitle());
            if (!showTitle) {
                title.setVisibility(View.GONE);
            }

            // Set the title of the item
            title.setText(clip.getTitle());
        } else if (obj instanceof Category) {
            Category cat = (Category)obj;

            int itemCount = UIUtils.getCardCount(posterImage.getContext(), cat.getThumbnailAspectRatio(), totalItemCount);
            int defaultWidth = UIUtils.getTileCardWidth(posterImage.getContext(), itemCount);

            int decidedHeight = (int) UIUtils.calculateCardHeightForWidth(defaultWidth, cat.getThumbnailAspectRatio());
            posterImage.getLayoutParams().height = decidedHeight;

            Picasso.with(posterImage.getContext()).load(cat.getThumbnailUrl()).into(posterImage);
            title.setText(cat.getLabel());
            if (!showTitle) {
                title.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Layout-preview filler sets a fixed tile height, a new random opaque colour on every call,
     * and a label built from the position.
     */
    public void updateEditMode(int position) {
        int height = UIUtils.getTileHeight();
        posterImage.getLayoutParams().height = height;
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        posterImage.setBackgroundColor( color);

        // Set the title of the item
        this.title.setText("Item " + position);

    }
    @Override
    public void onClick(View view) {
        if (mObj instanceof  MovieClip) {
            mMovieClickListener.onMovieClipClicked((MovieClip) mObj, MovieClipClickHandler.ACTION.DETAILS);
        } else if (mObj instanceof Category) {
            // Passes the category along with whether it has subcategories, queried with both flags
            // false.
            mCategoryClickListener.categorySelected((Category)mObj, ((Category) mObj).hasSubCategories(false, false));
        }
        Log.d(TAG, "clicked position = "+ this.getPosition());
    }


}

/*
 * Shows one search result row: a thumbnail sized from the clip's aspect ratio, with title,
 * duration, rating and an optional description. init inflates the row layout and then calls
 * setMovieClip with the still-null clip, so a new row starts blank at tile height. setMovieClip
 * fills or clears the views. setEditMode draws placeholder content when no clip is set.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.search;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class SearchResultItem extends LinearLayout {
    private MovieClip movieClip;
    private ImageView imageView;
    private TextView title;
    private TextView details;
    private TextView ratings;
    private TextView description;

    public SearchResultItem(Context context) {
        super(context);
        init();
    }

    public SearchResultItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SearchResultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mobile_search_result_item, this, true);
        imageView = (ImageView) findViewById(R.id.mobileSearchResultImage);
        title = (TextView) findViewById(R.id.mobileSearchResultTitle);
        details = (TextView) findViewById(R.id.mobileSearchResultDetails);
        ratings = (TextView) findViewById(R.id.mobileSearchResultRating);
        description = (TextView) findViewById(R.id.mobileSearchResultDescription);
        // When UIUtils turns descriptions off they stay hidden for the life of the row; the text
        // is still set, just not shown.
        if(UIUtils.showSearchResultDescriptions() == false)
            description.setVisibility(View.GONE);
        setMovieClip(movieClip);
    }

    public void setMovieClip(MovieClip clip) {
        this.movieClip = clip;

        // A null clip resets the image and every text, so a recycled row shows nothing from its
        // previous clip; only the height is reset, and the width stays as the last clip set it.
        if (movieClip == null) {
            imageView.setImageResource(android.R.color.transparent);
            imageView.getLayoutParams().height = UIUtils.getTileHeight();

            title.setText("");
            details.setText("");
            ratings.setText("");
            description.setText("");
        } else if (imageView != null) {
            // Both thumbnail dimensions come from the clip's aspect ratio; Picasso then loads the
            // image into the view asynchronously.
            imageView.getLayoutParams().height = UIUtils.getSearchThumbnailHeight(clip.getThumbnailAspectRatio());
            imageView.getLayoutParams().width = UIUtils.getSearchThumbnailWidth(clip.getThumbnailAspectRatio());

            title.setText(clip.getTitle());
            description.setText(clip.getDescription());
            ratings.setText(clip.getRating());
            details.setText(clip.getDurationText());
            Picasso.with(imageView.getContext()).load(clip.getThumbnailUrl()).into(imageView);
        }
    }

    /**
     * Acts only when no clip is set. It fills fixed sample text and paints a random opaque
     * background, with each RGB channel drawn from 0 to 255.
     */
    public void setEditMode(int position) {
        if (movieClip == null) {
            Random rnd = new Random();

            imageView.getLayoutParams().height = UIUtils.getTileHeight();
            imageView.setImageResource(android.R.color.transparent);

            title.setText("Search Result " + position);
            ratings.setText(" PG-13");
            details.setText(" 2016  1:20");

            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            imageView.setBackgroundColor(color);
        }
    }
}

/*
 * Shows one related clip as a poster image with a title, and turns a tap anywhere on the tile into
 * a details request. The adapter calls update on each bind, and the clip stored there is what
 * onClick later hands to the listener.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.details.related;

import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.squareup.picasso.Picasso;

public class MobileRelatedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private final String TAG = MobileRelatedViewHolder.class.getSimpleName();
    private MovieClip mClip;
    private ImageView relatedPosterView;
    private TextView relatedTitle;
    private MovieClipClickHandler mListener;

    public MobileRelatedViewHolder( MovieClipClickHandler listener, View item) {
        super(item);
        item.setOnClickListener(this);
        mListener = listener;
        relatedPosterView = (ImageView) item.findViewById(R.id.ContentImageView);
        relatedTitle = (TextView) item.findViewById(R.id.ContentTextView);
        relatedTitle.setTextSize(UIUtils.getCardTextSize());
    }

    public void update( MovieClip clip ){
        mClip = clip;
        // The height is set from the clip's thumbnail aspect ratio before the image load starts,
        // so the tile already has its final size while Picasso is still fetching.
        relatedPosterView.getLayoutParams().height = UIUtils.getRelatedTileHeight(clip.getThumbnailAspectRatio());
        Picasso.with(relatedPosterView.getContext()).load(clip.getThumbnailUrl()).into(relatedPosterView);
        relatedTitle.setText(clip.getTitle());
    }

    @Override
    public void onClick(View view) {
        // Reports the clip from the latest update with the DETAILS action; the adapter position is
        // only logged.
        mListener.onMovieClipClicked( mClip, MovieClipClickHandler.ACTION.DETAILS );
        Log.d(TAG,"clicked position = "+getPosition());
    }
}

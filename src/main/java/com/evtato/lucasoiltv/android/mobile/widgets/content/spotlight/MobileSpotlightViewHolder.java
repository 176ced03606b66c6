/*
 * Shows one spotlight clip image and reports taps to a MovieClipClickHandler, which gets the clip
 * stored by the latest update call.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content.spotlight;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.squareup.picasso.Picasso;

public class MobileSpotlightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  private ImageView mImageView;
  private MovieClip mClip;
  private MovieClipClickHandler mListener;

  public MobileSpotlightViewHolder(MovieClipClickHandler clickHandler, View v) {
    super(v);
    v.setOnClickListener(this);

    mImageView = (ImageView) v;
    mListener = clickHandler;
  }

  public
  void update(MovieClip clip) {
    mClip = clip;
    Picasso.with(mImageView.getContext()).load(clip.getSpotlightUrl()).fit().into(mImageView);
  }

  @Override
  public
  void onClick(final View view) {
    if (mListener != null) {

      // The view is disabled for 500 ms after a tap, so quick repeat taps do not send the same
      // clip twice.
      view.setEnabled(false);

      // Episodic clips open details and all other clips play full screen.
      mListener.onMovieClipClicked(mClip, (mClip.isEpisodic() ? MovieClipClickHandler.ACTION.DETAILS : MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN));
      view.postDelayed(new Runnable() {
        @Override
        public void run() {
          view.setEnabled(true);
        }
      }, 500);
    }
  }
}

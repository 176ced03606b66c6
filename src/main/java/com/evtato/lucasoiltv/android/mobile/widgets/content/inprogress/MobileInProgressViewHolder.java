/*
 * Binds one in-progress MovieClip to a card with a thumbnail, title, duration, progress bar and
 * play icon, and forwards taps to a MovieClipClickHandler. The constructor looks up the views
 * once, sizes the thumbnail from the aspect ratio and registers this holder as the click listener
 * on the thumbnail and the details button. update must run before any tap, because onClick reports
 * the clip stored by the latest update call.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content.inprogress;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.mobile.widgets.ProgressBarWidget;
import com.squareup.picasso.Picasso;

public class MobileInProgressViewHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener {
	private ImageView thumbnail;
	private TextView detailsButton;
	private TextView titleTextView;
	private TextView mobileInProgressDuration;
	private ProgressBarWidget progressBarWidget;
	private ImageView mobileInProgressPlayButton;
	private final MovieClipClickHandler movieClipClickHandler;
	private MovieClip mClip;
	/**
	 * Fraction of the thumbnail height used as the side length of the play icon.
	 */
	private static double PLAY_BUTTON_RELATIVE_SIZE = 0.4;

	public MobileInProgressViewHolder(MovieClipClickHandler movieClipClickHandler, View v, int aspectRatio) {
		super(v);

		thumbnail = (ImageView) v.findViewById(R.id.mobileInProgressthumbnail);
		titleTextView = (TextView) v.findViewById(R.id.mobileInProgressItemTitle);
		progressBarWidget = (ProgressBarWidget) v.findViewById(R.id.mobileInProgressBar);
		mobileInProgressPlayButton = (ImageView) v.findViewById(R.id.mobileInProgressPlayButton);
		detailsButton = (TextView) v.findViewById(R.id.mobileInProgressDetailsButton);
		mobileInProgressDuration = (TextView) v.findViewById(R.id.mobileInProgressDuration);

		mobileInProgressDuration.setTextSize(UIUtils.getCardTextSize());
		titleTextView.setTextSize(UIUtils.getCardTextSize());
		detailsButton.setTextSize(UIUtils.getCardTextSize());

		this.movieClipClickHandler = movieClipClickHandler;



		thumbnail.setOnClickListener(this);
		detailsButton.setOnClickListener(this);

		// The thumbnail size is fixed once per holder, so later binds keep the aspect ratio the
		// holder was created with.
		thumbnail.getLayoutParams().height = UIUtils.getContinueWatchingItemHeight(aspectRatio);
		thumbnail.getLayoutParams().width = UIUtils.getContinueWatchingItemWidth(aspectRatio);
	}

		public
		void update(MovieClip clip) {
		mClip = clip;

		titleTextView.setText(clip.getTitle());
		mobileInProgressDuration.setText(clip.getDurationText());

		// The play icon is a square whose side is 40% of the thumbnail height, truncated to an
		// int; a 250 px thumbnail gives a 100 px icon.
		mobileInProgressPlayButton.getLayoutParams().height = (int) (thumbnail.getLayoutParams().height * PLAY_BUTTON_RELATIVE_SIZE);
		mobileInProgressPlayButton.getLayoutParams().width = mobileInProgressPlayButton.getLayoutParams().height;

		// Watch progress is shown only for a logged-in user; otherwise the bar is removed from the
		// layout.
		if (Channel.getInstance().hasLoggedIn()) {
			progressBarWidget.setup(clip);
		}
		else {
			progressBarWidget.setVisibility(View.GONE);
		}

		// Picasso loads the thumbnail asynchronously, so the image can appear after the bind
		// returns.
		Picasso.with(thumbnail.getContext()).load(clip.getThumbnailUrl()).into(thumbnail);
	}

	@Override
	public void onClick(View view) {
		// A thumbnail tap asks to resume playback and a details tap asks for details; without a
		// handler, taps do nothing.
		if(movieClipClickHandler != null && thumbnail.equals(view)){
			movieClipClickHandler.onMovieClipClicked(mClip, MovieClipClickHandler.ACTION.RESUME_PLAYBACK);
		} else if (movieClipClickHandler != null && detailsButton.equals(view)) {
				movieClipClickHandler.onMovieClipClicked(mClip, MovieClipClickHandler.ACTION.DETAILS);
			}
	}
}

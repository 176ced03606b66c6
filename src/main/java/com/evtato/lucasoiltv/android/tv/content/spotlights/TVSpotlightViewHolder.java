/*
 * Binds one spotlight clip into an item view. It picks the image from the wide, 16x9 or poster
 * URL, sizes the view, and sets up the accessibility text and the click and key handling.
 * Selecting the holder undims its thumbnail and moves the shared scaled-video rectangle onto this
 * item. A click while this item's clip, its trailer or its linked clip is playing in the preview
 * starts full-screen playback of a clip chosen by the spotlight video type; any other click opens
 * details. isCurrentlyPlaying compares the proxy's current clip with this holder's clip, and the
 * adapter also relies on it when playback completes.
 */
package com.evtato.lucasoiltv.android.tv.content.spotlights;

import android.graphics.Color;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.Trailer;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TvIntent;
import com.evtato.lucasoiltv.android.tv.player.MediaControllerTV;
import com.evtato.lucasoiltv.android.tv.player.TVVideoProxy;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * The view holder used for TV spotlights items
 */
public class TVSpotlightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    private static final String TAG = TVSpotlightViewHolder.class.getSimpleName();
    /**
     * Translucent black applied as a color filter to thumbnails that are not selected.
     */
    private static final int COLOR_DIM = Color.parseColor("#80000000");
    private static final float ASPECT_RATIO_WIDE = 2F;
    private static final float ASPECT_RATIO_SPOTLIGHT = 2F;
    private static final float ASPECT_16x9 = 1F;

    private final TVVideoProxy videoProxy;
    private boolean isSelected;
    private ImageView thumbnail;
    private TextView title;
    private ImageView titleGradient;
    private MovieClip movieClip;
    /**
     * Item spacing in pixels; resizeScaledVideo takes half of it off each side of the item.
     */
    private final float margin;
    private Category category;


    public TVSpotlightViewHolder(View itemView, Category category, TVVideoProxy videoProxy) {
        super(itemView);
        this.videoProxy = videoProxy;
        this.category = category;
        this.margin = itemView.getResources().getDimensionPixelSize(R.dimen.tv_spotlight_item_spacing);
        thumbnail = itemView.findViewById(R.id.spotlight_thumbnail);
        title = itemView.findViewById(R.id.spotlight_title);
        title.setSelected(true);
        titleGradient = itemView.findViewById(R.id.spotlight_title_gradient);
    }

    public void bind(final MovieClip clip, final int position, int itemCount, int defaultHeight, int focusedHeight) {
        this.movieClip = clip;

        // 16x9 is the starting choice; the checks below may replace it, and each later one applies
        // only while the URL is still null.
        String url = clip.getSpotlight16x9Url();
        float aspectRatio = ASPECT_16x9;
        // base height for the focused image width; 0 lets the resize keep the aspect ratio
        int scaledHeight = 0;

        ////////////////  wide spotlights ////////////////

        if (category.getWideSpotlightsEnabled()) {
            url = clip.getSpotlightWideUrl();
            aspectRatio = ASPECT_RATIO_WIDE;
            scaledHeight = focusedHeight;
        }

        ////////////////  backup 16x9 spotlights ////////////////

        if (url == null) {
            url = clip.getSpotlight16x9Url();
            aspectRatio = ASPECT_16x9;
            scaledHeight = focusedHeight;
        }

        ////////////////  backup poster spotlights ////////////////

        if (url == null) {
            // The poster image is the last resort, and its scaled height is the unfocused row
            // height.
            url = clip.getSpotlightUrl();
            aspectRatio = ASPECT_RATIO_SPOTLIGHT;
            scaledHeight = defaultHeight;
        }

        // Heights arrive in dp and are multiplied by the screen density to get pixels; for
        // example, aspect 2, height 100 and density 1.5 give a width of 300 px.
        int defaultWidth = (int) (aspectRatio * defaultHeight * itemView.getResources().getDisplayMetrics().density);
        int scaledWidth = (int) (aspectRatio * scaledHeight * itemView.getResources().getDisplayMetrics().density);

        if (url != null) {
            // A fixed width keeps the item sized before the image arrives; once the resized load
            // succeeds, the width switches to wrap content.
            itemView.getLayoutParams().width = defaultWidth;
            Picasso.with(itemView.getContext()).load(url).into(this.thumbnail);
            Picasso.with(itemView.getContext()).load(url).resize(scaledWidth, (int) (focusedHeight * itemView.getResources().getDisplayMetrics().density)).into(this.thumbnail, new Callback() {
                @Override
                public void onSuccess() {
                    itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                @Override
                public void onError() {

                }
            });
        }
        this.title.setText(clip.getTitle());
        itemView.setOnClickListener(this);
        // Spoken position counts from 1 and wraps like the adapter: adapter position 7 with 5
        // clips reads "Title, 3 of 5."
        itemView.setContentDescription(String.format("%s, %d of %d.", clip.getTitle(), position % itemCount + 1, itemCount));
        itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onPopulateAccessibilityEvent(host, event);
            }
        });
        itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // On key-up of play or play/pause, episodic clips open details and all others play
                // full screen; any other key returns false and falls through to default handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP &&
                        (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY ||
                                keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                    TvIntent.sendMovieClipSelected(itemView.getContext(), clip,
                            clip.isEpisodic() ? MovieClipClickHandler.ACTION.DETAILS : MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
                    handled = true;
                }
                return handled;

            }
        });
    }

    public void select(boolean selected) {
        this.isSelected = selected;
        if (!this.isSelected) {
            thumbnail.setColorFilter(COLOR_DIM);
        } else {
            thumbnail.clearColorFilter();
            resizeScaledVideo();
        }
        // The title and gradient are toggled only for image spotlights when the app setting allows
        // it; for video spotlights their visibility is left as it is.
        if (AppConsts.showImageSpotlightTitle() && movieClip != null && !movieClip.isVideoSpotlight()) {
            this.titleGradient.setVisibility(this.isSelected ? View.VISIBLE : View.GONE);
            this.title.setVisibility(this.isSelected ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        if (movieClip != null) {
            // Full-screen playback needs this item's preview to be the one currently playing; a
            // paused or unrelated preview leads to the details screen instead.
            if (isCurrentlyPlaying() && videoProxy.getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.PLAYING) {
                MovieClip clipToPlay = null;
                switch (movieClip.getSpotlightVideoType()) {
                    case MovieClip.TYPE_SPOTLIGHT_VIDEO_STREAM_URL:
                        if (AppConsts.isSpotlightUrlFallbackToFullVideo()) {
                            Log.d(TAG, "play fullscreen spotlight, my clip: " + movieClip.getTitle());
                            clipToPlay = movieClip;
                        } else {
                            Log.d(TAG, "play fullscreen spotlight: stream url");
                            clipToPlay = movieClip.getTrailer();
                        }
                        break;
                    case MovieClip.TYPE_SPOTLIGHT_VIDEO_MY_ID:

                        Log.d(TAG, "play fullscreen spotlight, my clip: " + movieClip.getTitle());
                        clipToPlay = movieClip;
                        break;
                    // The trailer URL holds the numeric ID of another clip, which is looked up
                    // asynchronously.
                    case MovieClip.TYPE_SPOTLIGHT_VIDEO_OTHER_ID:
                        // the trailer URL holds the ID of another clip to look up
                        if (movieClip.getTrailer() != null) {
                            try {
                                Channel.getInstance().findMovie(Integer.parseInt(movieClip.getTrailer().getUrl()),
                                        new Channel.OnRemoteResultListener() {
                                            @Override
                                            public void onResult(OmsObj obj, Exception fatal) {
                                                // The lookup result is played only if this holder is
                                                // still selected, so a late answer after focus has
                                                // moved is dropped.
                                                if (isSelected && OmsObj.isApiSuccess(obj)) {
                                                    MovieClip otherClip = (MovieClip) obj;
                                                    boolean isTrailer = otherClip.getVideoType() == MovieClip.TYPE_TRAILER;
                                                    if (isTrailer) {
                                                        // A clip of trailer type is wrapped together with
                                                        // this spotlight's clip before it is played.
                                                        otherClip = new Trailer(movieClip, otherClip);
                                                    }
                                                    Log.d(TAG, "play fullscreen spotlight, other clip: " + otherClip.getTitle() + ", is trailer: " + isTrailer);
                                                    play(otherClip);
                                                }
                                            }
                                        });
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Failed to parse ID for other clip: " + movieClip.getTrailer().getUrl(), e);

                            }
                        }
                        break;
                    default:

                        Log.d(TAG, "play fullscreen spotlight: playback disabled");
                        break;
                }
                // For the other-ID and default cases clipToPlay is still null, so this call does
                // nothing; other-ID playback happens in the lookup callback.
                play(clipToPlay);
            } else {
                TvIntent.sendMovieClipSelected(itemView.getContext(), movieClip, MovieClipClickHandler.ACTION.DETAILS);
            }
        }
    }

    private void play(MovieClip clipToPlay) {
        if (clipToPlay != null) {
            MediaControllerTV.PLAY_BACK_STATE state = videoProxy.getPlaybackState();
            // The preview is stopped when a looping spotlight is playing, or when it is neither
            // playing nor buffering; in the other cases it is left running while the full-screen
            // request goes out.
            if (clipToPlay.isLoopSpotlight() && (state == MediaControllerTV.PLAY_BACK_STATE.PLAYING)) {
                videoProxy.stop();
            } else if ((state != MediaControllerTV.PLAY_BACK_STATE.PLAYING) && (state != MediaControllerTV.PLAY_BACK_STATE.BUFFERING)) {
                videoProxy.stop();
            }
            clipToPlay.disableAds(false);
            TvIntent.sendMovieClipSelected(itemView.getContext(), clipToPlay, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
        }
    }

    public boolean isCurrentlyPlaying() {
        boolean isPlaying = false;
        if (videoProxy.getCurrentPlaybackClip() != null && movieClip != null) {
            boolean isPlayingActualVideo = videoProxy.getCurrentPlaybackClip().equals(movieClip);
            // Trailer playback is tested only when the clip itself is not the one playing.
            boolean isTrailerPLaying = !isPlayingActualVideo && videoProxy.getCurrentPlaybackClip().equals(movieClip.getTrailer());
            // For other-ID spotlights, the playing clip's ID is compared with the ID stored in the
            // trailer URL.
            boolean isVideoInSystemPlaying = movieClip.getSpotlightVideoType() == MovieClip.TYPE_SPOTLIGHT_VIDEO_OTHER_ID &&
                    movieClip.getTrailer() != null &&
                    isTrailerIdEqual(videoProxy.getCurrentPlaybackClip().getId());

            Log.d(TAG, "isPlayingActualVideo:" + isPlayingActualVideo +
                    " isTrailerPLaying: " + isTrailerPLaying + "  isVideoInSystemPlaying: "
                    + isVideoInSystemPlaying);
            isPlaying = isPlayingActualVideo || isTrailerPLaying || isVideoInSystemPlaying;
        }
        return isPlaying;
    }

    /**
     * The caller checks that the trailer is non-null; a URL that is not a number counts as no
     * match.
     */
    private boolean isTrailerIdEqual(long id) {
        try {
            return Integer.parseInt(movieClip.getTrailer().getUrl()) == id;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public MovieClip getMovieClip() {
        return movieClip;
    }

    /**
     * Insets the item's on-screen bounds by half the margin on each side. For example, with
     * position (100,50), margin 20 and size 300x170, the rectangle is left 110, top 60, right 390,
     * bottom 210. It returns null and leaves the video alone when there is no clip or no proxy.
     */
    public Rect resizeScaledVideo() {
        Rect rect = null;
        if (getMovieClip() != null && videoProxy != null) {
            int[] pos = new int[2];
            itemView.getLocationOnScreen(pos);
            int left = (int) (pos[0] + margin / 2d);
            int top = (int) (pos[1] + margin / 2d);
            int right = left + (int) (itemView.getWidth() - margin);
            int bottom = top + (int) (itemView.getHeight() - margin);
            rect = new Rect(left, top, right, bottom);
            videoProxy.setScaledRectangle(rect);
        }
        return rect;
    }
}

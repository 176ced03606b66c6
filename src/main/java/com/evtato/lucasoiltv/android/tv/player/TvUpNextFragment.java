/*
 * Shows an up-next screen over playback: the current video shrinks into a rectangle beside details
 * of the playlist's next clip, and a one-second countdown runs until the player returns to full
 * screen. onCreateView reads the countdown length from the arguments, builds the two video
 * rectangles from dimension resources and wires the focus and click handlers. onResume shrinks the
 * video and starts the countdown, and onPause stops it and restores full screen. goToFullScreen is
 * the common exit: it resumes the current video or starts the next clip, then pops this fragment
 * after half a second; the countdownCancelled flag is shared by the ticks, both exits and the
 * lifecycle.
 */
package com.evtato.lucasoiltv.android.tv.player;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.AbstractTVFragment;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.squareup.picasso.Picasso;

public class TvUpNextFragment extends AbstractTVFragment {
    private TextView countdown;
    /**
     * Value shown on the next tick; it is set only in onCreateView, so a pause and resume continue
     * from where the countdown stopped rather than restarting.
     */
    private int secondsRemaining;
    private ImageView upNextThumbnail;
    private Rect unfocusedVideoRect;
    private Rect focusedVideoRect;

    /**
     * Checked at the start of every tick, so a tick that still runs after an exit or pause does
     * nothing.
     */
    private boolean countdownCancelled = false;

    /**
     * Kept as a single instance so that removeCallbacks in onPause matches the runnable posted by
     * countdown.
     */
    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            countdown();
        }
    };

    /**
     * The length goes into the arguments bundle, which onCreateView reads back; creating the
     * fragment without this factory leaves getArguments null there.
     */
    public static TvUpNextFragment newInstance(int secondsToCountdown) {
        TvUpNextFragment f = new TvUpNextFragment();

        Bundle args = new Bundle();
        args.putInt("countdown", secondsToCountdown);
        f.setArguments(args);

        return f;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_up_next_fragment, container, false);

        secondsRemaining  = getArguments().getInt("countdown");

        // Computed once and shared by the focus animation and onResume.
        unfocusedVideoRect = getUnfocusedVideoRect();
        focusedVideoRect = getFocusedVideoRect();

        final MovieClip upNextClip = App.getPlaylist().peekNextClip();

        final View videoLabel = view.findViewById(R.id.video_label);
        final View videoPlaceholder = view.findViewById(R.id.video_placeholder);

        // On focus the live video is animated between the two rectangles over 150 ms, the same
        // duration as the placeholder scale and label fade, so the video stays lined up with its
        // frame.
        videoPlaceholder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ValueAnimator animator;

                if (hasFocus) {
                    animator = ValueAnimator.ofObject(new MyRectEvaluator(),
                            unfocusedVideoRect
                            , focusedVideoRect);
                    videoPlaceholder.animate().setDuration(150).scaleX(1.1f).scaleY(1.1f).start();
                    videoLabel.animate().setDuration(150).alpha(1.0f).start();
                }
                else {
                    animator = ValueAnimator.ofObject(new MyRectEvaluator(),
                            focusedVideoRect
                            , unfocusedVideoRect);
                    videoPlaceholder.animate().setDuration(150).scaleX(1f).scaleY(1f).start();
                    videoLabel.animate().setDuration(150).alpha(0.0f).start();
                }

                animator.setDuration(150);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animator can keep firing after the fragment is detached, so the
                        // video proxy is only touched while it is added.
                        if (isAdded()) {
                            getVideoProxy().setScaledRectangle((Rect) animation.getAnimatedValue());
                        }
                    }
                });
                animator.start();
            }
        });

        // Selecting the small video keeps playing the current clip and expands it from its present
        // rectangle.
        videoPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToFullScreen(false, false);
            }
        });

        final View upNextLabel = view.findViewById(R.id.up_next_label);

        upNextThumbnail = (ImageView) view.findViewById(R.id.up_next_thumbnail);
        // The thumbnail is half the details-thumbnail size for the clip's aspect ratio;
        // setLayoutParams is called again so the changed width and height are applied.
        upNextThumbnail.getLayoutParams().width = UIUtils.getDetailsThumbnailWidth(upNextClip.getThumbnailAspectRatio())/2;
        upNextThumbnail.getLayoutParams().height = UIUtils.getDetailsThumbnailHeight(upNextClip.getThumbnailAspectRatio())/2;
        upNextThumbnail.setLayoutParams(upNextThumbnail.getLayoutParams());

        Picasso.with(getContext()).load(upNextClip.getThumbnailUrl()).into(upNextThumbnail);

        upNextThumbnail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    upNextThumbnail.animate().setDuration(150).scaleX(1.1f).scaleY(1.1f).start();
                    upNextLabel.animate().setDuration(150).alpha(1.0f).start();
                }
                else {
                    upNextThumbnail.animate().setDuration(150).scaleX(1f).scaleY(1f).start();
                    upNextLabel.animate().setDuration(150).alpha(0.0f).start();
                }
            }
        });

        // Selecting the thumbnail plays the next clip, growing it from the thumbnail's on-screen
        // bounds.
        upNextThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToFullScreen(true, true);
            }
        });

        TextView title = (TextView) view.findViewById(R.id.up_next_title);
        title.setText(upNextClip.getTitle());

        TextView duration = (TextView) view.findViewById(R.id.up_next_meta);
        duration.setText(upNextClip.getDurationText()+" "+upNextClip.getPublishDateString());

        TextView rating = (TextView) view.findViewById(R.id.up_next_rating);
        // The rating row is hidden when the rating is null, empty or the literal text "null".
        if (upNextClip.getRating() != null && !upNextClip.getRating().isEmpty() && !"null".equals(upNextClip.getRating())) {
            rating.setText(upNextClip.getRating());
        }
        else {
            rating.setVisibility(View.GONE);
        }

        TextView description = (TextView) view.findViewById(R.id.up_next_description);
        description.setText(upNextClip.getDescription());

        countdown = (TextView) view.findViewById(R.id.up_next_countdown);

        return view;
    }

    /**
     * Each tick shows the current value, then decrements it. Starting from 3 it shows 3, 2, 1 and
     * 0, and on the tick that shows 0 the value drops to -1 and the player goes full screen.
     * Starting from 0 it goes full screen on the first tick.
     */
    private void countdown() {
        if (countdownCancelled || !isAdded()) {
            return;
        }

        countdown.setText(getString(R.string.up_next_countdown, secondsRemaining--));
        if (secondsRemaining < 0) {
            goToFullScreen(false, true);
        }
        else {
            // Posting through the countdown view lets onPause cancel the pending tick with
            // removeCallbacks on the same view.
            countdown.postDelayed(countdownTick, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The video is placed in the unfocused rectangle and switched to scaled mode before the
        // countdown is re-armed.
        getVideoProxy().setAllowScaledVideo(false);
        getVideoProxy().setScaledRectangle(unfocusedVideoRect);
        getVideoProxy().goToScaledVideo(true);

        countdownCancelled = false;
        countdown();
    }

    @Override
    public void onPause() {
        super.onPause();

        countdownCancelled = true;
        // If the user leaves without choosing, the video is returned to full screen unless it is
        // already there.
        countdown.removeCallbacks(countdownTick);

        if (getVideoProxy().getState() != TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN) {
            getVideoProxy().goFullScreen(true);
        }
    }

    private void goToFullScreen(boolean playNext, boolean scaleFromUpNext) {
        // Set first so that no pending tick can trigger a second exit.
        countdownCancelled = true;

        if (scaleFromUpNext) {
            Rect r = new Rect();
            upNextThumbnail.getGlobalVisibleRect(r);
            getVideoProxy().setScaledRectangle(r);
        }

        // Play this video full screen
        getVideoProxy().setAllowScaledVideo(true);
        // Scaled video is allowed only around the start or full-screen call and is disabled again
        // straight after it.
        if (playNext) {
            getVideoProxy().startVideo(App.getPlaylist().getNextClip(), TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN, false);
        }
        else {
            getVideoProxy().goFullScreen(true);
        }

        getVideoProxy().setAllowScaledVideo(false);

        // Pop out of the countdown
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 500 ms delay lets the transition begin before the fragment is popped. The
                // isStateSaved check avoids popping after the state is saved, which
                // FragmentManager rejects with an IllegalStateException.
                if (isAdded() && !isStateSaved()) {
                    getFragmentManager().popBackStack();
                }
            }
        }, 500);
    }

    /**
     * Builds the rectangle from an offset and a size; for example x=100, y=50, width=640 and
     * height=360 give left 100, top 50, right 740, bottom 410.
     */
    private Rect getUnfocusedVideoRect() {
        int x = getResources().getDimensionPixelSize(R.dimen.tv_up_next_unfocused_video_x);
        int y = getResources().getDimensionPixelSize(R.dimen.tv_up_next_unfocused_video_y);
        int width = getResources().getDimensionPixelSize(R.dimen.tv_up_next_unfocused_video_width);
        int height = getResources().getDimensionPixelSize(R.dimen.tv_up_next_unfocused_video_height);

        return new Rect(x, y, x+width, y+height);
    }

    private Rect getFocusedVideoRect() {
        int x = getResources().getDimensionPixelSize(R.dimen.tv_up_next_focused_video_x);
        int y = getResources().getDimensionPixelSize(R.dimen.tv_up_next_focused_video_y);
        int width = getResources().getDimensionPixelSize(R.dimen.tv_up_next_focused_video_width);
        int height = getResources().getDimensionPixelSize(R.dimen.tv_up_next_focused_video_height);

        return new Rect(x, y, x+width, y+height);
    }

    /**
     * Moves each edge linearly from start to end and truncates toward zero; left 100 to 201 at
     * fraction 0.5 gives 150. A new Rect is returned for each frame, so the shared start and end
     * rectangles are not changed.
     */
    private static class MyRectEvaluator implements TypeEvaluator<Rect> {

        @Override
        public Rect evaluate(float fraction, Rect startRect, Rect endRect) {
            int left = startRect.left + (int)((endRect.left - startRect.left) * fraction);
            int top = startRect.top + (int)((endRect.top - startRect.top) * fraction);
            int right = startRect.right + (int)((endRect.right - startRect.right) * fraction);
            int bottom = startRect.bottom + (int)((endRect.bottom - startRect.bottom) * fraction);

            return new Rect(left, top, right, bottom);
        }
    }
}

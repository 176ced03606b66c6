/*
 * Hosts a MediaControllerTV player inside a resizable container and moves it between a small
 * on-screen rectangle and full screen. startVideo decides whether to tear down and recreate the
 * player, builds the current playlist through App (a series season, a play-all category set or the
 * single clip), starts playback and then calls showVideo to pick the on-screen mode. goFullScreen,
 * goToScaledVideo and setScaledRectangle share scaled_video_state, scaledRectangle and
 * currentAnimation, and every mode change goes through setScaledVideoState. Registered callbacks
 * are kept in a set so they can be attached to each newly created player.
 */
package com.evtato.lucasoiltv.android.tv.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.core.util.Pair;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.Series;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.MediaPlayerManager;
import com.cisco.infinitevideo.commonlib.players.VideoAnalyticsMetadata;
import com.cisco.infinitevideo.commonlib.players.subtitles.MobileClosedCaptionSettings;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.tv.TvIntent;
import com.evtato.lucasoiltv.android.tv.content.spotlights.TvSpotlightVideoOverlayWidget;
import com.evtato.lucasoiltv.android.tv.player.overlay.TVVideoOverlay;

import java.util.HashSet;
import java.util.Set;

public class TVVideoWidget extends FrameLayout {
    private static String TAG = TVVideoWidget.class.getSimpleName();

    /**
     * Bundle keys for the saved rectangle and the state ordinal, stored next to the
     * "instanceState" key that holds the superclass state.
     */
    private static final String STATE_KEY_SCALED_RECTANGLE = TVVideoWidget.class.getSimpleName()+"_RECT";
    private static final String STATE_KEY_STATE = TVVideoWidget.class.getSimpleName()+"_STATE";

    /**
     * Active player, or null when nothing is loaded; getPlaybackState reports IDLE in that case,
     * and startVideo replaces it on every restart.
     */
    private MediaControllerTV mediaPlayer;

    /**
     * Clip currently loaded; startVideo compares against it to decide on a restart, and the
     * asynchronous series callback uses it to drop results for a clip that is no longer current.
     */
    private MovieClip clip;

    private TVVideoOverlay videoOverlay;
    private TvSpotlightVideoOverlayWidget spotlightVideoOverlay;
    /**
     * Resize animation in flight; it is cancelled before any direct resize so it cannot overwrite
     * the new bounds, and setPlayerVisibiity takes alpha control away from it.
     */
    private ResizeAnimation currentAnimation;
    private FadeInAnimation  currentFadeAnimation;
    private FrameLayout scalableContainer;
    /**
     * Target bounds in screen pixels for scaled mode, used both by direct resizes and as the end
     * point of the shrinking animation.
     */
    private Rect scaledRectangle;

    public enum SCALED_VIDEO_STATE {
        FULL_SCREEN,
        SCALED_VIDEO
    }

    /**
     * Starts as SCALED_VIDEO in init; later changes go only through setScaledVideoState.
     */
    private SCALED_VIDEO_STATE scaled_video_state;
    /**
     * Read by the back-key handler to choose between shrinking the video and stopping it.
     */
    private boolean isScaledVideoPlaybackAllowed = false;

    /**
     * A set, so adding the same callback twice has no effect; each entry is re-attached to every
     * new player in startVideo.
     */
    private Set<IPlayerFactory.PlayerCallback> listeners = new HashSet<IPlayerFactory.PlayerCallback>();

    public TVVideoWidget(Context context)
    {
        super(context);
        init(context);
    }
    public TVVideoWidget(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        init(context);
    }
    public TVVideoWidget(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context,attrs,defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        // Inflated with attachToRoot true, so the overlays and the scalable container become
        // children of this widget and the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.tv_player_widget,this,true);
        videoOverlay = (TVVideoOverlay)findViewById(R.id.tv_video_overlay);
        spotlightVideoOverlay = (TvSpotlightVideoOverlayWidget)findViewById(R.id.tv_spotlight_video_overlay);
        // Assigned directly instead of through setScaledVideoState, so no broadcast, caption
        // update or analytics update happens during construction.
        this.scaled_video_state = SCALED_VIDEO_STATE.SCALED_VIDEO;
        videoOverlay.disable();
        scalableContainer = (FrameLayout)findViewById(R.id.tv_scalable_video_container);

        // Zero-size rectangle at the screen centre: on a 1920x1080 screen left=right=960 and
        // top=bottom=540. Because the state is SCALED_VIDEO and no rectangle is stored yet,
        // setScaledRectangle resizes the container to 0x0 at that point.
        setScaledRectangle(new Rect ((int)UIUtils.getScreenWidth()/2,(int)UIUtils.getScreenHeight()/2,(int)UIUtils.getScreenWidth()/2,(int)UIUtils.getScreenHeight()/2));
        // The widget stays invisible until playback is shown.
        setAlpha(0);
    }


    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            scaledRectangle = bundle.getParcelable(STATE_KEY_SCALED_RECTANGLE);
            // The saved ordinal is mapped back through values(), so reordering the enum would
            // change how saved states are read.
            if (SCALED_VIDEO_STATE.values()[bundle.getInt(STATE_KEY_STATE)] == SCALED_VIDEO_STATE.FULL_SCREEN)
                goFullScreen(false);
            // The superclass state was wrapped by onSaveInstanceState and must be unwrapped before
            // it is handed to super.
            state = bundle.getParcelable("instanceState");
        }
        if (scaled_video_state == SCALED_VIDEO_STATE.FULL_SCREEN)
            goFullScreen(false);
        super.onRestoreInstanceState(state);

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state together with this widget's mode and rectangle; the rectangle
        // is left out when it is null.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt(STATE_KEY_STATE,scaled_video_state.ordinal());
        if (scaledRectangle != null)
            bundle.putParcelable(STATE_KEY_SCALED_RECTANGLE,scaledRectangle);
        return bundle;
    }

    /**
     * In scaled mode a changed rectangle is applied at once, after cancelling any running
     * animation that would otherwise keep moving the container; in full screen it is only stored
     * and used by the next goToScaledVideo.
     */
    protected void setScaledRectangle(Rect scaledRectangle)
    {
        if (getScaledVideoState() == SCALED_VIDEO_STATE.SCALED_VIDEO && !scaledRectangle.equals(this.scaledRectangle))
        {
            if (this.currentAnimation != null)
                this.currentAnimation.cancel();
            // resize takes the height before the width, hence bottom-top comes before right-left.
            resize(this.scalableContainer,scaledRectangle.left,scaledRectangle.top,
                    scaledRectangle.bottom-scaledRectangle.top,
                    scaledRectangle.right-scaledRectangle.left);
        }
        this.scaledRectangle=scaledRectangle;
    }

    /**
     * Animates only when actually leaving full screen; otherwise it jumps to the rectangle,
     * visible only while PLAYING. Whether or not a rectangle exists, it gives up focus and clears
     * the keep-screen-on flag.
     */
    protected void goToScaledVideo(boolean animate)
    {
        Log.e(TAG, "goToScaledVideo(): animate = " + animate);
        if (scaledRectangle != null)
        {
            // Evaluated before setScaledVideoState, which would otherwise make the state already
            // SCALED_VIDEO.
            boolean runAnimation = animate && (this.scaled_video_state != SCALED_VIDEO_STATE.SCALED_VIDEO);
            this.setScaledVideoState(SCALED_VIDEO_STATE.SCALED_VIDEO);
            if (runAnimation)
            {
                // The animation reads scaledRectangle and the playback state when constructed to
                // fix its targets; the overlay is disabled so controls do not show while
                // shrinking.
                currentAnimation = new ResizeAnimation(this.scalableContainer,false);
                videoOverlay.disable();
                scalableContainer.startAnimation(currentAnimation);
            }
            else
            {
                // Cancelled so an animation still in flight does not keep resizing the container
                // after this jump.
                if (currentAnimation != null)
                {
                    this.currentAnimation.cancel();
                    currentAnimation=null;
                }
                setAlpha((getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.PLAYING) ? 1 : 0);
                resize(this.scalableContainer,
                        this.scaledRectangle.left,
                        this.scaledRectangle.top,
                        this.scaledRectangle.bottom - this.scaledRectangle.top,
                        this.scaledRectangle.right - this.scaledRectangle.left);
            }
        }
        // Releasing focus lets key events reach other views while the video is small.
        clearFocus();
        setFocusable(false);
        Activity activity = (Activity)getContext();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Always keeps the screen on and takes focus, so dispatchKeyEvent receives the back key; the
     * resize and overlay steps run only when not already in full screen.
     */
    protected void goFullScreen(boolean animate)
    {
        Log.d(TAG, "goFullScreen(): animate = " + animate + "getScaledVideoState() = " + getScaledVideoState());
        Activity activity = (Activity)getContext();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getScaledVideoState() != SCALED_VIDEO_STATE.FULL_SCREEN)
        {
            this.setScaledVideoState(SCALED_VIDEO_STATE.FULL_SCREEN);
            if (animate)
            {
                if (this.currentAnimation != null)
                    this.currentAnimation.cancel();
                // A full-screen animation targets the whole screen at alpha 1.
                currentAnimation = new ResizeAnimation(this.scalableContainer,true);
                currentAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // The overlay is enabled only when the animation ends, so controls appear
                        // over the full-size video; a failed playback shows its error at that
                        // moment.
                        videoOverlay.enable(TVVideoWidget.this,mediaPlayer);
                        if ((getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.PLAY_BACK_FAILED) && (mediaPlayer != null))
                            mediaPlayer.showPlaybackError();
                    }
                });
                scalableContainer.startAnimation(currentAnimation);
            }
            else
            {
                // Without animation the widget is shown and resized immediately, then the overlay
                // and any playback error follow right away.
                setAlpha(1);
                resize(this.scalableContainer,
                        0,
                        0,
                        (int)UIUtils.getScreenHeight(),
                        (int)UIUtils.getScreenWidth());
                videoOverlay.enable(TVVideoWidget.this,mediaPlayer);
                if ((getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.PLAY_BACK_FAILED) && (mediaPlayer != null))
                    mediaPlayer.showPlaybackError();

            }

        }
        setFocusable(true);
        // Lets focusable overlay children receive focus before the widget itself.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        this.requestFocus();
    }

    public void setAllowScaledVideo(boolean isAllowed)
    {
        isScaledVideoPlaybackAllowed = isAllowed;
    }

    protected SCALED_VIDEO_STATE getScaledVideoState()
    {
        return scaled_video_state;
    }

    protected MovieClip getCurrentPlaybackClip()
    {
        return clip;
    }

    public void startVideo(final MovieClip clip, final SCALED_VIDEO_STATE allowedState, final boolean resume)
    {
        // A restart is needed when the clip is null, differs from the loaded one, or the loaded
        // one ended in IN_APP_NEEDED or PLAY_BACK_FAILED. Passing the same clip while it plays
        // normally does nothing at all, not even a mode change.
        boolean needToRestart = ((clip==null) || !clip.equals(this.clip)
                || (getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.IN_APP_NEEDED)
                || (getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.PLAY_BACK_FAILED)
                );

        Log.d(TAG, "startVideo: clip = " + clip + " existing clip = " + this.clip);
        Log.d(TAG, "startVideo: playback_state: " + getPlaybackState() + " getScaledVideoState() " + getScaledVideoState() + " needToRestart = " + needToRestart);
        if ((this.mediaPlayer != null) && needToRestart)
        {
            // Only hidden in scaled mode; in full screen the widget stays visible while the next
            // clip loads.
            if (getScaledVideoState() == SCALED_VIDEO_STATE.SCALED_VIDEO)
                setAlpha(0);
            Log.d(TAG, "startVideo: Stopping current video");
            videoOverlay.disable();
            // The old player is stopped and its view destroyed before a new one is created; a null
            // clip ends here, leaving nothing playing.
            this.mediaPlayer.onStop();
            mediaPlayer.onDestroyView();
            this.mediaPlayer = null;
            this.clip = null;
        }
        if ((clip != null) && needToRestart)
        {
            Log.d(TAG, "startVideo: Starting new clip");
            // Analytics metadata is set before the stored listeners are attached, so the new
            // player starts with the current mode.
            this.mediaPlayer = new MediaControllerTV((Activity)getContext(), this.findViewById(R.id.mobile_player_main),  this);
            updateAnaylyticsMetadata();
            for (IPlayerFactory.PlayerCallback listener : listeners)
                this.mediaPlayer.addMonitor(listener);

            // Stored before the asynchronous series load, so the callback can tell whether this
            // clip is still current.
            this.clip = clip;
            this.spotlightVideoOverlay.setTitle(clip.getTitle());
            {
                if (this.clip.isPartOfSeries())
                {
                    // Series information loads asynchronously. On success the episode is located
                    // and its season becomes the playlist starting at that episode, or the clip
                    // alone if not found; on failure the clip alone is used. Either branch starts
                    // playback only if nothing replaced or stopped the player meanwhile.
                    this.clip.loadSeriesInformation(new Channel.OnRemoteResultListener() {
                        @Override
                        public void onResult(OmsObj result, Exception fatal) {
                            if (OmsObj.isApiSuccess(result))
                            {
                                // Only continue if this clip is still the current one and the player wasn't stopped meanwhile
                                if (clip.equals(TVVideoWidget.this.clip) && (TVVideoWidget.this.mediaPlayer != null))
                                {
                                    Pair<Integer,Integer> season = ((Series)result).findEpisode(clip.getId());
                                    if (season != null)
                                        App.setCurrentPlaylist(((Series) result).getSeason(season.first.intValue()), season.second.intValue(), resume);
                                    else
                                        App.setCurrentPlaylist(clip, resume);
                                    TVVideoWidget.this.mediaPlayer.start();
                                    TVVideoWidget.this.showVideo(allowedState);
                                }
                            }
                            else if (clip.equals(TVVideoWidget.this.clip) && (TVVideoWidget.this.mediaPlayer != null))
                            {
                                App.setCurrentPlaylist(clip, resume);
                                TVVideoWidget.this.mediaPlayer.start();
                                TVVideoWidget.this.showVideo(allowedState);
                            }
                        }
                    });
                }
                else
                {
                    // With play-all enabled and a positive category id, the clip is looked up in
                    // its category's content set; a non-negative index makes that set the playlist
                    // starting there, and the return skips the single-clip fallback. Any miss
                    // falls through to playing the clip alone.
                    if (AppConsts.isDoPlayall() && (clip.getCategoryId() > 0))
                    {
                        Category category = Channel.getInstance().findCategory(clip.getCategoryId());
                        if (category != null)
                        {
                            ContentSet playallSet = category.getContentSet();
                            if (playallSet != null) {
                                int index = playallSet.contains(clip);
                                if (index >= 0) {
                                    App.setCurrentPlaylist(playallSet, index, resume, true);
                                    this.mediaPlayer.start();
                                    this.showVideo(allowedState);
                                    return;
                                }
                            }
                        }
                    }
                    App.setCurrentPlaylist(clip, resume);
                    this.mediaPlayer.start();
                    this.showVideo(allowedState);
                }
            }
        }
    }

    /**
     * Switches mode when the requested one differs, animating into full screen but jumping into
     * scaled mode; if already full screen it only re-enables the overlay. The spotlight title
     * shows only when the configuration allows it and the clip is a spotlight.
     */
    private void showVideo(SCALED_VIDEO_STATE allowedState)
    {
        if (allowedState != getScaledVideoState())
        {
            if (allowedState == SCALED_VIDEO_STATE.FULL_SCREEN)
                goFullScreen(true);
            else if (allowedState == SCALED_VIDEO_STATE.SCALED_VIDEO)
                goToScaledVideo(false);
        }
        else if (getScaledVideoState() == SCALED_VIDEO_STATE.FULL_SCREEN)
            videoOverlay.enable(TVVideoWidget.this,mediaPlayer);

        if (!AppConsts.showVideoSpotlightTitle() || (clip == null) || !clip.isSpotlight())
            disableSpotlightOverlay();
        else
            enableSpotlightOverlay();
        spotlightVideoOverlay.setScaleState(allowedState);
    }

    public void enableSpotlightOverlay()
    {
        spotlightVideoOverlay.enable();
    }

    public void disableSpotlightOverlay()
    {
        spotlightVideoOverlay.disable();
    }

    /**
     * Saves the position, destroys the player, hides the widget and returns to scaled mode; with
     * the player gone the state is IDLE, so a shrinking animation targets alpha 0.
     */
    public void stop()
    {
        Log.d(TAG, "stop(): "+mediaPlayer);

        if (mediaPlayer != null)
        {
            // Called before onStop while the player can still report its position.
            setLastPosition();
            this.mediaPlayer.onStop();
            mediaPlayer.onDestroyView();
            this.mediaPlayer = null;
            this.clip = null;
        }
        videoOverlay.disable();
        setPlayerVisibiity(false,false);
        goToScaledVideo(true);
        Activity activity = (Activity)getContext();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    }

    private void setLastPosition()
    {
        // Each step is null-checked, so with no controller, manager or underlying player nothing
        // is stored on the clip.
        MediaPlayerManager playerManager = (mediaPlayer != null) ? mediaPlayer.getPlayerManager() : null;
        IPlayerFactory.IPlayer player = (playerManager != null) ? playerManager.getPlayer() : null;
        if (player != null)
        {
            clip.setLastPosition(player.getCurrentPosition()/1000);
        }
    }

    public void pause()
    {
        if (this.mediaPlayer != null)
            this.mediaPlayer.onPause();
    }

    /**
     * After resuming, showVideo re-applies the current mode, which re-enables the overlay in full
     * screen and refreshes the spotlight overlay.
     */
    public void resume()
    {
        if (this.mediaPlayer != null)
            this.mediaPlayer.onResume();
        showVideo(this.scaled_video_state);
    }

    protected void setPlayerVisibiity(boolean visible, boolean animate)
    {
        // A running resize animation stops driving alpha so this visibility change is not
        // overwritten; hiding also cancels any running fade.
        float alpha=visible?1:0;
        if (currentAnimation != null)
            currentAnimation.abortAlpha(alpha);
        if (!visible && (this.currentFadeAnimation != null))
        {
            this.currentFadeAnimation.cancel();
            this.clearAnimation();

        }
        if (animate)
        {
            // The fade starts from the current alpha and runs over 600 ms.
            currentFadeAnimation = new FadeInAnimation(getAlpha(),alpha);
            this.clearAnimation();
            this.startAnimation(currentFadeAnimation);
        } else
            setAlpha(alpha);


    }

    /**
     * Position is set through setX/setY, while the size goes through the layout params and takes
     * effect on the next layout pass.
     */
    private static void resize(View v, int left, int top, int height, int width) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        v.setX(left);
        v.setY(top);
        params.width = width;
        params.height = height;
        v.setLayoutParams(params);
    }


    /**
     * Interpolates the container from its current position and measured size to the full screen or
     * to scaledRectangle over 400 ms, and interpolates the alpha of the whole widget.
     */
    private class ResizeAnimation extends Animation
    {
        private float startX;
        private float startY;
        private float startWidth;
        private float startHeight;
        private float startAlpha;
        private float toX;
        private float toY;
        private float toWidth;
        private float toHeight;
        private float toAlpha;
        private View mView;
        private boolean alphaAborted;

        public ResizeAnimation(View v, boolean fullscreen )
        {
            this.startX=v.getX();
            this.startY=v.getY();
            this.startWidth= v.getMeasuredWidth();
            this.startHeight=v.getMeasuredHeight();
            // Alpha is read from the enclosing widget, not from the animated container.
            this.startAlpha = getAlpha();

            if (fullscreen)
            {
                this.toX=0;
                this.toY=0;
                this.toAlpha=1;
                this.toWidth=(int)UIUtils.getScreenWidth();
                this.toHeight=(int)UIUtils.getScreenHeight();
            }
            else
            {
                this.toX=scaledRectangle.left;
                this.toY=scaledRectangle.top;
                this.toWidth=scaledRectangle.right-scaledRectangle.left;
                this.toHeight=scaledRectangle.bottom-scaledRectangle.top;
                // Visible at the end only while PLAYING or BUFFERING, so a stopped or failed
                // player shrinks into invisibility.
                this.toAlpha =
                        ((getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.PLAYING) || (getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.BUFFERING)) ? 1 : 0;
            }
            mView = v;
            setDuration(400);
        }

        /**
         * After this call the remaining frames change geometry only.
         */
        public void abortAlpha(float toAlpha)
        {
            alphaAborted = true;
        }
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            float width, height,x,y,alpha;
            // Frames at time 0 are skipped, so the view keeps its state until the first later
            // frame. Halfway from 0,0 at 1920x1080 to 960,540 at 0x0, time 0.5 gives x=480, y=270,
            // width 960, height 540.
            if (interpolatedTime != 0f) {
                height = (this.toHeight - this.startHeight) * interpolatedTime + this.startHeight;
                width = (this.toWidth - this.startWidth) * interpolatedTime + this.startWidth;
                x = (this.toX - this.startX) * interpolatedTime + this.startX;
                y = (this.toY - this.startY) * interpolatedTime + this.startY;
                alpha = (this.toAlpha - this.startAlpha) * interpolatedTime + this.startAlpha;

                TVVideoWidget.resize(this.mView, (int)x, (int)y, (int)height, (int)width);
                if (!alphaAborted)
                    setAlpha(alpha);

            }
        }

    }
    /**
     * Used for both fading in and fading out, moving the widget's alpha from the start value to
     * the end value.
     */
    private class FadeInAnimation extends Animation {
        private float startAlpha;
        private float endAlpha;
        public FadeInAnimation(float startAlpha, float endAlpha) {
            this.startAlpha =startAlpha;
            this.endAlpha =endAlpha;
            setDuration(600);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            float alpha = (this.endAlpha - this.startAlpha) * interpolatedTime + this.startAlpha;
            TVVideoWidget.this.setAlpha(alpha);
        }

    }

    /**
     * Reports IDLE when no player exists, so callers never need a null check.
     */
    public MediaControllerTV.PLAY_BACK_STATE getPlaybackState()
    {
        return (this.mediaPlayer == null)? MediaControllerTV.PLAY_BACK_STATE.IDLE : this.mediaPlayer.getPlaybackState();
    }

    /**
     * Acts only on an actual change: rescales captions, informs the spotlight overlay, refreshes
     * analytics and broadcasts the new mode through TvIntent.
     */
    private void setScaledVideoState(SCALED_VIDEO_STATE state)
    {
        if (this.scaled_video_state != state) {
            this.scaled_video_state = state;
            updateScaledVideoCatpionSize();
            this.spotlightVideoOverlay.setScaleState(state);
            this.updateAnaylyticsMetadata();
            TvIntent.sendNotifyVideoScaleStateChanged(getContext(),state);
        }
    }
    /**
     * Maps the widget mode onto the analytics enum; does nothing without a player.
     */
    private void updateAnaylyticsMetadata()
    {
        if (this.mediaPlayer != null) {
            VideoAnalyticsMetadata.SCALED_VIDEO_STATE state = (this.scaled_video_state == SCALED_VIDEO_STATE.FULL_SCREEN) ? VideoAnalyticsMetadata.SCALED_VIDEO_STATE.FULL_SCREEN : VideoAnalyticsMetadata.SCALED_VIDEO_STATE.SCALED_VIDEO;
            VideoAnalyticsMetadata metadata = new VideoAnalyticsMetadata(state);
            this.mediaPlayer.updateVideoAnalyticsMetadata(metadata);
        }
    }
    /**
     * Captions are drawn at half size in scaled mode and full size in full screen, from settings
     * re-read from the context each call; does nothing without a player, manager or subtitle
     * controller.
     */
    public void updateScaledVideoCatpionSize() {
        if (mediaPlayer != null && mediaPlayer.getPlayerManager() != null && mediaPlayer.getPlayerManager().getSubtitleController() != null) {
            float scaleFactor = this.scaled_video_state == SCALED_VIDEO_STATE.SCALED_VIDEO ? 0.5f : 1.0f;
            MobileClosedCaptionSettings captionSettings = new MobileClosedCaptionSettings();
            captionSettings.init(this.getContext());

            mediaPlayer.getPlayerManager().getSubtitleController().setCloseCaptionSettings(captionSettings, this.getContext(), scaleFactor);
        }
    }

    /**
     * Handles back only when no child consumed it, on key down, in full screen. If scaled playback
     * is not allowed the video stops and hides, otherwise it shrinks; either way the event counts
     * as consumed.
     */
    public boolean dispatchKeyEvent(KeyEvent ev)
    {
        boolean result = super.dispatchKeyEvent(ev);
        if (!result && (ev.getAction() == KeyEvent.ACTION_DOWN) && (ev.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK)
                && (getScaledVideoState() == SCALED_VIDEO_STATE.FULL_SCREEN))
        {
            if (!isScaledVideoPlaybackAllowed)
            {
                stop();
                setPlayerVisibiity(false,false);
            }
            else
                goToScaledVideo(true);
            result = true;
        }
        return result;
    }
    /**
     * Kept in the set so players created later get it too, and attached to the current player
     * right away.
     */
    public void addListener(IPlayerFactory.PlayerCallback callback){
        listeners.add(callback);
        if (mediaPlayer != null)
            mediaPlayer.addMonitor(callback);
    }
    public void removeListener(IPlayerFactory.PlayerCallback callback){
        listeners.remove(callback);
        if (mediaPlayer != null)
            mediaPlayer.removeMonitor(callback);
    }
    /**
     * Detaches every stored callback from the current player before forgetting them.
     */
    public void clearListeners(){
        if (mediaPlayer != null)
        {
            for (IPlayerFactory.PlayerCallback monitor : listeners)
                mediaPlayer.removeMonitor(monitor);
        }
        listeners.clear();
    }

}

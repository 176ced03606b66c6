/*
 * Implements the on-screen transport bar of the TV player overlay, with play/pause, fast-forward,
 * rewind, track, next and previous buttons, plus a seek bar with current and total time. update
 * refreshes button visibility, labels and the seek range from the media controller and playlist.
 * enable and update start a once-per-second timer that moves the seek bar for non-live playlists,
 * and disabling or detaching stops it. Remote keys and voice-command broadcasts are both turned
 * into clicks on the same buttons, so onClick is the single place that drives the player or sends
 * clip-selection intents.
 */
package com.evtato.lucasoiltv.android.tv.player.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.Playlist;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.MediaController;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TvIntent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own focus and click listener for every button, so onFocusChange and onClick tell the
 * buttons apart by comparing the view against the button fields.
 */
public class TVVideoMediaControlWidget extends TVVideoAbstractControlWidget implements View.OnFocusChangeListener, View.OnClickListener
{
    private TextView   mCurrentTime;
    private TextView   mTotalTime;
    private TextView   mNextClip;
    private SeekBar    mSeekBar;
    /**
     * Non-null only while a progress ticker is scheduled; startTick and stopTick keep at most one
     * alive.
     */
    private Timer      mTimer;
    private View       container;

    private Button btnPlayPause;
    private Button btnFFwd;
    private Button btnRew;
    private Button btnTracks;
    private Button btnNext;
    private Button btnPrev;

    /**
     * Set by the broadcast receiver just before it clicks next or previous, passed along with the
     * clip-selection intent, then reset in onClick so ordinary clicks carry false.
     */
    private       boolean isInitiatedByAlexa = false;
    /**
     * Button text drawn with the custom font loaded in init; update shows PLAY_ICON while paused
     * and PAUSE_ICON while playing.
     */
    private final static String PLAY_ICON   = "1";
    private final static String PAUSE_ICON  = "4";

    public TVVideoMediaControlWidget(Context context)
    {
        super(context);
    }

    public TVVideoMediaControlWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TVVideoMediaControlWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context)
    {
        // Inflates into this view, so every findViewById below must run after this call or it
        // returns null.
        inflate(context,R.layout.tv_player_overlay_control_widget, this);

        mCurrentTime = (TextView) findViewById(R.id.tv_video_overlay_widget_current_time);
        mTotalTime = (TextView) findViewById(R.id.tv_video_overlay_widget_total_time);

        mSeekBar = (SeekBar) findViewById(R.id.tv_video_overlay_widget_seek_bar);
        mNextClip = (TextView) findViewById(R.id.tv_video_overlay_widget_next_clip);
        container = findViewById(R.id.tv_video_controll_container);
        btnPlayPause = (Button) findViewById(R.id.tv_video_controll_btn_pause_play);
        btnFFwd = (Button) findViewById(R.id.tv_video_controll_btn_ffwd);
        btnRew = (Button) findViewById(R.id.tv_video_controll_btn_rew);
        btnTracks = (Button) findViewById(R.id.tv_video_controll_btn_tracks);
        btnNext = (Button) findViewById(R.id.tv_video_controll_btn_next);
        btnPrev = (Button) findViewById(R.id.tv_video_controll_btn_previous);

        // All six buttons share the asset font so their single-character labels, such as PLAY_ICON
        // and PAUSE_ICON, render as icons.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "player.ttf");
        btnPlayPause.setTypeface(font);
        btnFFwd.setTypeface(font);
        btnRew.setTypeface(font);
        btnTracks.setTypeface(font);
        btnNext.setTypeface(font);
        btnPrev.setTypeface(font);

        btnPlayPause.setOnFocusChangeListener(this);
        btnFFwd.setOnFocusChangeListener(this);
        btnRew.setOnFocusChangeListener(this);
        btnTracks.setOnFocusChangeListener(this);
        btnNext.setOnFocusChangeListener(this);
        btnPrev.setOnFocusChangeListener(this);

        btnPlayPause.setOnClickListener(this);
        btnFFwd.setOnClickListener(this);
        btnRew.setOnClickListener(this);
        btnTracks.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrev.setOnClickListener(this);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Fires for timer-driven setProgress calls as well as user drags, so the
                // current-time label follows the seek bar either way.
                mCurrentTime.setText(UIUtils.formatSeconds(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // Called last so the base class initialisation runs only after the views and listeners
        // here exist.
        super.init(context);
    }

    @Override
    public void enable(boolean enable, boolean animate, MediaController controller, Playlist playlist, EpgProgram program)
    {
        // Focus and the ticker only change on a real state transition; a repeated call with the
        // same flag still reaches the base class but leaves the timer alone.
        if (enable != enabled)
        {
            super.enable(enable, animate, controller, playlist, program);
            if (enable)
            {
                // Focusing play/pause first gives D-pad navigation a starting point inside the
                // controls container.
                btnPlayPause.requestFocus();
                startTick();
            }
            else
            {
                stopTick();
            }
        }
        else
        {
            super.enable(enable, animate, controller, playlist, program);
        }
    }

    @Override
    public boolean isEnabledControl()
    {
        return enabled;
    }

    @Override
    public boolean update(MediaController controller)
    {
        boolean retVal = false;
        // The whole refresh is skipped when the base update returns false, and this method then
        // returns false too.
        if (super.update(controller))
        {
            IPlayerFactory.IPlayer player;
            // Restarts the ticker on every successful update; startTick cancels any previous timer
            // first, so this never stacks timers.
            startTick();

            MovieClip movieClip = getPlaylist().getCurrentClip();
            player = controller.getPlayerManager().getPlayer();
            boolean ccAvailable = (controller.getPlayerManager().getSubtitleController() != null &&
                    controller.getPlayerManager().getSubtitleController().isClosedCaptionAvaliable());

            //If either audio or subtitle control is activated, track button is activated.
            if(ccAvailable || (controller.getPlayerManager().getAudioController() != null &&
                    controller.getPlayerManager().getAudioController().getAudioTracks().size() > 1))
            {
                btnTracks.setVisibility(View.VISIBLE);
            }
            else
            {
                // GONE removes the button from the layout entirely, while previous and next below
                // use INVISIBLE and keep their space in the row.
                btnTracks.setVisibility(View.GONE);
            }

            if (movieClip != null)
            {
                btnPlayPause.setVisibility(View.VISIBLE);
                btnFFwd.setVisibility(View.VISIBLE);
                btnRew.setVisibility(View.VISIBLE);

                // The seek range is the clip duration, and the timer sets progress in the same
                // unit, so progress and max stay comparable.
                mSeekBar.setMax(movieClip.getDuration());
                // The player position is in milliseconds and is divided by 1000 before the clip
                // converts it, for example 65000 ms becomes 65 before calcCurrentPlaybackPosition.
                mCurrentTime.setText(UIUtils.formatSeconds(movieClip.calcCurrentPlaybackPosition(player.getCurrentPosition() / 1000)));
                mTotalTime.setText(UIUtils.formatSeconds(movieClip.getDuration()));
            }

            if (getPlaylist().peekPreviouseClip() != null)
            {
                btnPrev.setVisibility(View.VISIBLE);
            }
            else
            {
                // Change button to invisible
                btnPrev.setVisibility(View.INVISIBLE);
            }

            if (getPlaylist().peekNextClip() != null)
            {
                btnNext.setVisibility(View.VISIBLE);
            }
            else
            {
                // Change button to invisible
                btnNext.setVisibility(View.INVISIBLE);
            }


            // If the player is neither paused nor playing, the button keeps whatever label it had.
            if (player.isPaused())
            {
                btnPlayPause.setText(PLAY_ICON);
            }
            else if (player.isPlaying())
            {
                btnPlayPause.setText(PAUSE_ICON);
            }

            retVal = true;
        }

        return retVal;
    }

    private void startTick()
    {
        // Cancelling first guarantees only one timer is running, even when enable and update both
        // call this.
        stopTick();
        // Only VOD content gets a progress ticker
        if(getPlaylist() != null && !getPlaylist().isLive())
        {
            mTimer = new Timer();
            // Runs immediately and then every 1000 ms on the Timer's own thread, re-checking the
            // controller and playlist each tick because either may be cleared between runs.
            mTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    int currentTimeMs;
                    if (controller != null && controller.getPlayerManager() != null && controller.getPlayerManager().getPlayer() != null &&
                            App.getPlaylist() != null && App.getPlaylist().getCurrentClip() != null)
                    {
                        IPlayerFactory.IPlayer player = controller.getPlayerManager().getPlayer();
                        currentTimeMs = player.getCurrentPosition();

                        if (getPlaylist().getCurrentClip() != null && mSeekBar != null)
                        {
                            mSeekBar.setProgress(App.getPlaylist().getCurrentClip().calcCurrentPlaybackPosition(currentTimeMs / 1000));
                        }
                    }
                }
            }, 0L, 1000L);
        }
    }

    private void stopTick()
    {
        if (mTimer != null)
        {
            // Cancel stops future runs; clearing the field lets the next startTick know nothing is
            // scheduled.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the ticker when the view leaves the window so the timer thread does not keep
        // touching a detached seek bar.
        stopTick();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Focused buttons grow by 10 percent and shrink back to normal size on blur.
        float scale = hasFocus ? 1.1f : 1.0f;
        v.animate().scaleX(scale).scaleY(scale);

        // A fresh drawable is fetched on every focus change and tinted for this button alone.
        Drawable shape = getResources().getDrawable(R.drawable.tv_offer_page_button_highlight_selector);

        Button b = (Button) v;
        if (hasFocus)
        {
            shape.setColorFilter(UIUtils.getOfferPageButtonHighlightColor(), PorterDuff.Mode.SRC);
            b.setBackground(shape);
            b.setTextColor(UIUtils.getOfferPageButtonTitleHighlightColor());
        }
        else
        {
            // A fully transparent colour in SRC mode clears the highlight, leaving an invisible
            // background.
            shape.setColorFilter(0x00000000, PorterDuff.Mode.SRC);
            b.setBackground(shape);
            b.setTextColor(UIUtils.getOfferPageButtonTitleColor());
        }

        // Only next and previous show a caption; the label names the clip they would switch to and
        // is cleared when they lose focus.
        if (btnNext.equals(v) || btnPrev.equals(v))
        {
            if (hasFocus)
            {
                Resources res = getResources();
                String text = btnNext.equals(v) ? res.getString(R.string.next_clip, getPlaylist().peekNextClip().getTitle()) :
                        res.getString(R.string.previous_clip, getPlaylist().peekPreviouseClip().getTitle());
                mNextClip.setText(text);
            }
            else
            {
                mNextClip.setText("");
            }
        }
    }

    @Override
    public View focusSearch(View focused, int direction)
    {
        // Returns the candidate when it is a direct child of the container, or when focus is not
        // currently in the container; otherwise focus stays put, so the D-pad cannot move out of
        // the button row.
        View focusView = super.focusSearch(focused, direction);

        // Keep focus inside the controls container
        if ((focusView != null && focusView.getParent() == container) || focused.getParent() != container)
            return focusView;
        else
            return focused;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean retVal = true;

        // While an ad plays every key returns false without being passed to child views, so the
        // controls ignore input.
        if (controller != null && controller.getPlayerManager() != null && controller.getPlayerManager().isAdPlaying())
        {
            retVal = false;
        }
        else
        {

            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                View focused = findFocus();
                switch (event.getKeyCode())
                {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Rewind and fast-forward fire on key-down, so a held select key, which
                        // repeats ACTION_DOWN, seeks again on each repeat; other buttons use the
                        // normal click path through super.
                        if (focused == btnRew || focused == btnFFwd)
                        {
                            focused.performClick();
                        }
                        else
                        {
                            retVal = super.dispatchKeyEvent(event);
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        // The media key moves focus to the button before clicking it, so the
                        // highlight follows the action; the key is consumed even when the button
                        // is hidden.
                        if (btnFFwd.getVisibility() == VISIBLE)
                        {
                            btnFFwd.requestFocus();
                            btnFFwd.performClick();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        if (btnRew.getVisibility() == VISIBLE)
                        {
                            btnRew.requestFocus();
                            btnRew.performClick();
                        }
                        break;
                    default:
                        retVal = super.dispatchKeyEvent(event);
                }
            }
            else if (event.getAction() == KeyEvent.ACTION_UP)
            {
                switch (event.getKeyCode())
                {
                    // Play/pause keys act on key-up, so one press toggles once regardless of key
                    // repeat.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:

                        if (btnPlayPause.getVisibility() == VISIBLE)
                        {
                            btnPlayPause.requestFocus();
                            btnPlayPause.performClick();
                        }
                        break;
                    default:
                        retVal = super.dispatchKeyEvent(event);
                }
            }
            else
            {
                retVal = super.dispatchKeyEvent(event);
            }
        }

        return retVal;
    }

    @Override
    public void onClick(View v)
    {
        if  (v == btnPlayPause)
        {
            pausePlayVideo();
        }
        else if (v == btnFFwd)
        {
            fastForwardVideo();
        }
        else if (v == btnRew)
        {
            rewindVideo();
        }
        else if (v == btnNext)
        {
            // The intent carries the clip from getNextClip and the current isInitiatedByAlexa
            // value, which is reset right after so it applies to this click only.
            TvIntent.sendMovieClipSelected(getContext(), getPlaylist().getNextClip(), MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN, isInitiatedByAlexa);
            isInitiatedByAlexa = false;
        }
        else if (v == btnPrev)
        {
            TvIntent.sendMovieClipSelected(getContext(), getPlaylist().getPrevClip(), MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN, isInitiatedByAlexa);
            isInitiatedByAlexa = false;
        }
        else if (v == btnTracks)
        {
            showTrackOptions();
        }
    }

    private void pausePlayVideo()
    {
        if (controller != null && controller.getPlayerManager() != null && controller.getPlayerManager().getPlayer() != null &&
                App.getPlaylist() != null)
        {
            IPlayerFactory.IPlayer player = controller.getPlayerManager().getPlayer();

            // Any state other than playing, such as paused or stopped, leads to play.
            if (player.isPlaying())
            {
                player.pause();
            }
            else
            {
                player.play();
            }
        }
    }

    private void fastForwardVideo()
    {
        // The default jump is 30 seconds, reduced to 10 seconds for videos shorter than 30
        // seconds.
        int timeSegment = 30;
        int currentTimeMs;
        if (controller != null && controller.getPlayerManager() != null && controller.getPlayerManager().getPlayer() != null &&
                App.getPlaylist() != null)
        {
            MovieClip movieClip = App.getPlaylist().getCurrentClip();
            IPlayerFactory.IPlayer player = controller.getPlayerManager().getPlayer();
            currentTimeMs = player.getCurrentPosition();
            int currentVideoTimeSec = currentTimeMs / 1000;
            int totalVideoTimeSec = player.getDuration() / 1000;

            if (totalVideoTimeSec < 30) timeSegment = 10;

            // At position 0 no seek happens at all.
            if (currentVideoTimeSec > 0)
            {
                if (movieClip.hasAds(currentVideoTimeSec))
                {
                    int adTime = movieClip.getNextAdTime(currentVideoTimeSec);

                    if (adTime > 0)
                    {
                        //Add in an extra second so that we jump past the closest break time
                        timeSegment = Math.max(1, adTime + 1 - currentVideoTimeSec);
                    }
                }

                // The target is clamped to the duration and converted back to milliseconds, for
                // example min(600, 116) * 1000 = 116000.
                int newPosition = Math.min(totalVideoTimeSec, (currentVideoTimeSec + timeSegment)) * 1000;

                player.seekTo(newPosition);

                // The seek bar is set right after the seek rather than waiting up to a second for
                // the next timer tick.
                mSeekBar.setProgress(movieClip.calcCurrentPlaybackPosition(player.getCurrentPosition() / 1000));
            }
        }
    }


    private void rewindVideo()
    {
        int timeSegment = 30;
        int currentTimeMs;
        if (controller != null && controller.getPlayerManager() != null && controller.getPlayerManager().getPlayer() != null &&
                App.getPlaylist() != null)
        {
            MovieClip movieClip = App.getPlaylist().getCurrentClip();
            IPlayerFactory.IPlayer player = controller.getPlayerManager().getPlayer();
            currentTimeMs = player.getCurrentPosition();
            int currentVideoTimeSec = currentTimeMs / 1000;
            int totalVideoTimeSec = player.getDuration() / 1000;

            if (totalVideoTimeSec < 30) timeSegment = 10;

            if (currentVideoTimeSec > 0)
            {
                if (movieClip.hasAds(currentVideoTimeSec))
                {
                    // Looks for an ad break starting from the normal rewind target, for example
                    // 100 - 30 = 70 s, clamped at 0.
                    int adTime = movieClip.getNextAdTime(Math.max(0, currentVideoTimeSec - timeSegment));

                    // An ad found between the target and the current position shortens the jump so
                    // playback resumes at that ad's start, for example an ad at 85 s from 100 s
                    // gives timeSegment 15 and a target of 85 s.
                    if (adTime > 0 && adTime < currentVideoTimeSec)
                    {
                        timeSegment = currentVideoTimeSec - adTime;
                    }
                }

                // Clamped so rewinding near the start lands on 0 rather than a negative time.
                int newPosition = Math.max(0, (currentVideoTimeSec - timeSegment)) * 1000;

                player.seekTo(newPosition);

                mSeekBar.setProgress(movieClip.calcCurrentPlaybackPosition(player.getCurrentPosition() / 1000));
            }
        }
    }

    private String formatTime(int seconds)
    {
        // Seconds are widened to long before multiplying to avoid int overflow, then shown as a
        // 12-hour clock time in the default locale.
        Date date = new Date(seconds * 1000L);
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        return formatter.format(date);
    }

    @Override
    protected android.content.BroadcastReceiver createBroadcastReceiver()
    {
        // Supplies the base class with the receiver that turns voice-command intents into control
        // actions.
        return new BroadcastReceiver();
    }

    private class BroadcastReceiver extends android.content.BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String alexaCommand = intent.getStringExtra("command");

            // Any missing link in the playlist, clip, overlay, controller or player chain makes
            // the broadcast a no-op.
            if (alexaCommand != null && App.getPlaylist() != null && App.getPlaylist().getCurrentClip() != null && overlay != null && overlay.getVideoWidget() != null &&
                    overlay.getMediaController() != null && overlay.getMediaController().getPlayerManager() != null && overlay.getMediaController().getPlayerManager().getPlayer() != null)
            {
                int deltaPositionSeconds = 0;
                try
                {
                    // The extra is parsed as base-10 text; the value is later divided by 1000
                    // before seeking, so "-15000" becomes a 15-second backward seek.
                    deltaPositionSeconds = Integer.parseInt(intent.getStringExtra("deltaPositionMilliseconds"), 10);
                }
                catch (NumberFormatException e)
                {
                    // Missing or malformed delta keeps the default of 0
                }

                final MovieClip movieClip = App.getPlaylist().getCurrentClip();
                final IPlayerFactory.IPlayer player = overlay.getMediaController().getPlayerManager().getPlayer();

                int currentTime = player.getCurrentPosition() / 1000;
                // hasAds is checked at the current second to decide whether commands other than
                // stop are ignored.
                boolean isAdPlaying = movieClip.hasAds(currentTime);

                // Stop is honoured even during ads, because it is tested before the ad check.
                if (alexaCommand.equalsIgnoreCase("stop"))
                {
                    overlay.getVideoWidget().stop();
                }
                else if (!isAdPlaying)
                {
                    // The overlay is shown before any command so the focused button and its change
                    // are visible.
                    overlay.show();

                    switch (alexaCommand.toLowerCase())
                    {
                        case "play":
                            // Play and pause only click when the player is in the opposite state,
                            // since the click toggles and would otherwise undo the request.
                            if (player.isPaused())
                            {
                                btnPlayPause.requestFocus();
                                btnPlayPause.callOnClick();
                            }
                            break;
                        case "pause":
                            if (player.isPlaying())
                            {
                                btnPlayPause.requestFocus();
                                btnPlayPause.callOnClick();
                            }
                            break;
                        case "fastforward":
                            btnFFwd.requestFocus();
                            btnFFwd.callOnClick();
                            break;
                        case "rewind":
                            btnRew.requestFocus();
                            btnRew.callOnClick();
                            break;
                        case "startover":
                            btnRew.requestFocus();
                            // Start-over seeks straight to 0 instead of clicking; rewind is only
                            // focused to mark the action.
                            player.seekTo(0);
                            break;
                        case "next":
                            // Visibility comes from update, which hides next or previous when the
                            // playlist has no such clip.
                            if (btnNext.getVisibility() == VISIBLE)
                            {
                                isInitiatedByAlexa = true;
                                btnNext.requestFocus();
                                btnNext.callOnClick();
                            }
                            break;
                        case "previous":
                            if (btnPrev.getVisibility() == VISIBLE)
                            {
                                isInitiatedByAlexa = true;
                                btnPrev.requestFocus();
                                btnPrev.callOnClick();
                            }
                            break;
                        case "adjustseekposition":
                            // The value sent to doSeek is in seconds, while the sign test below
                            // still uses the raw parsed value.
                            doSeek(player, movieClip, deltaPositionSeconds / 1000);

                            if (deltaPositionSeconds < 0)
                            {//User is going backwards so focus on rewind button
                                btnRew.requestFocus();
                            }
                            if (deltaPositionSeconds > 0)
                            {//User is going forward so focus on fast forward button
                                btnFFwd.requestFocus();
                            }
                            break;
                    }
                }
            }
        }

        private void doSeek(IPlayerFactory.IPlayer player, MovieClip movieClip, int delaSeconds)
        {
            int newTimePosition = 0;
            int currentVideoTimeSec = player.getCurrentPosition() / 1000;
            int totalVideoTimeSec = player.getDuration() / 1000;
            int timeSegment = delaSeconds;

            // Clears the on-screen subtitle text before jumping so the old caption does not linger
            // at the new position.
            if (controller.getPlayerManager().getSubtitleController() != null)
            {
                controller.getPlayerManager().getSubtitleController().setText(null, true);
            }

            // Seeks only when the position is strictly between 0 and the duration; at either end
            // nothing moves.
            if (currentVideoTimeSec > 0 && currentVideoTimeSec < totalVideoTimeSec)
            {
                if (movieClip.hasAds(currentVideoTimeSec + delaSeconds))
                {
                    int adTime = movieClip.getNextAdTime(currentVideoTimeSec + delaSeconds);

                    if (adTime > 0)
                    {
                        // Example: at 100 s seeking -20 s with an ad found at 90 s gives 90 - 100
                        // = -10, then -9 for backward seeks, landing at 91 s.
                        timeSegment = adTime - currentVideoTimeSec;
                        if (delaSeconds < 0) timeSegment = timeSegment + 1;
                    }
                    else if (totalVideoTimeSec < Math.abs(delaSeconds))
                    {
                        // A requested jump longer than the whole video becomes a 10-second step in
                        // the same direction.
                        timeSegment = Integer.signum(delaSeconds) * 10;
                    }
                }
                else if (totalVideoTimeSec < Math.abs(delaSeconds))
                {
                    timeSegment = Integer.signum(delaSeconds) * 10;
                }

                newTimePosition = currentVideoTimeSec + timeSegment;

                newTimePosition = (newTimePosition <= 0 ? 0 : newTimePosition);
                // Final clamp keeps the target in 0 to totalVideoTimeSec - 1, for example 590 + 30
                // on a 600 s video gives 599 s, then it is converted to milliseconds.
                newTimePosition = (newTimePosition >= totalVideoTimeSec ? totalVideoTimeSec - 1 : newTimePosition) * 1000;

                player.seekTo(newTimePosition);
            }
        }
    }

}

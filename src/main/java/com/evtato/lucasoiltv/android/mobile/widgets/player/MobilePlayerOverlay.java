/*
 * Runs a full-screen video player overlay: player callbacks (load, play, pause, buffering, ads,
 * stop) show or hide the spinner, transport buttons, toolbar, dimmer and info bar, and a
 * one-second Timer keeps the seek bar and time labels current. Content comes from the app-wide
 * playlist. For ordinary clips the seek bar tracks playback position in seconds. For EPG channels
 * it instead tracks wall-clock time across the current program, fetched from EpgObtainer. A
 * slide-up details panel shows title, time, description and thumbnail, taps toggle the controls,
 * and vertical flings on EPG channels switch channel. Controls auto-hide through a delayed
 * runnable that can be cancelled with a flag.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import androidx.core.view.GestureDetectorCompat;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.ImplExoPlayer;
import com.cisco.infinitevideo.commonlib.players.LivePlaylist;
import com.cisco.infinitevideo.commonlib.players.subtitles.SubtitleController;
import com.cisco.infinitevideo.commonlib.players.vr.SphericalVideoTextureView;
import com.cisco.infinitevideo.commonlib.utils.ChromeCastSessionManagerHelper;
import com.evtato.lucasoiltv.android.AbstractMobileActivity;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.ContentChangeEvent;
import com.evtato.lucasoiltv.android.common.MediaController;
import com.evtato.lucasoiltv.android.common.TrackSelectionDialog;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * The hosting Context must be an Activity, because the constructor, onPause and onResume cast it
 * directly.
 */
public class MobilePlayerOverlay extends AbstractPlayerOverlay {

    private final View mView;
    private final View mButtonHolder;
    private final View mDimmer;
    private ProgressBar mLoading;
    private View mControls;
    private View mInfoBar;
    private ImageView mPlayPause;

    private SeekBar mSeekBar;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    private TextView mTitle;

    /**
     * Non-null only while ticking; startTick always cancels the previous timer first, so at most
     * one Timer runs at a time.
     */
    private Timer mTimer;

    private Context mContext;

    /**
     * Milliseconds after which the controls (and, on tablets after a channel switch, the details
     * panel) auto-hide.
     */
    private static final int FADE_OUT_DELAY = 2500;
    /**
     * Ten seconds in milliseconds, used by the rewind and fast-forward buttons as a relative jump.
     */
    private static final int SEEK = 10000;

    /**
     * True while the details panel is slid fully up (translationY 0); ControlsFadeRunnable refuses
     * to hide controls while it is set.
     */
    private boolean mIsEpgOpen = false;
    private View mEpgHolder;
    private View mEpgHandle;
    private ImageView mEpgImage;
    private TextView mEpgTitle;
    private TextView mEpgTime;
    private TextView mEpgDescription;

    private MovieClipClickHandler clickHandler;
    /**
     * The currently pending auto-hide. Posted runnables are never removed from the queue;
     * cancelling means setting the flag on this instance so it does nothing when it finally runs.
     */
    private ControlsFadeRunnable controlsFadeRunnable = new ControlsFadeRunnable();
    private EpgDetailsViewFadeRunnable epgDetailsViewFadeRunnable;
    /**
     * The current program of an EPG channel. While non-null, the seek bar counts seconds since
     * program start, the labels show clock times, and seek-bar dragging is blocked. It is set only
     * by the updateDetails callback.
     */
    private EpgProgram epgDetails;
    private Menu menu;
    
    private TrackSelectionDialog closedCaptionDialog;

    /**
     * Flings whose first touch lies less than this many pixels from the top of the overlay never
     * switch channel.
     */
    private static final int MIN_FLING_START = 30;

    /**
     * Null until the asynchronous loadFavoritesList request succeeds; until then the watchlist
     * button click does nothing.
     */
    private ContentSet mFavoritesList = null;
    private Button mWatchlist;

    /**
     * Toggles the current clip's membership in the favorites set, where contains returns -1 when
     * absent. The label, toast and activity notification happen only after the remote call reports
     * success, never optimistically.
     */
    private View.OnClickListener mWatchlistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mFavoritesList != null) {
                if (mFavoritesList.contains(getMovieClip()) != -1) {
                    mFavoritesList.remove(getMovieClip(), new Channel.OnRemoteResultListener() {
                        @Override
                        public void onResult(OmsObj obj, Exception fatal) {
                            if (OmsObj.isApiSuccess(obj)) {
                                // The text set here is replaced right away by toggleAddRemoveFav,
                                // which recomputes the label from the list's current membership
                                // using the formatted wording.
                                mWatchlist.setText(R.string.removed_from_watchlist);
                                String msg = formatFavoriteLabel(R.string.removed_from_watchlist);
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                toggleAddRemoveFav();
                                if (mContext instanceof AbstractMobileActivity) {
                                    ((AbstractMobileActivity)mContext).onContentChangeEvent(
                                            ContentChangeEvent.FAVROTIES_REMOVED);
                                }
                            }
                        }
                    });
                } else {
                    mFavoritesList.add(getMovieClip(), new Channel.OnRemoteResultListener() {
                        @Override
                        public void onResult(OmsObj obj, Exception fatal) {
                            if (OmsObj.isApiSuccess(obj)) {
                                if (mContext instanceof AbstractMobileActivity) {
                                    ((AbstractMobileActivity)mContext).onContentChangeEvent(
                                            ContentChangeEvent.FAVORTIES_ADDED);
                                }
                                String msg = formatFavoriteLabel(R.string.added_to_watchlist);
                                mWatchlist.setText(R.string.added_to_watchlist);
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                toggleAddRemoveFav();
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * The favorites request is fired before any view is inflated; its callback only assigns
     * mFavoritesList, so the ordering is harmless.
     */
    public MobilePlayerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadFavoritesList();

        mContext = context;

        // Inflating with this as root attaches the layout directly to the overlay, and mView is
        // that same root.
        mView = inflate(context, R.layout.mobile_player_overlay_widget, this);
        mLoading = (ProgressBar) mView.findViewById(R.id.player_overlay_widget_loading);
        mControls = mView.findViewById(R.id.player_overlay_widget_controls);
        mInfoBar = mView.findViewById(R.id.player_overlay_widget_info_bar);
        mButtonHolder = mView.findViewById(R.id.player_overlay_widget_buttons);
        mDimmer = mView.findViewById(R.id.mobile_video_overlay_dimmer);

        setTouchListener(context);

        mPlayPause = (ImageView) mView.findViewById(R.id.player_overlay_widget_play_pause);
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is not swapped here; onPlay, onResume and onPause set it.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.play();
                }
            }
        });

        View rew = mView.findViewById(R.id.player_overlay_widget_rew);
        View ff = mView.findViewById(R.id.player_overlay_widget_ff);

        rew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is not clamped here; at position 4000 ms a rewind requests -6000 ms.
                mPlayer.seekTo(mPlayer.getCurrentPosition() - SEEK);
            }
        });

        ff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.seekTo(mPlayer.getCurrentPosition() + SEEK);
            }
        });

        // View.getForeground needs API 23. Halving the icon size makes the ripple a circle that
        // fits the icon, e.g. a 96 px icon gives a 48 px radius; the casts require the layout
        // foregrounds to be RippleDrawables.
        if (Build.VERSION.SDK_INT >= 23) {
            int radius = getResources().getDimensionPixelSize(R.dimen.player_overlay_widget_icon_size) / 2;
            ((RippleDrawable) mPlayPause.getForeground()).setRadius(radius);
            ((RippleDrawable) rew.getForeground()).setRadius(radius);
            ((RippleDrawable) ff.getForeground()).setRadius(radius);
        }

        setupSeekBar();

        // MULTIPLY tints the spinner with the app colour while keeping its alpha shape.
        mLoading.getIndeterminateDrawable().setColorFilter(UIUtils.getProgressBarColor(),
                                                           PorterDuff.Mode.MULTIPLY);

        mCurrentTime = (TextView) mView.findViewById(R.id.player_overlay_widget_current_time);
        mTotalTime = (TextView) mView.findViewById(R.id.player_overlay_widget_total_time);
        mTitle = (TextView) mView.findViewById(R.id.player_overlay_widget_title);

        mEpgHolder = mView.findViewById(R.id.player_overlay_widget_epg_holder);
        mEpgHandle = mView.findViewById(R.id.player_overlay_widget_epg_handle);
        mEpgImage = (ImageView) mView.findViewById(R.id.player_overlay_widget_epg_image);
        mEpgTitle = (TextView) mView.findViewById(R.id.player_overlay_widget_epg_title);
        mEpgTime = (TextView) mView.findViewById(R.id.player_overlay_widget_epg_time);
        mEpgDescription = (TextView) mView.findViewById(R.id.player_overlay_widget_epg_description);
        mWatchlist = (Button) mView.findViewById(R.id.player_overlay_button_add_to_watchlist);

        // The watchlist button is only wired on tablets with a logged-in user; otherwise it keeps
        // the visibility from the layout and has no listener.
        if (App.isTablet((Activity) context) && Channel.getInstance().hasLoggedIn()) {
            mWatchlist.setVisibility(View.VISIBLE);
            mWatchlist.setOnClickListener(mWatchlistListener);
        }

        // Panel touches are fed to their own detector. Returning true always stops them reaching
        // the overlay's tap-to-toggle listener.
        final GestureDetector detector = new GestureDetector(getContext(), new EpgHandleGestureListener());

        mEpgHolder.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                return true;
            }
        });

        // Measuring with UNSPECIFIED specs gives natural heights before the first layout pass.
        // Shifting the holder down by holder height minus handle height leaves only the handle
        // showing; e.g. a 300 px holder with a 48 px handle gets translationY 252.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mEpgHandle.measure(widthMeasureSpec, heightMeasureSpec);
        mEpgHolder.measure(widthMeasureSpec, heightMeasureSpec);
        mEpgHolder.setTranslationY(mEpgHolder.getMeasuredHeight() - mEpgHandle.getMeasuredHeight());
    }

    /**
     * Must be called after construction so toggleView can reach the menu. The watchlist label is
     * refreshed only if the favorites list has already arrived.
     */
    public void init(MediaController controller, Toolbar toolbar, Menu menu) {
        super.init(controller, toolbar);
        this.menu = menu;
        if (mFavoritesList != null) {
            toggleAddRemoveFav();
        }
    }

    public void setMovieClickHandler(MovieClipClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * Taps on the panel toggle it open or closed, and flings reuse that toggle when their
     * direction would change the state.
     */
    private class EpgHandleGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mIsEpgOpen) {
                // Closing uses the laid-out heights and restarts the auto-hide. Opening cancels
                // the pending hide so the controls stay while details are visible.
                mEpgHolder.animate().translationY(mEpgHolder.getHeight() - mEpgHandle.getHeight());
                restartControlsFade();
            } else {
                mEpgHolder.animate().translationY(0);
                controlsFadeRunnable.cancelled = true;
            }

            mIsEpgOpen = !mIsEpgOpen;

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // if velocity > 0 and currently open (user is swiping down on open view)
            // or if velocity < 0 and currently closed (user is swiping up on closed view)
            if ((velocityY > 0 && mIsEpgOpen) || (velocityY < 0 && !mIsEpgOpen)) {
                // A downward fling (positive velocityY) closes an open panel, and an upward one
                // opens a closed panel. Flings in the other direction return false and change
                // nothing.
                onSingleTapUp(e2);
                return true;
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are not consumed, so dragging the panel does not move it.
            return false;
        }
    }

    /**
     * Chooses remove or add wording by whether the current clip is in the favorites set; nothing
     * changes when nobody is logged in.
     */
    private void toggleAddRemoveFav() {
        if (Channel.getInstance().hasLoggedIn()) {
            if (mFavoritesList != null && mFavoritesList.contains(getMovieClip()) != -1) {
                mWatchlist.setText(formatFavoriteLabel(R.string.remove_from_watchlist));
            } else {
                mWatchlist.setText(formatFavoriteLabel(R.string.add_to_watchlist));
            }
        }
    }

    /**
     * Asynchronous. The field is replaced only on a successful result, so a failure leaves any
     * earlier list in place.
     */
    public void loadFavoritesList() {
        if (Channel.getInstance() != null) {
            Channel.getInstance().getFavoriteList(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    if (OmsObj.isApiSuccess(obj)) {
                        mFavoritesList = (ContentSet) obj;
                    }
                }
            });
        }
    }

    /**
     * Each watchlist string resource takes one format argument: the label of the favorites system
     * category, or favorites_default_label when that category is missing.
     */
    private final String formatFavoriteLabel(int resourceId) {
        String retVal;
        Category cat = Channel.getInstance().getSystemCategory(Category.SYSCAT_FAVORITES);

        if (cat != null) {
            retVal = mContext.getResources().getString(
                    resourceId, cat.getLabel());
        } else {
            retVal = mContext.getResources().getString(
                    resourceId, mContext.getResources().getString(
                            R.string.favorites_default_label));
        }
        return retVal;
    }

    /**
     * Marks the old runnable cancelled and posts a fresh one, so only the newest hide can fire
     * FADE_OUT_DELAY (2500 ms) later.
     */
    private void restartControlsFade() {
        if (controlsFadeRunnable != null) {
            controlsFadeRunnable.cancelled = true;
        }
        controlsFadeRunnable = new ControlsFadeRunnable();
        postDelayed(controlsFadeRunnable, FADE_OUT_DELAY);
    }

    /**
     * Animates the panel fully open, toggles mIsEpgOpen, and posts an EpgDetailsViewFadeRunnable
     * that slides it back after FADE_OUT_DELAY.
     */
    private void restartDetailsFade() {
        mEpgHolder.animate().translationY(0);
        mIsEpgOpen = !mIsEpgOpen;
        epgDetailsViewFadeRunnable = new EpgDetailsViewFadeRunnable();
        postDelayed(epgDetailsViewFadeRunnable, FADE_OUT_DELAY);
    }

    /**
     * Each posted instance checks only its own flag, so cancelling one never affects a newer one.
     */
    private class ControlsFadeRunnable implements Runnable {

        private boolean cancelled = false;

        @Override
        public void run() {
             if ((!cancelled) && (!mIsEpgOpen)) {
                 hideAllControls();
             }
        }
    }

    /**
     * Slides the panel back to handle-only only when it is open, but toggles mIsEpgOpen either
     * way.
     */
    private class EpgDetailsViewFadeRunnable implements Runnable {

        @Override
        public void run() {
            if (mIsEpgOpen) {
                mEpgHolder.animate().translationY(mEpgHolder.getHeight() - mEpgHandle.getHeight());
            }
            mIsEpgOpen = !mIsEpgOpen;
        }
    }
    
    /**
     * Playback is paused and controls hidden while the track dialog is up. Dismissing resumes play
     * and releases the dialog, and keeping it in a field lets destroy release it too.
     */
    public void showClosedCaptionOptions() {
        mPlayer.pause();
        hideAllControls();
        closedCaptionDialog = new TrackSelectionDialog(getContext(),
                                                       controller.getPlayerManager()
                                                                 .getSubtitleController(),
                                                       controller.getPlayerManager()
                                                                 .getAudioController(),
                new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mPlayer.play();
                closedCaptionDialog.onDestroy();
                closedCaptionDialog = null;
            }
        });
        closedCaptionDialog.show();
    }

    private void setupSeekBar() {
        mSeekBar = (SeekBar) mView.findViewById(R.id.player_overlay_widget_seek_bar);

        mSeekBar.setKeyProgressIncrement(SEEK);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For an EPG program the progress argument is unused; the label shows the current
                // clock time. Once the program's stop time has passed, ticking stops and
                // updateDetails fetches the next program, whose callback restarts ticking.
                if (epgDetails != null) {
                    if (epgDetails.stopTime() <= System.currentTimeMillis()) {
                        stopTick();
                        updateDetails();
                    }
                    mCurrentTime.setText(formatTime((int)(System.currentTimeMillis() / 1000)));
                } else {
                    // Progress is in seconds, matching the clip duration used as max in onLoad.
                    mCurrentTime.setText(UIUtils.formatSeconds(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Only on-demand content reacts to dragging. Stopping the tick keeps the timer
                // from overwriting the thumb position, and cancelling the fade keeps controls
                // visible while the thumb is held.
                if ((App.getPlaylist() != null) &&
                    !App.getPlaylist().isLive()) {
                    controlsFadeRunnable.cancelled = true;
                    stopTick();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if ((App.getPlaylist() != null) &&
                    !App.getPlaylist().isLive()) {
                    restartControlsFade();
                    // Progress is seconds, the player wants milliseconds: e.g. thumb at 90 seeks
                    // to 90000.
                    mPlayer.seekTo(seekBar.getProgress() * 1000);
                    startTick();
                }
            }
        });

        // Returning true consumes the touch before SeekBar sees it, so dragging is impossible with
        // no playlist, on live content, or while an EPG program drives the bar.
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return App.getPlaylist() == null || App.getPlaylist().isLive() || epgDetails != null;
            }
        });
    }

    /**
     * Any running timer is replaced. A new one runs for on-demand content or a known EPG program,
     * firing immediately and then every 1000 ms on the Timer's background thread.
     */
    private void startTick() {
        stopTick();

        if (App.getPlaylist() == null || !App.getPlaylist().isLive() || epgDetails != null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Position stays 0 when no player is attached.
                    int position = 0;
                    if (mPlayer != null) {
                        position = mPlayer.getCurrentPosition();
                    }
                    if (App.getPlaylist() != null && App.getPlaylist().getCurrentClip() != null && mSeekBar != null) {
                        if (epgDetails == null) {
                            // The player position is converted from milliseconds to seconds before
                            // the clip maps it to a seek-bar position.
                            mSeekBar.setProgress(App.getPlaylist().getCurrentClip().calcCurrentPlaybackPosition(position / 1000));
                        } else {
                            // Seconds since the program started; e.g. a program that began 600000
                            // ms ago gives 600.
                            mSeekBar.setProgress((int)((System.currentTimeMillis() - epgDetails.startTime()) / 1000));
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    private void stopTick() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The pending hide is cancelled first so it cannot touch views after teardown. The caption
     * dialog is released, the menu reference dropped, and the timer stopped.
     */
    @Override
    public void destroy() {
        controlsFadeRunnable.cancelled = true;
        super.destroy();
        if (closedCaptionDialog != null) {
            closedCaptionDialog.onDestroy();
        }
        menu = null;
        stopTick();
    }

    /**
     * Requires a non-null playlist. For on-demand clips the duration in seconds sets both the
     * seek-bar max and the total label. Ticking is stopped here and resumes in onPlay.
     */
    @Override
    public void onLoad() {
        if (!App.getPlaylist().isLive()) {
            MovieClip clip = App.getPlaylist().getCurrentClip();
            mSeekBar.setMax(clip.getDuration());
            mTotalTime.setText(UIUtils.formatSeconds(clip.getDuration()));
            mTitle.setText(App.getPlaylist().getCurrentClip().getTitle());
        }

        updateDetails();

        stopTick();
    }

    @Override
    public void onPlay() {
        mLoading.setVisibility(View.GONE);
        // The dimmer is cleared only when the transport controls are hidden, so visible controls
        // keep their backdrop.
        if (mControls.getVisibility() != View.VISIBLE) {
            mDimmer.setVisibility(View.GONE);
        }
        mButtonHolder.setVisibility(View.VISIBLE);
        mPlayPause.setImageResource(R.drawable.ic_pause_white_48dp);

        startTick();
    }

    @Override
    public void onPause() {
        // The order matters: showControls posts a new auto-hide, and the flag set right after
        // cancels it, so controls stay up while paused.
        showControls();
        controlsFadeRunnable.cancelled = true;
        mPlayPause.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        stopTick();

        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        mPlayPause.setImageResource(R.drawable.ic_pause_white_48dp);

        startTick();

        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onSeek(int prev, int now) {}

    @Override
    public void onCompleted() {
        stopTick();
    }

    @Override
    public void onError(int what, int extra, String message) {
        stopTick();
    }

    @Override
    public void playNext(boolean next) {}

    /**
     * The dimmer stays visible with the spinner while the transport buttons are hidden and ticking
     * is suspended.
     */
    @Override
    public void onBufferingStart() {
        mLoading.setVisibility(View.VISIBLE);
        mButtonHolder.setVisibility(View.GONE);
        mDimmer.setVisibility(View.VISIBLE);

        stopTick();
    }

    @Override
    public void onBufferingEnd() {
        mLoading.setVisibility(View.INVISIBLE);
        mButtonHolder.setVisibility(View.VISIBLE);
        // As in onPlay, the dimmer is cleared only when the controls are hidden.
        if (mControls.getVisibility() != View.VISIBLE) {
            mDimmer.setVisibility(View.GONE);
        }

        startTick();
    }

    @Override
    public void onAdStart() {
        // Everything is hidden for the ad; the overlay's touch listener also passes all touches
        // through while an ad plays.
        mLoading.setVisibility(View.GONE);
        stopTick();
        hideAllControls();
    }

    @Override
    public void onAdStop() {
        startTick();
    }

    @Override
    public void onText(String text, boolean hideIfEmpty) {

    }

    @Override
    public void onSendBitrateInfo(int bitrate) {

    }

    @Override
    public void onStop(int lastPosition) {
        stopTick();
    }

    /**
     * Converts epoch seconds to a 12-hour clock string in the default time zone. The long literal
     * keeps seconds * 1000 from overflowing int, since current epoch seconds times 1000 exceed
     * Integer.MAX_VALUE.
     */
    private String formatTime(int seconds) {
        Date d = new Date(seconds * 1000l);
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return formatter.format(d);
    }

    /**
     * The info bar appears only for playlists that are not LivePlaylist instances, and transport
     * controls only for on-demand content. Toolbar and dimmer always appear, and the auto-hide is
     * restarted each time.
     */
    private void showControls() {
        if (App.getPlaylist() != null && App.getPlaylist().getCurrentClip() != null) {
            if (!(App.getPlaylist() instanceof LivePlaylist)) {
                mInfoBar.setVisibility(View.VISIBLE);
                if (!App.getPlaylist().isLive()) {
                    mControls.setVisibility(View.VISIBLE);
                }
            }
        }
        toolbar.setVisibility(View.VISIBLE);
        mDimmer.setVisibility(View.VISIBLE);

        restartControlsFade();
    }

    private void hideAllControls() {
        // The panel is snapped closed without animation, and the open flag is reset so later taps
        // start from closed.
        mEpgHolder.setTranslationY(mEpgHolder.getHeight() - mEpgHandle.getHeight());
        mIsEpgOpen = false;
        mControls.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        mDimmer.setVisibility(View.GONE);
        mInfoBar.setVisibility(View.GONE);
    }

    /**
     * Before toggling, this refreshes the closed-caption menu item from caption availability.
     * While a cast session is connected it also hides the cast item for LivePlaylist content. Any
     * pending auto-hide is then cancelled.
     */
    private void toggleView() {
        if (toolbar != null) {
            if (controller != null) {
                if (controller.getPlayerManager() != null) {
                    if (menu != null) {
                        SubtitleController subtitleController = controller.getPlayerManager().getSubtitleController();
                        if (subtitleController != null) {
                            menu.findItem(R.id.player_cc_button).setVisible(subtitleController.isClosedCaptionAvaliable());
                        }
                    }
                }
            }

            if (menu != null && ChromeCastSessionManagerHelper.isCastConnected(getContext())) {
                menu.findItem(R.id.media_route_menu_item).setVisible(!(App.getPlaylist() instanceof LivePlaylist));
            }

            controlsFadeRunnable.cancelled = true;

            if (App.getPlaylist() != null && App.getPlaylist().getCurrentClip() != null) {
                // The dimmer counts too, because hiding leaves the controls INVISIBLE rather than
                // GONE. The dimmer stays while the spinner is showing.
                if (mControls.getVisibility() == View.VISIBLE || mDimmer.getVisibility() == View.VISIBLE) {
                     if (mLoading.getVisibility() != View.VISIBLE) {
                        mDimmer.setVisibility(View.GONE);
                    }
                    toolbar.setVisibility(View.GONE);
                    mControls.setVisibility(View.INVISIBLE);
                    mInfoBar.setVisibility(View.INVISIBLE);
                } else {
                    // Currently hidden
                    showControls();
                }
            } else {
                // Without a current clip, only the toolbar toggles, and showing it restarts the
                // auto-hide.
                if (toolbar.getVisibility() != View.VISIBLE) {
                    restartControlsFade();
                    toolbar.setVisibility(View.VISIBLE);
                } else {
                    toolbar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Null when there is no playlist or no current clip.
     */
    private MovieClip getMovieClip() {
        return (App.getPlaylist() != null && App.getPlaylist().getCurrentClip() != null) ?
                App.getPlaylist().getCurrentClip() : null;
    }

    /**
     * For EPG channels the listener asks for programs from now with a count of 1 and uses the
     * first one returned. Other on-demand clips fill the panel from their own metadata. Live
     * channels without EPG leave the panel untouched.
     */
    public void updateDetails() {
        if (getMovieClip() != null) {
            final MovieClip clip = getMovieClip();
            if (clip instanceof EpgChannel) {
                EpgObtainer.getInstance(getContext()).getPrograms(
                        (EpgChannel) clip,
                        new Date(), 1, new EpgObtainer.EpgObtainerListener() {

                            @Override
                            public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
                            }

                            @Override
                            public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
                                if (!programs.isEmpty()) {
                                    epgDetails = programs.first();

                                    mTitle.setText(epgDetails.title());
                                    // Max is the program length in seconds; e.g. a 30-minute
                                    // program (1800000 ms) gives 1800.
                                    mSeekBar.setMax((int)((epgDetails.stopTime() - epgDetails.startTime()) / 1000));
                                    mTotalTime.setText(formatTime((int)(epgDetails.stopTime()/1000)));

                                    mSeekBar.setProgress((int)((System.currentTimeMillis() - epgDetails.startTime()) / 1000));

                                    loadExpandableInfo(epgDetails.title(),
                                                       epgDetails.getStartTimeString(),
                                                       epgDetails.getDescription(),
                                                       epgDetails.getThumbnailUrl(),
                                                       clip.getThumbnailUrl());

                                    // Ticking restarts here because onProgressChanged stops it
                                    // when the previous program ends.
                                    startTick();

                                    showControls();
                                }
                            }
                });
            } else if (!App.getPlaylist().isLive()) {
                loadExpandableInfo(
                        clip.getTitle(),
                        clip.getDurationText(),
                        clip.getDescription(),
                        clip.getThumbnailUrl(),
                        clip.getThumbnailUrl());
            }
        }
    }

    /**
     * Loads the program thumbnail and falls back to the second URL if loading fails or the first
     * is null or empty. The panel becomes visible even when neither image is usable.
     */
    private void loadExpandableInfo(String title, String time, String description,
                                    final String thumbnail, final String fallBackImage) {
        if (thumbnail != null && !thumbnail.isEmpty()) {
            Picasso.with(getContext()).load(thumbnail).into(mEpgImage, new Callback() {
                        @Override
                        public void onSuccess() { }

                        @Override
                        public void onError() {
                            if (fallBackImage != null && !fallBackImage.isEmpty()) {
                                Picasso.with(getContext())
                                        .load(fallBackImage)
                                        .into(mEpgImage);
                            }
                        }
                    });
        } else if (fallBackImage != null && !fallBackImage.isEmpty()) {
            Picasso.with(getContext()).load(fallBackImage).into(mEpgImage);
        }

        mEpgTitle.setText(title);
        mEpgTime.setText(time);
        mEpgDescription.setText(description);

        mEpgHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Wires overlay-wide gestures: taps toggle controls, drags steer spherical video, and long
     * vertical flings change EPG channel.
     */
    private void setTouchListener(final Context context) {

        final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                boolean consumed = false;
                // Taps are ignored while an ad plays; with no player manager they still toggle.
                if(controller != null && (controller.getPlayerManager() == null ||
                        !controller.getPlayerManager().isAdPlaying())) {
                    toggleView();
                    consumed = true;
                }
                return consumed;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean consumed = false;
                // Drags are only passed to the spherical texture view for spherical clips on
                // ImplExoPlayer, and that view decides whether the drag was used.
                if (controller != null && controller.getPlayerManager() != null &&
                        controller.getPlayerManager().getPlayer() instanceof ImplExoPlayer) {
                    if (App.getPlaylist() != null && App.getPlaylist().getCurrentClip() != null &&
                            App.getPlaylist().getCurrentClip().isSpherical()) {
                        ImplExoPlayer exoPlayer = (ImplExoPlayer)controller.getPlayerManager()
                                                                           .getPlayer();
                        SphericalVideoTextureView videoTextureView =
                                exoPlayer.getSphericalVideoTextureView();

                        if (videoTextureView != null) {
                            consumed = videoTextureView.onScroll(distanceX, distanceY);
                        }
                    }
                }
                return consumed;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is required, or the detector never receives the later
                // events for scroll and fling.
                return true;
            }

            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, float velocityX,
                                   float velocityY) {
                boolean consumed = false;
                // Switching requires a start at least 30 px from the top, an EPG channel, vertical
                // speed of at least 50 and travel of at least 250 px. For example, a fling from y
                // 600 to y 200 covers 400 px upward and selects the previous channel.
                if (e1.getY() >= MIN_FLING_START && App.getPlaylist() != null
                        && App.getPlaylist().getCurrentClip() instanceof EpgChannel) {
                    float yDistance = Math.abs(e1.getY() - e2.getY());
                    if (!(Math.abs(velocityY) < 50) && !(yDistance < 250) &&
                            clickHandler != null) {
                        final EpgChannel currentChannel =
                                (EpgChannel) App.getPlaylist().getCurrentClip();
                        EpgObtainer.getInstance(context).getEpgChannels(new EpgObtainer.EpgObtainerListener() {
                            @Override
                            public void onProgramsAvailable(EpgChannel channel,
                                                            SortedSet<EpgProgram> programs) {

                            }

                            @Override
                            public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
                                if (channels != null && !channels.isEmpty()) {
                                    // Swiping up picks the previous channel, swiping down the next, wrapping around
                                    EpgChannel channel;
                                    if (e1.getY() > e2.getY()) {
                                        SortedSet<EpgChannel> head =
                                                channels.headSet(currentChannel);
                                        channel = head.isEmpty() ? channels.last() :
                                                head.last();
                                    } else {
                                        // The set must be a TreeSet for the exclusive tailSet,
                                        // which skips the current channel; headSet already
                                        // excludes it. Ends wrap to the first or last channel.
                                        SortedSet<EpgChannel> tail = ((TreeSet<EpgChannel>) channels)
                                                .tailSet(currentChannel, false);
                                        channel = tail.isEmpty() ? channels.first() :
                                                tail.first();
                                    }
                                    // Current playback is stopped before the click handler starts
                                    // the new channel full screen.
                                    controller.onStop();
                                    clickHandler.onMovieClipClicked(channel,
                                            MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
                                    // On tablets the details panel briefly opens to show the new
                                    // channel.
                                    if (App.isTablet((Activity) context)) {
                                        restartDetailsFade();
                                    }
                                }
                            }
                        }, false);
                        consumed = true;
                    }
                }
                return consumed;
            }
        };

        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(context,
                gestureListener);
        mView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While an ad plays, returning false lets touches reach the views beneath;
                // otherwise the detector decides.
                return (controller != null && controller.getPlayerManager() != null &&
                        controller.getPlayerManager().isAdPlaying()) ? false :
                        gestureDetector.onTouchEvent(event);
            }
        });
    }

}

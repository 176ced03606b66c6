/*
 * Overlays a TV player with a details panel, a loading spinner and a replaceable control widget,
 * and shows or auto-hides them as playback changes. enable() attaches the overlay to a
 * TVVideoWidget and MediaControllerTV and registers PlayerMonitor for player callbacks; disable()
 * detaches it, and both end in show() or hide(). show() restarts an eight-second hide timer,
 * updates the spinner and calls setupDetails(), which fills the panel from the playlist's current
 * clip, either directly or, for an EPG channel, through an asynchronous program lookup. Player
 * callbacks and key events drive the same show and hide path, and the fetched EPG program is kept
 * in epgDetails and passed to every control-widget enable call.
 */
package com.evtato.lucasoiltv.android.tv.player.overlay;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.Trailer;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.Playlist;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.MediaController;
import com.evtato.lucasoiltv.android.tv.player.MediaControllerTV;
import com.evtato.lucasoiltv.android.tv.player.TVVideoWidget;

import java.util.Date;
import java.util.SortedSet;

public class TVVideoOverlay extends FrameLayout {
	/**
	 * Milliseconds between show() and the scheduled HideControllsRunnable.
	 */
	private static final int HIDE_CONTROLS_DELAY = 8000;

	private final PlayerMonitor monitor = new PlayerMonitor();

	/**
	 * Replaced in enable() whenever the app playlist differs from the one this widget was built
	 * for.
	 */
	private TVVideoAbstractControlWidget mediaControllWidget;
	private ProgressBar mLoading;
	private TVVideoWidget widget;
	private MediaControllerTV mediaController;
	/**
	 * Set only by the EPG lookup in setupDetails() and cleared in disable() when a controller was
	 * attached; it stays null for clips that are not EPG channels.
	 */
	private EpgProgram epgDetails;

	private View detailsPanel;

	private TextView programDescriptionView;
	private TextView programItemDetailsView;
	private TextView programTitleView;
	private TextView programRatingView;

	/**
	 * Always points at the latest runnable; older ones are silenced through their isCancelled
	 * flag, not removed from the handler.
	 */
	private HideControllsRunnable hideControllsRunnable = new HideControllsRunnable();

	public TVVideoOverlay(Context context) {
		super(context);

		init(context);
	}

	public TVVideoOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public TVVideoOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.tv_player_overlay_widget, this);

		// The layout must supply a TVVideoMediaControlWidget as the first child of the controls
		// container, or this cast fails.
		mediaControllWidget = (TVVideoMediaControlWidget) ((ViewGroup) findViewById(R.id.player_overlay_widget_controls)).getChildAt(0);

		mLoading = (ProgressBar) findViewById(R.id.player_overlay_widget_loading);
		detailsPanel = findViewById(R.id.tv_video_overlay_details_pane);

		programDescriptionView = (TextView) findViewById(R.id.tv_video_overlay_details_descriptions);
		programItemDetailsView = (TextView) findViewById(R.id.tv_video_overlay_details_details);
		programTitleView = (TextView) findViewById(R.id.tv_video_overlay_details_title);
		programRatingView = (TextView) findViewById(R.id.tv_video_overlay_rating);

		programItemDetailsView.setText("");
		programTitleView.setText("");
	}

	public void enable(TVVideoWidget widget, MediaControllerTV mediaController) {
		// Detaching first keeps PlayerMonitor from being registered on both the old and the new
		// controller.
		disable();
		// The control widget is rebuilt only when a playlist exists and it differs from the
		// current widget's playlist, so repeated enables with the same playlist keep the existing
		// widget and its focus.
		if(App.getPlaylist() != null && (mediaControllWidget == null || !App.getPlaylist().equals(mediaControllWidget.getPlaylist()))) {
			mediaControllWidget = TVVideoAbstractControlWidget.newInstance(getContext(), App.getPlaylist(), this);

			ViewGroup vg = (ViewGroup)findViewById(R.id.player_overlay_widget_controls);
			vg.removeAllViews();
			vg.addView(mediaControllWidget);
		}

		// With either argument missing, the overlay stays detached and hidden.
		if(mediaController == null || widget == null) {
			hide();
		} else {
			this.widget = widget;
			this.mediaController = mediaController;
			this.mediaController.addMonitor(monitor);
			show();

			animate().alpha(1.0f).start();;
		}
	}
	
	/**
	 * Leaves the overlay faded out; a later enable() is needed before show() does anything, since
	 * show() requires a non-null widget.
	 */
	public void disable() {
		this.widget = null;
		if(this.mediaController != null) {
			this.mediaController.removeMonitor(monitor);
			this.mediaController = null;
			epgDetails = null;
		}

		hide();
			
		animate().alpha(0.0f).start();;
	}

	public MediaController getMediaController() {
		return mediaController;
	}

	public TVVideoWidget getVideoWidget() {
		return widget;
	}

	/**
	 * Displays the controls
	 */
	protected void show() {
		if(widget != null) {
			// Silences any pending auto-hide so that only the timer posted below can fire.
			hideControllsRunnable.isCancelled = true;

			// do not hide trailer buttons
			if (getHandler() != null && !(this.mediaControllWidget instanceof TVVideoTrailerControlWidget)) {
				// Without an attached handler, no timer is posted and the controls stay visible
				// until hide() runs.
				hideControllsRunnable = new HideControllsRunnable();
				getHandler().postDelayed(hideControllsRunnable, HIDE_CONTROLS_DELAY);
			}

			// Because && binds tighter than ||, this is true when an ad plays or the state is
			// neither IDLE nor BUFFERING; the spinner is then hidden, so it shows only while IDLE
			// or BUFFERING without an ad.
			boolean isLoadingShowing = mediaController != null && mediaController.getPlayerManager() != null &&
					mediaController.getPlayerManager().isAdPlaying() ||
					(mediaController.getPlaybackState() != MediaControllerTV.PLAY_BACK_STATE.IDLE &&
							mediaController.getPlaybackState() != MediaControllerTV.PLAY_BACK_STATE.BUFFERING);

			mLoading.setVisibility(isLoadingShowing ? View.GONE : View.VISIBLE);
			setupDetails();
		}
	}

	private void hide() {
		hideControllsRunnable.isCancelled = true;
		hideControllsRunnable = new HideControllsRunnable();
		hideControllsRunnable.run();
	}

	private void setupDetails() {
		Playlist playlist = App.getPlaylist();
		if(playlist != null && playlist.getCurrentClip()!= null) {
			MovieClip clip = playlist.getCurrentClip();
			// Before the negation below, true for a playing ad or any of the four listed states;
			// for example BUFFERING with no ad gives false, so the controls end up enabled.
			boolean areControlsEnabled = mediaController != null && mediaController.getPlayerManager() != null &&
					mediaController.getPlayerManager().isAdPlaying() ||
					mediaController.getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.IDLE ||
					mediaController.getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.LOADING ||
					mediaController.getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.PLAY_BACK_FAILED ||
					mediaController.getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.IN_APP_NEEDED;
			areControlsEnabled = !areControlsEnabled;
			
			// Before the negation below, true for a playing ad, any state other than LOADING or
			// IDLE, or a Trailer clip; so the panel is faded in only for a non-trailer clip in
			// LOADING or IDLE with no ad.
			boolean isDetailsEnabled = mediaController != null && mediaController.getPlayerManager() != null &&
					mediaController.getPlayerManager().isAdPlaying() ||
					mediaController.getPlaybackState() != MediaControllerTV.PLAY_BACK_STATE.LOADING &&
					mediaController.getPlaybackState() != MediaControllerTV.PLAY_BACK_STATE.IDLE ||
					clip instanceof Trailer;			
			isDetailsEnabled = !isDetailsEnabled;

			if(clip instanceof EpgChannel) {
				final boolean _areControlsEnabled = areControlsEnabled;
				final boolean _isDetailsEnabled = isDetailsEnabled;
				// The listener runs later, so the flags are copied into finals and the views are
				// filled only when programs arrive; an empty result leaves the previous texts and
				// epgDetails as they were.
				EpgObtainer.getInstance(getContext()).getPrograms((EpgChannel)clip, new Date(), 1L, new EpgObtainer.EpgObtainerListener() {

					@Override
					public void onProgramsAvailable(EpgChannel channel,
							SortedSet<EpgProgram> programs) {

						if(!programs.isEmpty()) {
							epgDetails = programs.first();
							programTitleView.setText(epgDetails.getTitle());
							programItemDetailsView.setText(epgDetails.getStartTimeString() + " - "+ epgDetails.getDurationText());
							programRatingView.setText(epgDetails.getRating());
							programDescriptionView.setText(epgDetails.getDescription());
							mediaControllWidget.enable(_areControlsEnabled, false, mediaController, App.getPlaylist(), epgDetails);

							if(_isDetailsEnabled) {
								detailsPanel.animate().alpha(1.0f).start();

							}
						}
					}

					@Override
					public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
					}
				});
			} else {
				// Live playlists that are not EPG channels leave the panel texts and control
				// widget untouched.
				if(!App.getPlaylist().isLive()) {
					programTitleView.setText(clip.getTitle());
					programItemDetailsView.setText(clip.getDurationText() + " " + clip.getPublishDateString());

					// A literal "null" string is treated like a missing rating and hides the view.
					if(clip.getRating() != null && !clip.getRating().isEmpty() && !"null".equals(clip.getRating())) {
						programRatingView.setVisibility(View.VISIBLE);
						programRatingView.setText(clip.getRating());
					} else {
						programRatingView.setVisibility(View.GONE);
					}

					programDescriptionView.setText(clip.getDescription());
					mediaControllWidget.enable(areControlsEnabled, false, mediaController, App.getPlaylist(), epgDetails);

					if(isDetailsEnabled) {
						detailsPanel.animate().alpha(1.0f).start();

					}
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean retVal = false;
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			// On key down, with panel or controls visible and a non-trailer widget, Back, B,
			// BUTTON_10 and Menu hide everything and consume the key.
			if((detailsPanel.getAlpha() > 0 || mediaControllWidget.getAlpha() > 0) && 
					!(mediaControllWidget instanceof TVVideoTrailerControlWidget) &&
					(event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
					event.getKeyCode() == KeyEvent.KEYCODE_B ||
					event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_10 ||
					event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
				hide();
				retVal = true;
			} else {
				// Back with nothing visible returns false unconsumed, so it is not passed to
				// children.
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					return false;
				} else if(mediaControllWidget instanceof TVVideoTrailerControlWidget) {
					// Trailer widgets get normal dispatch and never trigger show() from a key.
					return super.dispatchKeyEvent(event);
				} else if(!mediaControllWidget.isEnabledControl()) {
					// The first key while controls are disabled only reveals the overlay and is
					// consumed.
					show();
					retVal = true;
				} else {
					// Up reveals the details panel without restarting the hide timer, except with
					// the EPG mini widget.
					if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && mediaControllWidget != null &&
							!(mediaControllWidget instanceof TVVideoEpgMiniControlWidget)) {
						detailsPanel.animate().alpha(1.0f).start();
						retVal = true;
					} else {
						// The timer restarts here, but the key is not consumed, so it still
						// reaches the focused child below.
						show();
					}
				}
			}
		}

		if(!retVal) {
			// With the EPG mini widget, every key that reaches this point is reported as handled.
			retVal = super.dispatchKeyEvent(event) || mediaControllWidget instanceof TVVideoEpgMiniControlWidget;
		}

		return retVal;
	}
	
	/**
	 * Fades out the details panel and calls enable(false, true, ...) on the control widget, unless
	 * flagged as cancelled.
	 */
	private class HideControllsRunnable implements Runnable {
        boolean isCancelled = false;

		@Override
		public void run() {
			if(!isCancelled) {
				detailsPanel.animate().alpha(0.0f);
				mediaControllWidget.enable(false, true, mediaController, App.getPlaylist(), epgDetails);
			}
		}
	}

	private class PlayerMonitor implements IPlayerFactory.PlayerCallback {

		@Override
		public void playNext(boolean hideControlsInMiniPlayer) {
		}

		@Override
		public void onText(String text, boolean finished) {
		}

		@Override
		public void onLoad() {
			// Refreshes the panel for the clip being loaded, then forces the spinner on and the
			// controls off whatever setupDetails() decided.
			setupDetails();
			mLoading.setVisibility(View.VISIBLE);
			mediaControllWidget.enable(false, false, mediaController, App.getPlaylist(), epgDetails);
		}

		@Override
		public void onPlay() {
			mLoading.setVisibility(View.GONE);
			// Controls are enabled exactly when no ad is playing.
			boolean areControlsEnabled = mediaController != null && mediaController.getPlayerManager() != null &&
					mediaController.getPlayerManager().isAdPlaying();
			areControlsEnabled = !areControlsEnabled;
			mediaControllWidget.enable(areControlsEnabled, true, mediaController, App.getPlaylist(), epgDetails);
		}

		@Override
		public void onPause() {
			// Also clears the window's keep-screen-on flag; the cast requires the overlay's
			// context to be an Activity.
			mLoading.setVisibility(View.GONE);
			boolean areControlsEnabled = mediaController != null && mediaController.getPlayerManager() != null &&
					mediaController.getPlayerManager().isAdPlaying();
			areControlsEnabled = !areControlsEnabled;
			mediaControllWidget.enable(areControlsEnabled, true, mediaController, App.getPlaylist(), epgDetails);

			((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		@Override
		public void onResume() {
			// Like onPause() but sets keep-screen-on again, with the same Activity requirement.
			mLoading.setVisibility(View.GONE);
			boolean areControlsEnabled = mediaController != null && mediaController.getPlayerManager() != null &&
					mediaController.getPlayerManager().isAdPlaying();
			areControlsEnabled = !areControlsEnabled;
			mediaControllWidget.enable(areControlsEnabled, true, mediaController, App.getPlaylist(), epgDetails);

			((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		@Override
		public void onStop(int pos) {
			mLoading.setVisibility(View.GONE);
			// Lets the control widget refresh itself from the controller after playback stops.
			mediaControllWidget.update(mediaController);
		}

		@Override
		public void onSeek(int oldPos, int newPos) {
		}

		@Override
		public void onCompleted() {
			mLoading.setVisibility(View.GONE);
		}

		@Override
		public void onError(int category, int error, String message) {
			mLoading.setVisibility(View.GONE);
			mediaControllWidget.update(mediaController);
		}


		@Override
		public void onBufferingStart() {
			mLoading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onBufferingEnd() {
			mLoading.setVisibility(View.GONE);
		}

		@Override
		public void onAdStop() {
			// Re-enables the controls once the ad ends and restarts the hide timer.
			mediaControllWidget.enable(true, false, mediaController, App.getPlaylist(), epgDetails);
			show();
		}

		@Override
		public void onAdStart() {
			mediaControllWidget.enable(false, false, mediaController, App.getPlaylist(), epgDetails);
			// The panel is hidden at once rather than faded, and show() keeps the disabled
			// controls on screen.
			detailsPanel.setAlpha(0);
			show();
		}

		@Override
		public void onSendBitrateInfo(int bitRate) {
		}
	}
}

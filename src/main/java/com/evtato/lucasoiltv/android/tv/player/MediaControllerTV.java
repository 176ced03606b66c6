/*
 * Drives TV playback state and an "up next" notice on top of the shared mobile controller. A
 * private callback, registered in start() and removed in onDestroyView, maps player events onto
 * PLAY_BACK_STATE and starts or stops a one-second Timer. When a non-live, non-trailer clip that
 * has a following clip comes within the configured offset of its end, the timer sends one up-next
 * notice and clears showUpNext. Purchase, login and error handling touch the UI only at full
 * screen, but they set the state in every case.
 */
package com.evtato.lucasoiltv.android.tv.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.Trailer;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractInfiniteVideoActivity;
import com.evtato.lucasoiltv.android.AbstractTVActivity;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.MediaController;
import com.evtato.lucasoiltv.android.tv.TvIntent;

import java.util.Timer;
import java.util.TimerTask;

public class MediaControllerTV extends MediaController.MobileControllerAdapter {

	/**
	 * The TV widget whose scaled or full-screen state gates UI work; it is stopped or sent back to
	 * scaled video on completion or error.
	 */
	private final TVVideoWidget widget;

	public enum PLAY_BACK_STATE {IDLE, LOADING, BUFFERING, PLAYING, IN_APP_NEEDED, PLAY_BACK_FAILED}

	/**
	 * Starts IDLE; written by the callback and by the purchase, login and error paths, and read
	 * through getPlaybackState.
	 */
	private PLAY_BACK_STATE playbackState;

	public PLAY_BACK_STATE getPlaybackState() {
		return playbackState;
	}

	protected MediaControllerTV(Activity container, View view, TVVideoWidget videoWidget) {
		super((AbstractInfiniteVideoActivity) container, view);
		this.widget = videoWidget;
		playbackState = PLAY_BACK_STATE.IDLE;
		callback = new MediaControllerTVCallback();
	}

	private class MediaControllerTVCallback implements IPlayerFactory.PlayerCallback{

		@Override
		public void onPlay() {
			playbackState = PLAY_BACK_STATE.PLAYING;
			widget.setPlayerVisibiity(true,true);

			widget.updateScaledVideoCatpionSize();

			IPlayerFactory.IPlayer player = mPlayer.getPlayer();
			// Player times are milliseconds, divided down to seconds. For example, a 600000 ms
			// duration with a mapped position of 540 s leaves 60 s.
			int currentPosition = App.getPlaylist().getCurrentClip().calcCurrentPlaybackPosition(player.getCurrentPosition() / 1000);
			int time = (player.getDuration() / 1000) - currentPosition;
			setShowUpNext(time);
			// setShowUpNext must run first, because startTick schedules nothing unless showUpNext
			// is true.
			startTick();
		}

		@Override
		public void onBufferingStart() {
			playbackState = PLAY_BACK_STATE.BUFFERING;
			stopTick();
		}

		@Override
		public void onBufferingEnd() {
			playbackState = PLAY_BACK_STATE.PLAYING;
			startTick();
		}

		@Override
		public void onSendBitrateInfo(int bitsPerSecond) { }

		@Override
		public void onStop(int wasError) {
			playbackState = PLAY_BACK_STATE.IDLE;
			stopTick();
		}

		@Override
		public void onAdStop() {

		}

		@Override
		public void onAdStart() {

		}

		@Override
		public void onCompleted() {
			stopTick();
		}

		@Override
		public void onLoad() {
		}

		@Override
		public void onPause() {
			stopTick();
		}

		@Override
		public void onResume() {
			startTick();
		}

		@Override
		public void onError(int errorType, int statusCode, String error) {
			stopTick();
		}

		@Override
		public void onSeek(int oldSeekPos, int newSeekPos) {
			// Re-evaluated only while a notice is still pending, so a notice already sent is not
			// sent again after seeking.
			if(showUpNext) {
				IPlayerFactory.IPlayer player = mPlayer.getPlayer();
				// The millisecond difference becomes seconds: 600000 minus 590000 gives 10.
				int time = (player.getDuration() - newSeekPos) / 1000;
				setShowUpNext(time);
				startTick();
			}
		}

		@Override
		public void onText(String message, boolean showIcon){}

		@Override
		public void playNext(boolean userInitiated) {
			stopTick();
		}
	}

	private MediaControllerTVCallback callback;

	@Override
	public void start() {

		// The callback is added before super.start() and removed again in onDestroyView.
		addMonitor(callback);

		super.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getPlayerManager() != null) {
			// On Google TV, while full-screen video plays on Lollipop or later, visible-behind is
			// requested and then withdrawn at once. Every branch ends up pausing the player
			// whenever a player manager exists.
			if(App.isGoogleTV(getActivity())) {
				if((mPlayer.isPlaying() && widget.getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN) ){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity().requestVisibleBehind(true)) {
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							getActivity().requestVisibleBehind(false);
							getPlayerManager().pause();
						}
					} else {
						getPlayerManager().pause();
					}
				} else {
					getPlayerManager().pause();
				}
			} else {
				getPlayerManager().pause();
			}
		}
	}

	@Override
	public void doInApp() {
		// The purchase is requested only at full screen, but the state becomes IN_APP_NEEDED
		// either way.
		if(widget.getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN)
			((AbstractTVActivity)activity).requestPurchase(App.getPlaylist().getCurrentClip());
		playbackState = PLAY_BACK_STATE.IN_APP_NEEDED;
	}

	@Override
	public void onDestroyView() {
		removeMonitor(callback);
		super.onDestroyView();
	}

	@Override
	public void startLoginFlow(MovieClip item) {
		// The account focus and widget stop happen only at full screen; the state is marked failed
		// regardless.
		if(widget.getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN) {
			activity.focusOnUserAccount(item);
			widget.stop();
		}

		playbackState = PLAY_BACK_STATE.PLAY_BACK_FAILED;

	}

	@Override
	public void onResume() {
		// Ads, live playlists, trailers and scaled video resume the player directly. A missing
		// manager or playlist, or any other case, falls through to the base onResume.
		boolean needToBeResumed = getPlayerManager() != null && App.getPlaylist() != null
				&& (getPlayerManager().isAdPlaying()
				|| App.getPlaylist().isLive()
				|| App.getPlaylist().getCurrentClip() instanceof Trailer
				|| widget.getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO);
		if (needToBeResumed) {
			getPlayerManager().resume();
		} else {
			super.onResume();
		}
	}

	@Override
	protected MovieClip onCompleted(boolean next) {

		// The next argument is ignored and the base always receives false. When the base returns
		// no clip, the widget is stopped.
		MovieClip clip = super.onCompleted(false);
		if(clip == null){
			widget.stop();
		}

		// This includes this controller's own callback, which stops the up-next timer.
		for (IPlayerFactory.PlayerCallback listener : monitors)
			listener.onCompleted();

		return clip;
	}

	@Override
	protected void showPlaybackError(String error) {
		playbackState = PLAY_BACK_STATE.PLAY_BACK_FAILED;
		// The dialog appears only at full screen; a null error falls back to the general_error
		// string.
		if (widget.getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN) {
			if (error == null) {
				error = widget.getResources().getString(R.string.general_error);
			}
			displayPlayBackError(error, false);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void displayPlayBackError(final String error, boolean userSeek) {
		playbackState = PLAY_BACK_STATE.PLAY_BACK_FAILED;
		if (activity != null && !activity.isActivityDestroyed() && widget.getScaledVideoState() == TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN) {
			String msg = error;
			if (error == null) {
				msg = widget.getResources().getString(R.string.general_error);
			}
				ErrorUtils.displayError(widget.getContext(), null, msg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Dismissing the dialog returns the widget to scaled video without
						// starting content.
						widget.goToScaledVideo(false);
					}
				});

		}
	}

	@Override
	protected void onAdStartEvent() {
		for (IPlayerFactory.PlayerCallback callback : monitors) {
			callback.onAdStart();
		}
	}

	@Override
	protected void onAdStopEvent() {
		for (IPlayerFactory.PlayerCallback callback : monitors) {
			callback.onAdStop();
		}

	}

	/** Up next */

	private Timer mTimer;
	/**
	 * True only while an up-next notice is pending; setShowUpNext sets it and the timer clears it
	 * after firing once.
	 */
	private boolean showUpNext;

	private void startTick(){
		// Cancels any earlier timer so that at most one is scheduled.
		stopTick();

		if(showUpNext){
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {

					final int seconds = getUpNextCountdown();

					// TimerTask runs on the Timer's background thread. After the first positive
					// countdown, showUpNext is false, so later ticks get -1 and send nothing.
					if (seconds > 0) {
						showUpNext = false; // stop once we fire off
						TvIntent.sendNotifyUpNext(App.getsCurrentActivity(), seconds);
					}
				}
			}, 0, 1000);
		}
	}

	private void stopTick(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}

	private int getUpNextCountdown(){
		if(showUpNext && mPlayer != null && mPlayer.getPlayer() != null) {
			IPlayerFactory.IPlayer player = mPlayer.getPlayer();
			int currentPosition = App.getPlaylist().getCurrentClip().calcCurrentPlaybackPosition(player.getCurrentPosition() / 1000);
			int countdown = (player.getDuration() / 1000) - currentPosition;
			// With an offset of 10, a countdown of 8 returns 8 and a countdown of 12 returns -1.
			if (countdown <= AppConsts.getUpNextTimeOffset()) {
				return countdown;
			}
		}
		return -1;
	}

	private void setShowUpNext(int countdownInSecs) {
		// The remaining time must be strictly above the offset. With an offset of 10, 60 s left
		// enables the notice, while 5 s left does not, so a clip starting inside the window never
		// notifies.
		showUpNext = AppConsts.getUpNextEnable() &&
				mPlayer != null && mPlayer.getPlayer() != null &&
				App.getPlaylist() != null && App.getPlaylist().getCurrentClip() != null &&
				!App.getPlaylist().getCurrentClip().isLive() &&
				!(App.getPlaylist().getCurrentClip() instanceof Trailer) && // trailer
				App.getPlaylist().peekNextClip() != null &&
				countdownInSecs > AppConsts.getUpNextTimeOffset();
	}

}

/*
 * Plays the current playlist clip full screen on TV. onCreateView inflates the layout, builds a
 * MediaControllerTv and passes it to initialize, then hides the activity logo and shows progress.
 * The controller decides between playing at once and offering a resume prompt. It keeps playback
 * visible behind other apps where the platform allows it, and saves the position on pause so a
 * later visit can resume.
 */
package com.evtato.lucasoiltv.android.legacy.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractLegacyActivity;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;

public class FragmentPlayerTV extends FragmentBase {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.player_tv_main, container, false);

		// mRoot is inflated first because the base class and the controller both look up views
		// inside it.
		super.onCreateView(inflater, container, savedInstanceState);

		super.initialize(new MediaControllerTv(getActivity(), mRoot, ((AbstractLegacyActivity)getActivity()).getInAppUI() ));

		getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
		View player = mRoot.findViewById(R.id.player);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) player.getLayoutParams();
		// Player margins are cleared to zero on everything but Google TV.
		if (!App.isGoogleTV(getActivity())) {
			mlp.setMargins(0, 0, 0, 0);
			player.setLayoutParams(mlp);
		}
		((AbstractLegacyActivity)getActivity()).showProgress(null, null);

		return mRoot;
	}

	/**
	 * When the system withdraws visible-behind playback, the controller is fully stopped.
	 */
	public void onVisibleBehindCanceled() {
		mediaPLayer.onStop();
	}

    private class MediaControllerTv extends MediaPLayerLegacy{

		public MediaControllerTv(Activity activity, View rootView, InAppUI inAppUI) {
			super(activity, rootView, inAppUI);
		}

		/**
		 * Offers a resume prompt only for a linked, non-live clip whose saved position lies inside
		 * the bounds. For duration 600, min is 30 and max is 570, so a saved 30 through 569
		 * prompts, while 0, 29 or 570 plays at once without it. Unlinked users always get 0, so
		 * they never see the prompt.
		 */
		protected void createPlayer(View root) {
			MovieClip clip = App.getPlaylist().getCurrentClip();
			int lastPosition = AppConsts.isLinked() ? clip.getLastPosition() : 0;
			int duration = clip.getDuration();
			int max = (int) (duration * 0.95);
			int min = (int) (duration * 0.05);
	
			// offer to resume only when the saved position lies between 5% and 95% of the clip
			if (lastPosition <= 0 || min > lastPosition || max <= lastPosition || App.getPlaylist().isLive()) {
				App.getPlaylist().setCurrentClipIsResumable(false);
				play();
			} else {
				final View view = mRoot.findViewById(R.id.resumePrompt);
				view.setVisibility(View.VISIBLE);
				// Play starts over, with the clip not resumable; Resume marks it resumable. Both
				// go through play(), which hides this prompt.
				Button btn = (Button) view.findViewById(R.id.detailBtnPlay);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						App.getPlaylist().setCurrentClipIsResumable(false);
						play();
					}
				});
				CustomColorUtils.setTvButtonColor(btn, true);
				btn.setOnFocusChangeListener(mFocusChanged);
				btn.requestFocus();
	
				Button resumeBtn = (Button) view.findViewById(R.id.detailBtnResume);
				resumeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						App.getPlaylist().setCurrentClipIsResumable(true);
						play();
					}
				});
	
				resumeBtn.setOnFocusChangeListener(mFocusChanged);
				CustomColorUtils.setTvButtonColor(resumeBtn, false);
			}
		}
	
		@SuppressLint("NewApi")
		public void onPause() {
			if (mPlayer != null) {
				if (App.isGoogleTV(getActivity())) {
					if (mPlayer.isPlaying()) {
						if (!getActivity().requestVisibleBehind(true))
							mPlayer.pause();
					} else
						getActivity().requestVisibleBehind(false);
				} else
					mPlayer.pause();
	
				MovieClip currentClip = null;
				if (App.getPlaylist() != null)
					currentClip = App.getPlaylist().getCurrentClip();
	
				IPlayerFactory.IPlayer thePlayer = mPlayer.getPlayer();
				if (thePlayer != null && currentClip != null) {
					App.getPlaylist().setCurrentClipIsResumable(true);
					// The player reports milliseconds, so dividing by 1000 stores whole seconds,
					// for example 125400 becomes 125.
					currentClip.setLastPosition(thePlayer.getCurrentPosition() / 1000);
				}
			} else
				super.onPause();
		}

    	public void onResume() {
    		// A player that is neither playing nor user-paused, such as one stopped after
    		// visible-behind was withdrawn, is stopped and rebuilt from the current clip.
    		if (mPlayer != null && !mPlayer.isPlaying() && (mPlayer.getPlayer() == null || !mPlayer.getPlayer().isPaused())) {
    			mPlayer.stop();
    			play();
    		} else
                super.onResume();
    	}
	
    	private void play() {
    		// Hides the resume prompt and shows the player surface before the base controller
    		// builds the player.
    		mRoot.findViewById(R.id.resumePrompt).setVisibility(View.GONE);
    		mRoot.findViewById(R.id.player).setVisibility(View.VISIBLE);
    		super.createPlayer(mRoot);
    	}
    }
}

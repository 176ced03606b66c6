/*
 * Sends caption choices to a cast player instead of drawing them in the view. startTickle only
 * stores the player it is given. enableCC and setCloseCaptionSettings then push either the chosen
 * track or a "disabled" track to that player, and they send nothing unless it is an
 * ImplChromecastPlayer.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ImplChromecastPlayer;
import com.cisco.infinitevideo.commonlib.players.LanguageTrack;

public class CastSubtitleController extends SubtitleController {

	private final static String TAG = CastSubtitleController.class
			.getSimpleName();

	public CastSubtitleController(View parentView, MovieClip movieClip) {
		super(parentView, movieClip);
	}

	@Override
	public STATUS getStatus() {
		return super.getStatus();
	}

	@Override
	public void enableCC(boolean enable) {
		super.enableCC(enable);

		// Turning captions off sends a placeholder track whose language and id are both
		// "disabled"; turning them on sends nothing here.
		if (!enable && mPlayer instanceof ImplChromecastPlayer) {
			LanguageTrack disabled = new LanguageTrack("disabled", "disabled");

			((ImplChromecastPlayer) mPlayer).setClosedCaptionTrack(disabled);
		}
	}

	@Override
	public void startTickle(IPlayerFactory.IPlayer player) {
		// Only records the player for the two methods above and below; nothing else is started
		// here.
		mPlayer = player;
	}

	@Override
	public void setCloseCaptionSettings(
			ClosedCaptionSettings closedCaptionSettings, Context context) {

		LanguageTrack track = closedCaptionSettings.getCaptionTrack();
		Log.d(TAG, "CC: subtitle set language to " + track);
		// A missing track, or one with a null or empty id, sends nothing, so the player keeps
		// whatever track it had.
		if ((mPlayer instanceof ImplChromecastPlayer) && null != track
				&& null != track.getId() && !track.getId().isEmpty()) {

			// Both the superclass availability check and mEnabled must hold, otherwise the
			// "disabled" placeholder is sent in place of the chosen track.
			if (isClosedCaptionAvaliable() && mEnabled) {
				((ImplChromecastPlayer) mPlayer).setClosedCaptionTrack(track);
			} else {
				LanguageTrack disabled = new LanguageTrack("disabled", "disabled");

				((ImplChromecastPlayer) mPlayer)
						.setClosedCaptionTrack(disabled);
			}
		}
	}
}

/*
 * Abstract base for video detail fragments, with shared state in mVideo, mFavoriteList and
 * loadFirstTime. The clip comes from the fragment arguments, and the metadata views are filled
 * from it. The favorites list and the clip's additional data are loaded asynchronously, then the
 * play button is wired. On the first successful load only, the related and episode hooks run.
 * onCreateView returns no view here, so a subclass must supply the inherited mRoot that setupMeta
 * and setupPlayButtons search. toggleQueue relies on mFavoriteList having arrived from the
 * favorites request.
 */
package com.evtato.lucasoiltv.android.legacy.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.account.UserAccountActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

/**
 * Base Fragment provides the base class with Video list generation methods and
 * Video details action methods
 */
abstract public class FragmentBase extends AbstractLegacyFragment {
	/**
	 * MovieClip associated to this video
	 */
	protected MovieClip mVideo;
	/**
	 * ContentSet applied to list favorite videos
	 */
	protected ContentSet mFavoriteList = null;
	/**
	 * Used to determine if this is a returning detail fragment view
	 */
	protected boolean loadFirstTime = true;
	/**
	 * Holds cached HD ImageView object for TV Displays
	 */
	private ImageView hdIcon;
	/**
	 * Holds cached HDR ImageView object for TV Displays
	 */
	private ImageView hdrIcon;
	
	/**
	 * Only reads the clip; without the Channel singleton mVideo stays unset.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (Channel.getInstance() != null) {
			
			if (getArguments() != null && getArguments().containsKey("com.evtato.lucasoiltv.android.MovieClip")) {
				mVideo = getArguments().getParcelable("com.evtato.lucasoiltv.android.MovieClip");
				//Log user entering view
				Channel.getInstance().postScreenTrack(mVideo);
			}
			else
			{
				Log.e(FragmentBase.class.getName(), " FATAL Video object was not provided in arguments. We will likley crash now.");
			}
		}
		// The view is left to subclasses.
		return null;
	}
	
	/**
	 * Initializes fragment meta data, loads favorites, series and related video lists.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Metadata is refilled on every resume, before the remote data arrives, so the screen
		// shows what the clip already holds.
		setupMeta();
		
		// Favorites are requested only when that system category exists. The callback checks
		// getActivity() because the fragment may have been detached by the time it runs.
		if (Channel.getInstance() != null && Channel.getInstance().getSystemCategory(Category.SYSCAT_FAVORITES) != null) {
			Channel.getInstance().getFavoriteList(new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj result, Exception ex) {
					if (OmsObj.isApiSuccess(result) && getActivity() != null) {
						mFavoriteList = (ContentSet) result;
						setupFavoriteButton();
					}
				}
			});
		}

		// Dismissed in the loadAdditionData callback below, on success or failure.
		showProgress("", getString(R.string.loading));
		
		//Get the mVideo : if delivered by clip already updated : else EpgProgram the parent channel needs update
		MovieClip vid;
		// For an EPG program, the additional data is loaded on its parent channel clip instead of
		// the program itself.
		if(mVideo instanceof EpgProgram){
			vid = ((EpgProgram)mVideo).getChannel();
		} else {
			vid = mVideo;
		}
		
		vid.loadAdditionData(new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj result, Exception ex) {
				// Skips all UI work if the fragment was removed while the request was running.
				if (isAdded()) {
					dismissProgress();
					if (getActivity() != null && !getActivity().isFinishing()) {
						if (OmsObj.isApiSuccess(result)) {
							setupPlayButtons(true);
							// Play buttons are rewired on every resume, but related and episode
							// lists are built once, since loadFirstTime is cleared afterwards.
							if (loadFirstTime) {
								setupRelated();
								setupEpisodes();
								loadFirstTime = false;
							}
						} else {
							// On failure the dialog's button finishes the hosting activity.
							String msg = getActivity().getResources().getString(R.string.general_error);
							ErrorUtils.displayError(getActivity(), null, msg, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getActivity().finish();
								}
							});
						}
					}
				}
			}
		});
	}

	/**
	 * Template method for setting up episode list ContentSet object
	 */
	protected void setupEpisodes() {
	}

	/**
	 * Template method for setting up related list ContentSet object
	 */
	protected void setupRelated() {
	}

	/**
	 * Hook called once the favorites list has loaded, so subclasses can reflect whether mVideo is
	 * in it.
	 */
	protected void setupFavoriteButton() {
	}

	/**
	 * Configures play button click listener
	 * 
	 * @param changeFocus
	 *            boolean if true should change button focus
	 */
	protected void setupPlayButtons(boolean changeFocus) {
		// A click plays whatever mVideo holds at click time.
		Button play = (Button) mRoot.findViewById(R.id.detailBtnPlay);
		play.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startVideo(FragmentBase.this, mVideo);
			}
		});
	}
	
	/**
	 * Sets up video details such as title, summary, text, thumbnail, rating,
	 * star rating, aspect, publication date
	 */
	protected void setupMeta() {
		// Layouts without a separate meta container have their meta views looked up directly in
		// mRoot.
		View metaRoot = mRoot.findViewById(R.id.meta);
		if (metaRoot == null) {
			metaRoot = mRoot;
		}

		AsyncImageView image = (AsyncImageView) mRoot.findViewById(R.id.detailThumb);
		image.setImageBitmapAsync(mVideo, mVideo.getThumbnailUrl());
		// An aspect ratio of exactly 1 picks the TV thumbnail dimensions; any other value picks
		// the standard ones.
		if(mVideo.getThumbnailAspectRatio() == 1){
			image.getLayoutParams().width = (int) getResources().getDimension(R.dimen.detail_overview_thumb_width_tv);
			image.getLayoutParams().height = (int) getResources().getDimension(R.dimen.detail_overview_thumb_height_tv);
		}else{
			image.getLayoutParams().width = (int) getResources().getDimension(R.dimen.detail_overview_thumb_width);
			image.getLayoutParams().height = (int) getResources().getDimension(R.dimen.detail_overview_thumb_height);
		}

		TextView txtView = (TextView) metaRoot.findViewById(R.id.detailTitle);
		txtView.setText(mVideo.getTitle());
		CustomColorUtils.setTvMetaColorTitle(txtView);

		txtView = (TextView) mRoot.findViewById(R.id.detailDescription);
		txtView.setText(mVideo.getDescription());
		txtView.scrollTo(0, 0);
		CustomColorUtils.setTvMetaColorDescription(txtView);

		// A rating such as "PG" becomes "(PG)" and is appended to the duration text. Null, empty
		// or "NR" (any case), or ratings turned off, append nothing.
		String rate = mVideo.getRating();
		if (AppConsts.isShowRating()) {
			if (rate != null && !rate.isEmpty()&&!rate.equalsIgnoreCase("NR"))
				rate = "(" + rate + ")";
			else
				rate = "";
		} else {
			rate = "";
		}

		RatingBar rb = (RatingBar) metaRoot.findViewById(R.id.detailStarRating);
		// The star bar is visible only for a rating above 0. setIsIndicator(true) makes it
		// display-only; the listener posts only changes flagged as coming from the user.
		if (AppConsts.isShowUserRatings()) {
			float rating = mVideo.getStarRating();
			if (rating > 0)
				rb.setVisibility(View.VISIBLE);
			else
				rb.setVisibility(View.GONE);
			rb.setRating(rating);
			rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					if (fromUser)
						postRating(rating);
				}
			});
			rb.setIsIndicator(true);
		} else
			rb.setVisibility(View.GONE);

		txtView = (TextView) metaRoot.findViewById(R.id.detailDuration);
		txtView.setText(mVideo.getDurationText() + rate);
		
		// Start and stop times are taken as epoch milliseconds and formatted as weekday and
		// 12-hour time, giving text such as "Mon 08:00 PM - Mon 09:00 PM".
		if(mVideo instanceof EpgProgram){
			TextView startEndTextView = (TextView) metaRoot.findViewById(R.id.detailStartEndTime);
			SimpleDateFormat sdf = new SimpleDateFormat("EE hh:mm a");
			Date dateStart = new Date(((EpgProgram)mVideo).startTime());
			Date dateEnd = new Date(((EpgProgram)mVideo).stopTime());
			
			startEndTextView.setText(sdf.format(dateStart) + " - " +sdf.format(dateEnd));
			startEndTextView.setVisibility(View.VISIBLE);
		}
		
		// txtView still holds the duration view here.
		CustomColorUtils.setTvMetaColorTitle(txtView);
		// Cached for setupHdIconDisplay, so they must be assigned before it is called.
		hdIcon = (ImageView) metaRoot.findViewById(R.id.detailHDLogo);
		hdrIcon = (ImageView) metaRoot.findViewById(R.id.detailHDRLogo);
		
		setupHdIconDisplay();
		txtView = (TextView) metaRoot.findViewById(R.id.detailPubdate);
		// The publish date view is optional in the layout.
		if (txtView != null) {
			txtView.setText(mVideo.getPublishDateString());
			CustomColorUtils.setTvMetaColorTitle(txtView);
		}
	}
	
	/**
	 * The HDR icon is only ever made visible here, for an HDR display when the set contains 4. The
	 * definition icon is chosen in priority order: 3, then 2 (both only on a 4K display, each with
	 * its own drawable), then 1, otherwise hidden. For example, a 4K display with the set {1, 2}
	 * shows the white_outline_4k_hd drawable.
	 */
	private void setupHdIconDisplay(){
		Set<Integer> displayIconTypes = mVideo.getStreamDefinitionType();
		
		boolean is4KDisplay = App.is4kTv(getActivity());
		boolean isHdrDisplay = App.isHdrTv(getActivity());
		
		//HDR displays show the HDR icon alongside the definition icon
		if(isHdrDisplay && displayIconTypes.contains(4)){//Display HDR icon if we have hdr content
			hdrIcon.setVisibility(View.VISIBLE);
		}
		
		if(is4KDisplay && displayIconTypes.contains(3)){
			hdIcon.setVisibility(View.VISIBLE);
			hdIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.white_outlike_8k_hd));
		}else if(is4KDisplay && displayIconTypes.contains(2)){
			hdIcon.setVisibility(View.VISIBLE);
			hdIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.white_outline_4k_hd));
		}else if(displayIconTypes.contains(1)){
			hdIcon.setVisibility(View.VISIBLE);
		}else{
			hdIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the player view activity with video object
	 * 
	 * @param base
	 *            BaseFragment
	 * @param video
	 *            Video
	 */
	public static void startVideo(AbstractLegacyFragment base, MovieClip video) {
		App.startVideo(base.getActivity(), video, true, false);
	}

	/**
	 * Sends video user rating to Channel API
	 * 
	 * @param rating
	 *            star rating
	 */
	protected void postRating(float rating) {
		// The result is ignored, so a failed post goes unreported.
		mVideo.postRating(rating, new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj result, Exception ex) {
			}
		});
	}

	/**
	 * Adds / removes video from the favorite ContentSet object based on 
	 * state of queue icon.
	 */
	public void toggleQueue() {
		// Logged-out users are sent to the account screen instead of changing favorites.
		if (!Channel.getInstance().hasLoggedIn()) {
			Intent intent = new Intent(getActivity(), UserAccountActivity.class);
			getActivity().startActivity(intent);
		}
		else {
			// contains returns -1 when the video is absent, so a present video is removed and an
			// absent one added. The button label flips only if the server call succeeds.
			if (mFavoriteList.contains(mVideo) != -1) {
				showProgress("", getString(R.string.remove_from_queue));
				mFavoriteList.remove(mVideo, new Channel.OnRemoteResultListener() {
					@Override
					public void onResult(OmsObj result, Exception ex) {
						dismissProgress();
						if (OmsObj.isApiSuccess(result)) {
							Button btn = (Button) mRoot.findViewById(R.id.detailBtnQueue);
							btn.setText(R.string.add_to_queue);
						}
					}
				});
			} else {
				showProgress("", getString(R.string.add_to_queue));
				mFavoriteList.add(mVideo, new Channel.OnRemoteResultListener() {
					@Override
					public void onResult(OmsObj result, Exception ex) {
						dismissProgress();
						if (OmsObj.isApiSuccess(result)) {
							Button btn = (Button) mRoot.findViewById(R.id.detailBtnQueue);
							btn.setText(R.string.remove_from_queue);
						}
					}
				});
			}
		}
	}
}

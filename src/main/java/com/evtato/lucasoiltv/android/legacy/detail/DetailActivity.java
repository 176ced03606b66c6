/*
 * Shows the detail screen for one video by working out which clip to show from the launching
 * intent and then adding a detail fragment to the container. A numeric deep-link id is looked up
 * remotely through the shared Channel singleton. Otherwise a clip parcel is read from the intent
 * or the saved state. If that singleton is not yet set up, the app is restarted with the clip id
 * so it comes back to this screen. The clip field is written to the saved state so a recreated
 * activity can recover it.
 */
package com.evtato.lucasoiltv.android.legacy.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.evtato.lucasoiltv.android.AbstractLegacyActivity;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.DeepLinkUtils;

/**
 * Activity displays the video details and related video information
 */
public class DetailActivity extends AbstractLegacyActivity {
	/**
	 * The clip now shown, set on both paths; it stays null until a remote lookup succeeds.
	 */
	private MovieClip clip = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noDrawer(true);
		
		// -1 means the intent carries no deep-linked video id, so the parcel path below is taken.
		int video_id = DeepLinkUtils.checkForDeepLinkedDetailsVideoId(getIntent());
		if(video_id != -1){//Detects if deep link
			Log.d(DetailActivity.class.getName(), "Detected deep linked video : " + video_id);
			//If app was not initialized then it must also be restarted
			if(Channel.getInstance() == null){
				Log.d(DetailActivity.class.getName(), "Channel was not initialized will restart application and deep link back to details");
				// Restarting with the id means the app initialises first and then reopens details
				// for the same video.
				DeepLinkUtils.restartAndDeepLink(this,video_id);
			}else if(savedInstanceState == null){
				deepLink(video_id);
			}
			
		}else{ // Else not a deep link
			// Receives the saved state so a recreated activity can find its clip again, under the
			// key written in onSaveInstanceState.
			MovieClip clip = DeepLinkUtils.checkForDeepLinkedVideo(getIntent(),savedInstanceState);
			if(clip != null){
				this.clip = clip;
				//If app was not initialized then it must also be restarted
				if(Channel.getInstance() == null){
					DeepLinkUtils.restartAndDeepLink(this,clip.getId());
				}else if(savedInstanceState == null){
					createFragment(clip);
				}
			}else{
				// With neither an id nor a clip there is nothing to show; the error dialog
				// finishes the activity.
				displayMissingMovieError();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
			// The key matches the one FragmentBase reads from its arguments.
			outState.putParcelable("com.evtato.lucasoiltv.android.MovieClip", clip);
		super.onSaveInstanceState(outState);
	}
	
	private void createFragment(MovieClip clip){
		FragmentBase fragmentDetail = new FragmentDetailTV();
		fragmentDetail.setArguments(new Bundle());
		fragmentDetail.getArguments().putParcelable("com.evtato.lucasoiltv.android.MovieClip", clip);
		// commitAllowingStateLoss lets this run from the asynchronous deepLink callback, which may
		// arrive after state is saved, when a plain commit would throw; "Frgmt" is the fragment
		// tag.
		getFragmentManager().beginTransaction().add(R.id.container, fragmentDetail,"Frgmt").commitAllowingStateLoss();
	}


	/**
	 * Resolves the id asynchronously. On success it stores the clip, adds the fragment and reports
	 * the deep-linked video. On failure it shows the error dialog.
	 */
	private void deepLink(int deepLinkId) {
		Channel.getInstance().findMovie(deepLinkId, new Channel.OnRemoteResultListener() {
			
			@Override
			public void onResult(OmsObj result, Exception ex) {
				if(OmsObj.isApiSuccess(result)){//if api call was successful
					clip = (MovieClip)result;
					//Commit new fragment
					createFragment(clip);
					Channel.getInstance().postDeeplinkedVideoInfo(clip.getSourceId(), clip.getId(),clip.getTitle());
				}else{//Display error
					displayMissingMovieError();
				}
			}
		});
	}
	
	/**
	 * Handles key events if its in the related view apply content 
	 * keyeventhandler else sets app key event specific to app actions
	 */
	@Override
	protected boolean keyEventHandler(KeyEvent event) {
		// Play and D-pad keys go only to the content handler, and its answer is returned even when
		// false; all other keys use the parent's app-level handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN){
			if(contentKeyEventHandler(event)){
				return true;
			}else {
				return false;
			}
		}else{
			return super.keyEventHandler(event);
		}
	}
	
	@Override
	protected void handleAppUnInitialized(Bundle savedInstanceState) {
		// Deliberately empty, because onCreate already restarts the app when the Channel singleton
		// is missing.
		Log.d("Frgmt", "handleAppUnInitialized() : doing nothing : will be handled in onCreate()");
	}
	
	private void displayMissingMovieError(){
		// The only button closes the activity, so the user never stays on an empty detail screen.
		ErrorUtils.displayError(getBaseContext(), null, getString(R.string.deep_link_error), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();		
			}
		});
	}
	
}

/*
 * Base activity for the TV screens. It runs fullscreen, hosts fragments in
 * tv_primary_content_holder, and routes the playback, account and purchase flows. startVideo loads
 * a clip's data asynchronously, then chooses one outcome based on entitlement, the add_app_billing
 * option and login state: play it through the shared TVVideoProxy, open the road-block purchase
 * screen, or swap in an authorization fragment via focusOnUserAccount and showAccountFragment.
 * Only the most recent load callback acts, so a newer request supersedes an older one. onResume
 * checks the SDK entitlement against the linked state and restarts the app when the two disagree.
 */
package com.evtato.lucasoiltv.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.adobepass.AccessEnablerManager;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassSDK;
import com.cisco.infinitevideo.commonlib.adobepass.Provider;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.common.inapp.AbstractInAppHelper;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.dialog.MobileDialog;
import com.evtato.lucasoiltv.android.tv.TVRoadBlockActivity;
import com.evtato.lucasoiltv.android.tv.authorization.AbstractTVAuthorizationFragment;
import com.evtato.lucasoiltv.android.tv.authorization.TVAdobePrimtimeAuthenticationFragment;
import com.evtato.lucasoiltv.android.tv.authorization.TVLoginAuthorizationFragment;
import com.evtato.lucasoiltv.android.tv.inapp.TVInAppHelper;
import com.evtato.lucasoiltv.android.tv.player.MediaControllerTV;
import com.evtato.lucasoiltv.android.tv.player.TVVideoProxy;
import com.evtato.lucasoiltv.android.tv.player.TVVideoWidget;
import com.welrino.template.ui.misc.AdobePassBadge;

import java.util.ArrayList;

public abstract class AbstractTVActivity extends AbstractInfiniteVideoActivity
{
	private static final String TAG = AbstractTVActivity.class.getName();
	/**
	 * Playback surface shared with fragments through getVideoProxy; AbstractTVFragment reaches it
	 * from there.
	 */
	protected TVVideoProxy videoProxy = new TVVideoProxy(null);
	/**
	 * Gets first claim on activity results and is also handed out by getInappHelper.
	 */
	private TVInAppHelper inAppHandler = new TVInAppHelper();
	/**
	 * Holds only the latest pending load callback; a callback that finds itself no longer stored
	 * here ignores its result.
	 */
	private Channel.OnRemoteResultListener playbackListener;
	/**
	 * Kept so that a running fade can be cancelled before showLogo starts a new one.
	 */
	private ViewPropertyAnimator logoAnimation;
	private View logo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The fullscreen flag is applied to the window before super.onCreate runs.
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		// May be null; showLogo checks for that before animating.
		logo = findViewById(R.id.tv_logo);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		// Focus is requested for the music stream on every resume.
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// The login check needs a Channel, and it is skipped while the authentication fragment is
		// the active content.
		if (Channel.getInstance() != null)
		{
			Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
			if (!(activeFragment instanceof TVAdobePrimtimeAuthenticationFragment))
			{
				checkAdobeLoginStatus();
			}
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only results the in-app helper does not consume reach the superclass.
		if (!inAppHandler.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed()
	{
		FragmentManager fm = getSupportFragmentManager();
		// Back first pops the child back stack of the first visible fragment that has entries;
		// only when none has any does the activity handle back itself.
		for (Fragment frag : fm.getFragments()){
			if (frag != null && frag.isVisible()){
				FragmentManager childFm = frag.getChildFragmentManager();
				if (childFm.getBackStackEntryCount() > 0){
					childFm.popBackStack();
					return;
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	public void focusOnUserAccount(OmsObj launchAfterLogin)
	{
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.abandonAudioFocus(audioFocusChangeListener);

		// Falls back to the support category; with neither category, nothing further happens after
		// focus is abandoned.
		Category category = Channel.getInstance().getSystemCategory(Category.SYSCAT_ACCOUNT);
		if (category == null) {
			category = Channel.getInstance().getSystemCategory(Category.SYSCAT_SUPPORT);
		}

		if (category != null)
		{
			// The video is scaled down before the account fragment replaces the content.
			getVideoProxy().goToScaledVideo(false);
			showAccountFragment(category, launchAfterLogin);
		}
	}

	protected boolean showAccountFragment(Category category, OmsObj launchAfterLogin)
	{
		boolean success = false;
		// Non-system categories return false without touching any fragments.
		if (category.isSystemCategory()) {

			Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
			Fragment fragment = AbstractTVAuthorizationFragment.create(category, launchAfterLogin, this);
			// An existing login fragment is popped first, so repeated account requests do not
			// stack login screens.
			if (oldFragment instanceof TVLoginAuthorizationFragment) {
				getSupportFragmentManager().popBackStack();
			}
			if (fragment != null)
			{
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout);
				transaction.replace(R.id.tv_primary_content_holder, fragment);
				// A fragment placed into an empty holder is not added to the back stack, so back
				// from it falls through to the activity.
				if (oldFragment != null)
				{
					transaction.addToBackStack(null);
				}
				transaction.commit();
				success = true;
			} else
			{
				// create returned null, meaning no fragment exists for this login type: an error
				// is shown and false is returned.
				ErrorUtils.displayError(this, null, "Account login type not yet implemented", null);
			}
		}
		return success;
	}

	protected void startVideo(@Nullable final MovieClip clip, final boolean explicitResume, final boolean animate)
	{
		if (clip == null) {
			return;
		}

		// Reloads when the clip differs from the one playing, or when the last attempt failed or
		// needed an in-app purchase. Otherwise the current playback simply returns to full screen
		// in the else branch.
		if (!clip.equals(getVideoProxy().getCurrentPlaybackClip()) || (getVideoProxy().getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.PLAY_BACK_FAILED || getVideoProxy().getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.IN_APP_NEEDED))
		{
			playbackListener = new Channel.OnRemoteResultListener()
			{
				@Override
				public void onResult(OmsObj obj, @Nullable Exception fatal)
				{
					// Drops the result if the activity is gone or a newer startVideo has replaced
					// this listener.
					if (!isActivityDestroyed() && !isDestroyed() && playbackListener == this)
					{
						playbackListener = null;
						dismissProgress();
						final MovieClip foundClip;
						// When the load fails, the original clip is used, so its own skus decide
						// entitlement.
						if (OmsObj.isApiSuccess(obj))
						{
							foundClip = (MovieClip) obj;
						} else
						{
							foundClip = clip;
						}

						// Decision order: entitled plays; otherwise a nonzero add_app_billing
						// opens purchase; otherwise a logged-out user goes to the account screen;
						// otherwise a logged-in user still plays, and that last branch passes true
						// as the resume flag.
						if (Channel.getInstance().hasEntitlement(foundClip.getSkus(false)))
						{
							// resumeDialog is consulted only without an explicit resume; when it
							// shows a dialog it returns true and playback waits for the user's
							// choice.
							if (explicitResume || !resumeDialog(clip))
							{
								// When animate is false, goFullScreen(false) is called before
								// playback starts.
								if (!animate) {
									getVideoProxy().goFullScreen(false);
								}
								getVideoProxy().startVideo(foundClip, TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN, explicitResume); // PLAY NOW!
							}
						} else if (Channel.getInstance().getOptionInt("add_app_billing", 0) != 0)
						{
							requestPurchase(foundClip);
							getVideoProxy().stop();
						} else if (!Channel.getInstance().hasLoggedIn())
						{
							focusOnUserAccount(foundClip);
							getVideoProxy().stop();
						} else if (explicitResume || !resumeDialog(clip))
						{
							if (!animate) {
								getVideoProxy().goFullScreen(false);
							}
							getVideoProxy().startVideo(foundClip, TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN, true); // PLAY NOW!
						}
							}
						}};

			// The progress indicator is dismissed inside the listener once the load reports back.
			showProgress(null, null);
			// Single clips load their position; playlists, live playlists and episodic clips load
			// additional data instead.
			if (!clip.isPlaylist() && !clip.isLivePlayList() && !clip.isEpisodic())
			{
				clip.loadVPos(playbackListener);
			} else
			{
				// Need This to load the first song in the list, or the episodes
				clip.loadAdditionData(playbackListener);
			}
		} else
		{
			getVideoProxy().goFullScreen(true);
		}
	}

	public void requestPurchase(MovieClip clip) {
		// The intent's context is App.getsCurrentActivity(), not necessarily this activity.
		Intent intent = new Intent(App.getsCurrentActivity(), TVRoadBlockActivity.class);
		intent.putExtra(TVRoadBlockActivity.INTENT_ARGUMENT_TO_PURCHASE, clip);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
	}

	public void requestPurchase(boolean enableBrowse) {
		Intent intent = new Intent(App.getsCurrentActivity(), TVRoadBlockActivity.class);
		intent.putExtra(TVRoadBlockActivity.INTENT_ARGUMENT_TO_ENABLE_BROWSE, enableBrowse);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
	}

	/**
	 * Purchasing a specific SKU goes through the in-app helper rather than the road-block screen.
	 */
	public void requestPurchase(final SkuGeneric skuGeneric, final MovieClip clip) {
		inAppHandler.load(clip, skuGeneric, this);
	}

	public void onRestore()
	{
		// Loads the in-app helper with only this activity, with no clip or SKU.
		inAppHandler.load(this);
	}

	public TVVideoProxy getVideoProxy() {
		return videoProxy;
	}

	public void showLogo(View mTvFrameView, boolean bside) {
		if (logo != null) {
			if (logoAnimation != null) {
				logoAnimation.cancel();
			}
			// Alpha is 1 when bside is true and 0 otherwise; the same flag shows or hides the
			// badge.
			logoAnimation = logo.animate().alpha(bside ? 1 : 0);
			logoAnimation.start();
		}
		AdobePassBadge.showAdobePassBadge(mTvFrameView, this, bside);
	}

	public AbstractInAppHelper getInappHelper() {
		return inAppHandler;
	}

	/**
	 * Passed to both the request and the abandon calls, so both refer to the same listener.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	/**
	 * Full-screen confirmation dialog: OK dismisses the dialog and then calls onConfirmListener
	 * with the clicked view; Cancel only dismisses.
	 */
	public void showConfirmationDialog(@StringRes int resid, final View.OnClickListener onConfirmListener) {
		MobileDialog mDialog = new MobileDialog(this);
		AlertDialog.Builder builder = mDialog.createDialogBuilder();
		final AlertDialog dialog;
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialoglayout = inflater.inflate(R.layout.tv_confirmation_dialog, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) UIUtils.getScreenWidth(), (int) UIUtils.getScreenHeight());
		dialoglayout.setLayoutParams(params);
		builder.setView(dialoglayout);
		dialog = builder.create();
		TextView description = (TextView) dialoglayout.findViewById(R.id.tv_confirm_dialog_description);
		description.setText(resid);
		dialoglayout.findViewById(R.id.tv_confirm_dialog_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				onConfirmListener.onClick(v);
			}
		});
		dialoglayout.findViewById(R.id.tv_confirm_dialog_CANCEL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();

			}
		});
		// The window size is set after create, in addition to the screen-size params given to the
		// inflated layout.
		dialog.getWindow().setLayout((int) UIUtils.getScreenWidth(),(int) UIUtils.getScreenHeight());
		dialog.show();

	}

	private boolean resumeDialog(final MovieClip clip) {
		int lastPosition;
		// Saved positions are used only when the app is linked; when it is unlinked the position
		// is 0 and no dialog appears.
		if (AppConsts.isLinked()) {
			lastPosition = clip.getLastPosition();
		} else {
			lastPosition = 0;
		}
		int eDuration = clip.getDuration();
		// Example: a duration of 1000 gives min 50 and max 950. A position of 400 shows the
		// dialog, while 30 or 960 do not; live clips never show it.
		int min = (int) (eDuration * .05);
		int max = (int) (eDuration * .95);
		if (lastPosition > 0 && min <= lastPosition && max > lastPosition && !clip.isLive()) {
			MobileDialog mDialog = new MobileDialog(this);
			AlertDialog.Builder builder = mDialog.createDialogBuilder();
			final AlertDialog dialog;
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialoglayout = inflater.inflate(R.layout.tv_player_overlay_resume_dialog, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) UIUtils.getScreenWidth(), (int) UIUtils.getScreenHeight());
			dialoglayout.setLayoutParams(params);
			builder.setView(dialoglayout);

			dialog = builder.create();
			dialoglayout.findViewById(R.id.tv_resume_widget_button_play).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					// Play from the start: playback begins directly with the resume flag false.
					getVideoProxy().startVideo(clip, TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN, false);
				}
			});
			dialoglayout.findViewById(R.id.tv_resume_widget_button_resume).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					// Resume re-enters startVideo with explicitResume true, so this dialog is not
					// shown again.
					startVideo(clip, true, true);
				}
			});
			dialog.getWindow().setLayout((int) UIUtils.getScreenWidth(),(int) UIUtils.getScreenHeight());
			dialog.show();
			return true;
		} else {
			return false;
		}
	}


	/***
	 * Adobe Checks
	 */
	protected void checkAdobeLoginStatus()
	{
		// Runs only for non-clientless authentication, and only when the SDK is available.
		if (AdobePassClientless.isAdobePassAuth() && !AdobePassClientless.isAdobepassClientless()
				&& AdobePassSDK.isAvailable())
		{
			App.getsAdobePassSdk().checkAuthorizationAndLogin(this, new AccessEnablerManager.OnAccessEventListener()
			{
				@Override
				public void onAccessEvent(boolean entitlement, int opCode, Exception warn, String... arguments)
				{
					// Not entitled but linked: the user is logged out, and the app restarts once
					// logout reports back, whatever the result.
					if (!entitlement && AppConsts.isLinked())
					{
						Log.w(TAG, "Application is not Entitled anymore but application is linked.");
						Channel.getInstance().logOut(AbstractTVActivity.this, new Channel.OnRemoteResultListener()
						{
							@Override
							public void onResult(OmsObj obj, @Nullable Exception fatal)
							{
								App.restartApp();
							}
						});
					} else if (entitlement && !AppConsts.isLinked())
					{
						// Entitled but not linked: the app restarts immediately.
						Log.w(TAG, "Application is not linked but user is entiteled to content");
						App.restartApp();
					}
				}

				// Provider list requests are ignored during this check.
				@Override
				public void displayProviderList(ArrayList<Provider> providers,
											AdapterView.OnItemClickListener listener, final DialogInterface.OnCancelListener cancelListener)
				{
					// do nothing here
				}
			});
		}
	}
}

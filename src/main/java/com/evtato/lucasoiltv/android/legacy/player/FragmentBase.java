/*
 * Base for legacy player fragments. It forwards lifecycle and key events to a MediaPLayerLegacy
 * controller and defines that controller's terms-of-service, login and in-app purchase steps. A
 * subclass builds the controller in onCreateView and passes it to initialize, which stores and
 * starts it. Until then the lifecycle overrides would dereference a null field. When Channel
 * requires it, the controller shows a terms-of-service roadblock before the purchase prompt. A
 * completed purchase reloads the stream URL and rebuilds the player, and a cancelled one closes
 * the activity.
 */
package com.evtato.lucasoiltv.android.legacy.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.PrefStore;
import com.evtato.lucasoiltv.android.AbstractInfiniteVideoActivity;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.amazon.AmazonLauncherBroadcaster;
import com.evtato.lucasoiltv.android.common.MediaController;

abstract public class FragmentBase extends AbstractLegacyFragment {
	/**
	 * Shared by every lifecycle and key override below; set once by initialize.
	 */
	protected MediaPLayerLegacy mediaPLayer;

	protected void initialize(MediaPLayerLegacy mediaPLayer){
		this.mediaPLayer = mediaPLayer;
		mediaPLayer.start();
	}

	@Override
	public void onPause() {
		mediaPLayer.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mediaPLayer.onResume();
		super.onResume();
	}

	@Override
	public void onStop() {
		mediaPLayer.onStop();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		mediaPLayer.onDestroyView();
		super.onDestroyView();
	}

	@Override
	public boolean contentKeyEventHandler(KeyEvent event) {
		return mediaPLayer.contentKeyEventHandler(event);
	}

	protected static class MediaPLayerLegacy extends MediaController.MobileControllerAdapter{
		/**
		 * Repaints a focused or unfocused text button in the app's TV button colors; used by the
		 * prompt buttons here and in subclasses.
		 */
		protected View.OnFocusChangeListener mFocusChanged = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (view instanceof TextView) {
					TextView tv = (TextView) view;
					CustomColorUtils.setTvButtonColor(tv, hasFocus);
				}
			}
		};

		/**
		 * Supplied by the hosting activity and used only by displayInappPrompt.
		 */
		private final InAppUI inAppUI;

		protected MediaPLayerLegacy(Activity activity, View rootView, InAppUI inAppUI) {
			super((AbstractInfiniteVideoActivity)activity, rootView);
			this.inAppUI = inAppUI;
		}

		@Override
		public void doInApp() {
			if (Channel.isTermsOfServiceRoadBlockNeeded(activity.getBaseContext())) {
				// system category 13: terms of service
				Category cat = Channel.getInstance().getSystemCategory(Category.SYSCAT_TERM_OF_SERVICE);
				final View root = mRoot.findViewById(R.id.tos);
	
				TextView tv = (TextView) root.findViewById(R.id.textView1);
				// The category's data holds the terms text; the movement method lets a long text
				// scroll inside the fixed panel.
				tv.setText(cat.getCategoryData());
				tv.setMovementMethod(new ScrollingMovementMethod());
				TextView titleView = (TextView) root.findViewById(R.id.textTitle);
				titleView.setText(cat.getLabel());
	
				root.setVisibility(View.VISIBLE);
	
				Button btn = (Button) root.findViewById(R.id.detailBtnAccept);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						root.setVisibility(View.GONE);
						PrefStore.setTOSAccepted(true, activity);
						displayInappPrompt();
					}
				});
	
				btn.setOnFocusChangeListener(mFocusChanged);
				// Accept starts highlighted and focused, while Decline is drawn in the unfocused
				// color until it gains focus.
				CustomColorUtils.setTvButtonColor(btn, true);
				btn.requestFocus();
	
				Button declineBtn = (Button) root.findViewById(R.id.detailBtnDecline);
				declineBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});
	
				declineBtn.setOnFocusChangeListener(mFocusChanged);
				CustomColorUtils.setTvButtonColor(declineBtn, false);
			} else {
				displayInappPrompt();
			}
		}

		@Override
		public void startLoginFlow(final MovieClip clip) {
			activity.dismissProgress();
	
			// Runs the authorization flow directly only when linked with non-clientless Adobe
			// Pass; every other case goes to the user account screen for this clip.
			if (AppConsts.isLinked() && AdobePassClientless.isAdobePassAuth() && !AdobePassClientless.isAdobepassClientless()) {
				doAuthZFlow(clip);
			} else {
				// Clears the player activity's deep-link state before focus moves to the account
				// screen.
				if (activity instanceof PlayerActivity)
					((PlayerActivity)activity).clearIsDeepLinked();
				activity.focusOnUserAccount(clip);
			}
		}

		@SuppressLint("InflateParams")
		public void displayInappPrompt() {
			final MovieClip clip = App.getPlaylist().getCurrentClip();
	
			inAppUI.onCreate(new InAppUI.OnInAppUIListener() {
				@Override
				public void onInitialized() {
					inAppUI.displayInApp(activity, clip, activity.getResources().getDrawable(R.drawable.logo));
				}
	
				@Override
				public void onPurchased() {
					MovieClip clip = App.getPlaylist().getCurrentClip();
					// The player is rebuilt only once the purchased clip's stream URL loads
					// successfully.
					clip.loadStreamUrl(new Channel.OnRemoteResultListener() {
						@Override
						public void onResult(OmsObj result, Exception fatal) {
							if (OmsObj.isApiSuccess(result))
								createPlayer(mRoot);
						}
					});
	
					// Entitlements are refreshed and capabilities broadcast whatever the result of
					// that call.
					Channel.getInstance().getEntitlements(new Channel.OnRemoteResultListener() {
						@Override
						public void onResult(OmsObj result, Exception fatal) {
							AmazonLauncherBroadcaster.broadcastCapabilities(activity);
						}
					});
				}
	
				@Override
				public void onError(boolean isCancel, String error) {
					// A real error is shown as a playback error, while a user cancel closes the
					// player.
					if (!isCancel)
						showPlaybackError(error);
					else
						activity.finish();
				}
			});
		}
	}

}

/*
 * Shared base for the account login fragments: posts a screen track for the account system
 * category, runs email or one-time-PIN login through Channel, and routes every result into
 * onAsyncTaskComplete. On success, the launcher capabilities are broadcast, then either the video
 * whose id came in the launch intent is started or the app is restarted. On failure, an error
 * message is chosen and shown. isDoingOtpLoginFlow is set by each login callback before the shared
 * handler runs, so the handler knows which flow it serves.
 */
package com.evtato.lucasoiltv.android.legacy.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.amazon.AmazonLauncherBroadcaster;
import com.evtato.lucasoiltv.android.legacy.account.otp.FragmentAccountOTP;
import com.evtato.lucasoiltv.android.legacy.category.FragmentFavoriteTV;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public abstract class FragmentBase extends AbstractLegacyFragment {
	
	/**
	 * When true, a successful result neither clears the current system view nor starts the launch
	 * video.
	 */
	private boolean isDoingOtpLoginFlow = false;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Category category = Channel.getInstance().getSystemCategory(Category.SYSCAT_ACCOUNT);
		if (category != null) {
			Channel.getInstance().postScreenTrack(category);
		}
        // Returns null; subclasses call super and then inflate their own root.
        return null;
	}

	/**
	 * doAppRestart only matters on success when the launching intent carried no content id.
	 */
	public void onAsyncTaskComplete(OmsObj result, Exception fatal, boolean doAppRestart) {
		if ((! isAdded()) || (getActivity() == null)) {
			return;
		}
    	if (OmsObj.isApiSuccess(result)) {
    		// Broadcast the app's capabilities to the Amazon launcher
    		AmazonLauncherBroadcaster.broadcastCapabilities(getActivity());
    		if (! isDoingOtpLoginFlow) {
    			setCurrSysView(null);
    		}
    		// -1 means no content id; createLaunchIntent adds the extra only when a clip is given.
    		int launchContentId = getActivity().getIntent().getIntExtra(UserAccountActivity.LAUNCH_INTENT_EXTRA_KEY_CONTENT_ID, -1);
    		if (launchContentId != -1) {
    			// findMovie answers asynchronously, so the OTP flag is checked again inside its
    			// callback.
    			Channel.getInstance().findMovie(launchContentId, new Channel.OnRemoteResultListener() {
    				@Override
    				public void onResult(OmsObj result, Exception fatal) {
    					if (OmsObj.isApiSuccess(result)) {
    						if (! isDoingOtpLoginFlow) {
	    						MovieClip m = (MovieClip) result;
	    						App.startVideo(getActivity(), m, false, false);
    						}
    					}
    				}
    			});
    		}
    		else if (doAppRestart) {
    			App.restartApp();
    		}
    	} else {
    		// The message is taken in priority order: timeout text, the result's "data" field,
    		// then network-error text for an IOException or the exception's own message, then
    		// general-error text. For example, a null result with an IOException gives the
    		// network-error string.
    		String msg = null;
    		if (fatal instanceof TimeoutException) {
    			msg = getString(R.string.adobe_pass_timeout);
    		}
    		if (msg == null && result != null) {
    			msg = result.getString("data");
    		}
    		if ((msg == null || msg.isEmpty() ) && fatal != null) {
    			if( fatal instanceof IOException ) {
    				msg = getString(R.string.network_error);
    			} else {
    				msg = fatal.getMessage();
    			}
    		}
    		if(msg == null) {
    			msg = getString(R.string.general_error);
    		}
    		
    		final String finalMsg = msg;
    		ErrorUtils.displayError(getActivity(), null, msg, new DialogInterface.OnClickListener() {
    			// Guards against acting on more than one click of the same dialog.
    			boolean dismissed = false;
    			@Override
				public void onClick(DialogInterface dialog, int rVal) {
    				if(!dismissed) {
	    				dismissed = true;
	    				if(finalMsg == null) {
	    					App.restartApp();
	    				} else if(fatal instanceof TimeoutException) {
	    					App.startCategoryActivity(getActivity());
	    				}
    				}
				}
    		});
    	}
    }
    
    protected void doGetOtpLogin(final String mobileNum, final View btn, final boolean isResendPin) {
        // An empty number only shows an alert; no request is made.
        if (mobileNum.isEmpty()) {
            AppConsts.simpleAlertOK(getActivity(),
                    null,
                    getActivity().getResources().getString(R.string.no_number_entered));
        }
        else {
            showProgress("","");
            Channel.getInstance().logInOtp(mobileNum, new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj result, Exception fatal) {
					// Setting the flag before the shared handler keeps the current system view and
					// skips the launch video, and false means no restart.
					isDoingOtpLoginFlow = true;
					dismissProgress();
					onAsyncTaskComplete(result,fatal, false);
					// A resend stays on the current screen. Otherwise, if still attached, the OTP
					// fragment is pushed onto the back stack with the number under "mobile_no".
					if (OmsObj.isApiSuccess(result) && ! isResendPin) {
						if (isAdded()) {
							FragmentAccountOTP fragOtpAcct = new FragmentAccountOTP();
							Bundle bundle = new Bundle();
							bundle.putString("mobile_no", mobileNum);
							fragOtpAcct.setArguments(bundle);
							
							// Inside FragmentFavoriteTV the OTP screen replaces the favorites
							// login holder; otherwise it replaces the activity's main container.
							int containerId = (getParentFragment() instanceof FragmentFavoriteTV) ? R.id.favorties_login_holder : R.id.container;
							getFragmentManager().beginTransaction().addToBackStack("Frgmt").replace(containerId, fragOtpAcct, "Frgmt").commit();
						}
					}
					// The button is re-enabled after every result, success or failure.
					btn.setEnabled(true);
				}
            });
        }
    }
    
    protected void doLogIn(String email, String password) {
    	// Either field empty shows an alert and stops before any request.
    	if (email.isEmpty() || password.isEmpty()) {
    		AppConsts.simpleAlertOK(getActivity(),
	                   null,
	                   getActivity().getResources().getString(R.string.check_signup_input));
    		return;
        }

    	showProgress("","");
		
		Channel.getInstance().logIn(email, password, new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				// Email login clears the OTP flag, so success clears the system view and may start
				// the launch video or restart the app.
				isDoingOtpLoginFlow = false;
				dismissProgress();
				onAsyncTaskComplete(obj, fatal, true);
			}
		});
    }
}

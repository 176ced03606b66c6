/*
 * Hosts the account login screen. createLaunchIntent builds the intent, optionally carrying a
 * content id that FragmentBase reads after login to start that video. createLoginFragment picks
 * the login fragment, which onCreate adds only on a fresh start.
 */
package com.evtato.lucasoiltv.android.legacy.account;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractLegacyActivity;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;

public class UserAccountActivity extends AbstractLegacyActivity {
	
	/**
	 * Read by FragmentBase with a default of -1.
	 */
	protected static final String LAUNCH_INTENT_EXTRA_KEY_CONTENT_ID = "content_id";

	public static Intent createLaunchIntent(Context context, MovieClip movieClip) {
		Intent intent = new Intent(context, UserAccountActivity.class);
		if (movieClip != null) {
			intent.putExtra(LAUNCH_INTENT_EXTRA_KEY_CONTENT_ID, movieClip.getId());
		}
		// onBackPressed checks this flag to decide whether to finish.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	public static Fragment createLoginFragment() {
		// Clientless auth takes precedence. Otherwise a linked account, or App.isNfl() being
		// false, gives FragmentAccountTV; the remaining case gives its TOS fragment.
		if (AdobePassClientless.isAdobePassAuth()) {
			return new FragmentAdobePassClientless();
		} else {
			if (AppConsts.isLinked() || (! App.isNfl())) {
				return new FragmentAccountTV();
			} else {
				return new FragmentAccountTV.FragmentAccountTOS();
			}
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noDrawer(true);
		
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would duplicate it.
        if (savedInstanceState == null) {
        	getFragmentManager().beginTransaction().add(R.id.container, createLoginFragment(), "Frgmt").commit();
        }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// For intents built by createLaunchIntent, BACK also finishes the activity after the
		// default handling.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			finish();
		}
	}
}

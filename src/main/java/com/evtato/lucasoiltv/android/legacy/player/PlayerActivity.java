package com.evtato.lucasoiltv.android.legacy.player;

import android.os.Bundle;

import com.evtato.lucasoiltv.android.AbstractLegacyActivity;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;

/**
 * Full screen player of the legacy screens: plays the current playlist in FragmentPlayerTV
 */
public class PlayerActivity extends AbstractLegacyActivity {
	private boolean isDeepLinked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noDrawer(true);

		// started with no screen to return to (deep link, now playing card): leaving it opens the home screen
		isDeepLinked = isTaskRoot();

		// Only on first creation. After recreation the fragment manager restores "Frgmt".
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new FragmentPlayerTV(), "Frgmt")
					.commit();
		}
	}

	/**
	 * Called before opening another screen, so finish() no longer launches the home screen.
	 */
	public void clearIsDeepLinked() {
		isDeepLinked = false;
	}

	@Override
	public void finish() {
		if (isDeepLinked) {
			// Reset before starting, so a second finish() does not open the home screen again.
			isDeepLinked = false;
			App.startCategoryActivity(this);
		}
		super.finish();
	}

	@Override
	public void onVisibleBehindCanceled() {
		FragmentPlayerTV fragment = (FragmentPlayerTV) getFragmentManager().findFragmentByTag("Frgmt");
		if (fragment != null) {
			fragment.onVisibleBehindCanceled();
		}
		super.onVisibleBehindCanceled();
	}
}

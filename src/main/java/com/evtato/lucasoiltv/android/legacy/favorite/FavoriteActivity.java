/*
 * Hosts the favorites screen: it calls noDrawer with true unless the GUI theme is eLeanbackLike,
 * and attaches a FragmentFavoriteTV to the container.
 */
package com.evtato.lucasoiltv.android.legacy.favorite;

import android.os.Bundle;

import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractLegacyActivity;
import com.evtato.lucasoiltv.android.R;

public class FavoriteActivity extends AbstractLegacyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		noDrawer(AppConsts.getGUITheme() != AppConsts.eGUITheme.eLeanbackLike);

		// A non-null bundle means the fragment manager restores the earlier fragment itself, so
		// adding here again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new FragmentFavoriteTV(), "Frgmt")
					.commit();
		}
	}
}

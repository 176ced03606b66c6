/*
 * Base favorites fragment whose factory returns the list fragment for a logged-in user and the
 * login prompt otherwise.
 */
package com.evtato.lucasoiltv.android.tv.favorites;

import com.cisco.infinitevideo.api.Channel;
import com.evtato.lucasoiltv.android.AbstractTVFragment;

public class AbstractTvFavoritesFragment extends AbstractTVFragment {

	public static AbstractTvFavoritesFragment newInstance() {
		return Channel.getInstance().hasLoggedIn() ? new TvFavoritesFragment() : new TvFavoritesLoginFragment();
	}
}

/*
 * Shared base for favorites fragments. It routes a launch request to the favorites screen or the
 * account screen by login state, and titles the screen from the favorites system category. On each
 * resume while logged in it fetches the favorite list into mFavoriteList and hands off to the
 * subclass's setupGrid. onCreateView sets the app-wide "favorites changed" flag so the first
 * resume fetches, and the fetch callback clears it.
 */
package com.evtato.lucasoiltv.android.legacy.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.account.UserAccountActivity;

public abstract class FragmentBase extends AbstractLegacyFragment {
	/**
	 * Filled only by a successful fetch in onResume, so it stays null until that callback runs.
	 */
	protected ContentSet mFavoriteList = null;

	public FragmentBase() {
	}

	/**
	 * A logged-out user is sent to the account screen instead, with no extras.
	 */
	public static void launchFavorite(Activity activity) {
		if (Channel.getInstance().hasLoggedIn()) {
			Intent launch = new Intent(activity, FavoriteActivity.class);
			launch.putExtra("show_ads", AppConsts.isShowChannelAds());
			launch.putExtra("favorite", true);
			activity.startActivity(launch);
		} else {
			Intent launch = new Intent(activity, UserAccountActivity.class);
			activity.startActivity(launch);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// system category 3: favorites
		Category category = Channel.getInstance().getSystemCategory(Category.SYSCAT_FAVORITES);
		Channel.getInstance().postScreenTrack(category);
		if (category != null) {
			// mRoot must already be inflated by the subclass before it calls this method, or this
			// lookup fails.
			TextView tv = (TextView) mRoot.findViewById(R.id.category);
			tv.setText(category.getLabel());
		}

		// Forces the next onResume to fetch, even if the list was fetched for an earlier screen.
		App.setFavoriteListChanged(true);
		// Returns null; subclasses return their own root view.
		return null;
	}	

	@Override
	public void onResume() {
		super.onResume();

		if (Channel.getInstance().hasLoggedIn() && App.isFavoriteListChanged()) {
			showProgress("", getActivity().getResources().getString(R.string.loading));
			Channel.getInstance().getFavoriteList(new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj result, Exception fatal) {
					dismissProgress();

					// The fragment may be detached by the time the reply arrives, so the grid is
					// built only while an activity is attached.
					if (OmsObj.isApiSuccess(result) && getActivity() != null) {
						mFavoriteList = (ContentSet) result;
						setupGrid();
					}
					// Cleared on failure too, so a failed fetch is not retried on the next resume
					// unless something sets the flag again.
					App.setFavoriteListChanged(false);
				}
			});
		}
	}

	protected abstract void setupGrid();

}

/*
 * A prompt shown to logged-out users in place of the favorites list. Its text names the favorites
 * title, taken from the custom title or the system favorites label. The button asks the activity
 * to focus the user account for the favorites category and grows to 110% while focused.
 */
package com.evtato.lucasoiltv.android.tv.favorites;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;

public class TvFavoritesLoginFragment extends AbstractTvFavoritesFragment {
	private View login;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tv_favorites_login_fragment, container, false);
		
		String favoritesTitle = AppConsts.getCustomFavoritesTitle();
		if (favoritesTitle.isEmpty()) {
			favoritesTitle = Channel.getInstance().getSystemCategory(Category.SYSCAT_FAVORITES).getLabel();
		}
		
		TextView text = (TextView) view.findViewById(R.id.tv_favorites_login_fragment_text);
		text.setText(getString(R.string.favorites_login_description, favoritesTitle));
		
		login = view.findViewById(R.id.tv_favorites_login_fragment_button);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TVContentActivity) getActivity()).focusOnUserAccount(Channel.getInstance().getSystemCategory(Category.SYSCAT_FAVORITES));
			}
		});
		
		login.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.animate().scaleX(1.1f).scaleY(1.1f);
				} else {
					v.animate().scaleX(1.0f).scaleY(1.0f);
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The login button takes focus only when the activity menu does not hold it, so resuming
		// leaves menu navigation alone.
		if (!((TVContentActivity) getActivity()).getMenu().hasFocus()) {
			login.requestFocus();
		}
	}
}

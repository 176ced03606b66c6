/*
 * Builds the search screen: it reads the category from the fragment arguments, creates a
 * TVSearchResultWidget as the view, and hands that widget's result grid to the inherited
 * content-fragment fields.
 */
package com.evtato.lucasoiltv.android.tv.search;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.content.AbstractTVContentFragment;

/**
 * SEARCH Screen
 */
public class TVSearchFragment extends AbstractTVContentFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		Bundle args = getArguments();
		// Arguments must be set before the view is created; getArguments() would otherwise return
		// null here.
		mCategory = (Category) args.getParcelable("category");

		TVSearchResultWidget searchWidget = new TVSearchResultWidget(getContext());
		// The grid lives inside the widget's inflated layout, so it can only be looked up after
		// the widget is constructed.
		mGrid = (VerticalGridView) searchWidget.findViewById(R.id.tv_search_carousel_widget_grid);

		// Extra bottom padding when the thumbnail overlay is enabled
		if (AppConsts.isCellThumbnailOverlayEnabled()) {
			mGrid.setPadding(mGrid.getPaddingLeft(), mGrid.getPaddingTop(), mGrid.getPaddingRight(),
					getResources().getDimensionPixelSize(R.dimen.tv_overscan_extra_padding_bottom));
		}

		return searchWidget;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The view is guaranteed to exist by resume, so the text watcher is attached only once
		// onCreateView has returned the widget.
		final TVSearchResultWidget widget = (TVSearchResultWidget) getView();
		widget.setTextWatchListener();
	}
}

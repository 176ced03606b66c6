/*
 * Fills a single grid row with content items for a slice of the search results, starting at a
 * given index and holding at most rowCellCount items.
 */
package com.evtato.lucasoiltv.android.tv.search;

import android.content.Context;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.evtato.lucasoiltv.android.tv.content.TvContentItemWidget;
import com.evtato.lucasoiltv.android.tv.content.table.TvContentTableWidgetRow;

import java.util.List;

/**
 * A row of search results, extending {@link TvContentTableWidgetRow}.
 */
public class TvSearchContentWidgetRow extends TvContentTableWidgetRow {
	
	/**
	 * Shared by every instance, like the widget's id, so rows get an id for state saving.
	 */
	private static final int ID = View.generateViewId();

	public TvSearchContentWidgetRow(Context context) {
		super(context);
		setId(ID);
	}


	/**
	 * @param showAssetTitles true to show the asset titles
	 */
	public void init(List<MovieClip> searchResult, boolean showAssetTitles, int startPos,
			int rowCellCount) {
		// Rows are recycled by the adapter, so items from the previous binding must be removed
		// first.
		removeAllViews();
		// Stops at the list end, so the last row holds only the leftover results.
		for (int pos = startPos; pos < startPos + rowCellCount && pos < searchResult.size(); pos++) {
			MovieClip movieClip = searchResult.get(pos);
			final TvContentItemWidget itemView = new TvContentItemWidget(getContext());
			
			int aspectRatio = movieClip.getThumbnailAspectRatio();
			// Thumbnail size is computed from the per-row count, so every item fits one row's
			// share of the width.
			itemView.updateThumbnailSize(rowCellCount, aspectRatio, 0.95);
			
			// update the item
			itemView.update(movieClip);

			itemView.showAssetTitles(showAssetTitles);

			addView(itemView);			
		}		
		
	}
}

/*
 * Hosts the continue-watching row: it inflates its layout into this LinearLayout and shows the
 * clips as a single-row horizontal grid with item animations. The first non-empty
 * setInProgressContent call creates the adapter with the current click handler and aspect ratio.
 * Later calls hand the new set to the adapter's update and scroll back to the start when it
 * reports a change. For that reason setListener has to be called before the first non-empty set
 * for clicks to reach the handler.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.content.inprogress;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.ContentSet;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

/**
 * Widget to display continue watching content.
 */
public class MobileInProgressWidget extends LinearLayout {
	private MovieClipClickHandler movieClipClickHandler;
	private ContentSet mSet;
	private RecyclerView recyclerView;

	public MobileInProgressWidget(Context context) {
		super(context);
		init();
	}

	public MobileInProgressWidget(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	/*
			Assign the handler that receives clicks on the items.
	*/
	public void
	setListener(MovieClipClickHandler detailsListener) {
		movieClipClickHandler = detailsListener;
	}

	/**
	 * Inflate the layout and set up the in-progress list.
	 */
	private void
	init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mobile_in_progress_widget, this, true);

		recyclerView = (RecyclerView) findViewById(R.id.mobile_inprogress_list);
		// A span count of one with horizontal orientation turns the grid into one scrolling strip.
		final GridLayoutManager glManager = new GridLayoutManager(getContext(), 1/*ROW_COUNT*/, GridLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(glManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new ContentItemDecoration());
	}

	public void setInProgressContent(ContentSet set, int aspectRatio) {
		mSet = set;

		// An empty set leaves the list as it was, including any items shown by an earlier call.
		if(set.count() > 0) {
			if(recyclerView.getAdapter() == null) {
				MobileInProgressListAdapter adap = new MobileInProgressListAdapter(set, movieClipClickHandler, aspectRatio);
				recyclerView.setAdapter(adap);
			}else{
				// Reusing the adapter keeps the handler and aspect ratio passed on the first call;
				// later aspect ratios are ignored.
				boolean changed = ((MobileInProgressListAdapter)recyclerView.getAdapter()).update(mSet);
				if(changed) {
					recyclerView.scrollToPosition(0);
				}

			}
		}
	}

	private class ContentItemDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
			int position = parent.getChildAdapterPosition(view);
			// Only the first item gets the spacing on its left, which pads the start of the strip
			// without adding gaps between items.
			if (position == 0)
			{
				outRect.left = (int)MobileInProgressWidget.this.getResources().getDimension(R.dimen.mobile_content_items_spacing);
			}
		}
	}
}

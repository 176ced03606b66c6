/*
 * Runs an as-you-type remote search and shows the hits as a grid of fixed-width rows under a text
 * field. Each text change clears the list, hides the grid and calls search, which records the
 * query and asks Channel for results; the callback fills searchResultList and then setSearchResult
 * shows the grid and refreshes SearchAdapter. The queries list orders pending requests, so a reply
 * arriving after a newer one is dropped. animateLayout moves the field's top margin between two
 * values as focus and results change. Only the latest query and the result list survive a save and
 * restore.
 */
package com.evtato.lucasoiltv.android.tv.search;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.TVMenuWidget;
import com.evtato.lucasoiltv.android.tv.content.table.TvContentTableWidgetRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Search field with a grid of search results below it.
 */
public class TVSearchResultWidget extends LinearLayout {
	private static final String TAG = TVSearchResultWidget.class.getName();

	private static final String SEARCH_STRING = "search_string";
	private static final String SEARCH_RESULT_KEY = "search_results";
	private static final String SUPER_STATE = "super_state";

	/**
	 * Queries sent but not yet superseded, oldest first; the last entry is the current query.
	 */
	private List<String> queries = new ArrayList<>();
	/**
	 * Static, so every instance gets the same id; the framework saves and restores view state only
	 * for views that have an id.
	 */
	private static final int ID = View.generateViewId();

	private int rowCellCount;


	/**
	 * Top margins of the search field in pixels: 150 with no results shown, 30 when results are
	 * shown beneath it.
	 */
	private static final int EXPAND_SEARCH_MARGIN = 150, SHRINK_SEARCH_MARGIN = 30;


	private VerticalGridView grid;
	private ArrayList<MovieClip> searchResultList = new ArrayList<>();
	private TextView searchTextView;
	private ContentSet contentSet;
	private EditText edittext;

	public TVSearchResultWidget(Context context) {
		super(context);

		setId(ID);

		LayoutInflater.from(getContext()).inflate(R.layout.tv_search_widget, this);

		edittext = (EditText) findViewById(R.id.tv_search_edittext);
		searchTextView = (TextView) findViewById(R.id.tv_search_not_found_textview);
		grid = (VerticalGridView) findViewById(R.id.tv_search_carousel_widget_grid);
		grid.setSaveChildrenPolicy(VerticalGridView.SAVE_LIMITED_CHILD);

		// When the cursor appear in search field pop up the soft key board
		edittext.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard pops up only for an empty field, so returning focus to a field that
				// already holds a query leaves it hidden.
				if (hasFocus && "".equals(edittext.getText().toString())) {
					showSoftKeyBoard(true);
				} else {
					showSoftKeyBoard(false);
				}
			}
		});
		// Starts the field at the 150 margin, matching the hidden, empty grid.
		animateLayout(false);

		// Number of results per grid row; both the adapter's row count and each row's slice depend
		// on it.
		rowCellCount = context.getResources().getInteger(R.integer.row_cell_count);

		grid.setAdapter(new SearchAdapter());
	}

	TextWatcher textWatcherListener = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(final CharSequence searchString, int start, int before, int count) {
			// Old results are dropped and the grid hidden at once; it becomes visible again only
			// when setSearchResult finds a non-empty list.
			searchResultList.clear();
			search(searchString.toString());
			grid.setVisibility(GONE);
		}

	};

	/**
	 * Kept separate from the constructor; the fragment calls it from onResume.
	 */
	public void setTextWatchListener() {
		if (edittext != null) {
			edittext.addTextChangedListener(textWatcherListener);
		}
	}

	private void showSoftKeyBoard(boolean visible) {

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		if (visible) {
			imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
	}

	private void setSearchResult() {

		
			// An empty list restores the 150 margin; a non-empty one triggers a full adapter
			// refresh, since the whole list is replaced on each result.
			if (searchResultList == null || searchResultList.size() == 0) {
				animateLayout(false);			
				grid.setVisibility(GONE);
				
			} else {
				grid.setVisibility(VISIBLE);
				
				grid.getAdapter().notifyDataSetChanged();
			}
	}
	/*
	 * Animate the layout view on change of margin
	 */
	private void animateLayout(boolean flag) {

		// Animating layout change of edittext field with ValueAnimator
		final android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				edittext.getLayoutParams().width, edittext.getLayoutParams().height);
		// The fresh params copy only width and height, so horizontal centering has to be added
		// again.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		int currentMargin = ((RelativeLayout.LayoutParams) edittext.getLayoutParams()).topMargin;
		// true animates toward 30 (results mode), false toward 150.
		int expandMargin = flag ? SHRINK_SEARCH_MARGIN : EXPAND_SEARCH_MARGIN;

		ValueAnimator value = ValueAnimator.ofInt(currentMargin, expandMargin);
		value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				params.topMargin = (Integer) valueAnimator.getAnimatedValue();
				edittext.setLayoutParams(params);
			}
		});

		value.start();
	}

	/*
	 * Manage Focus within grid , edittext field
	 * @see android.view.View#focusSearch(android.view.View, int)
	 */
	@Override
	public View focusSearch(View focused, int direction) {
		// let system find next view for focus
		final View view = super.focusSearch(focused, direction);

		// Focus landing on the field or moving up out of it gives the 150 margin, and focus
		// entering a grid row gives 30. Focus headed for the menu from anywhere but the field is
		// redirected to the field instead.
		if (view != null) {
			if (view instanceof EditText) {
				animateLayout(false);
			} else if (view.getParent() != null && view.getParent() instanceof TvContentTableWidgetRow) {
				animateLayout(true);
			} else if (focused != edittext && view instanceof TVMenuWidget) {
				animateLayout(false);
				return edittext;
			} else if (focused == edittext && direction == View.FOCUS_UP) {
				animateLayout(false);
			}
		}

		return view;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Only the newest query is kept, so pending older queries are forgotten across a restore.
		Bundle b = new Bundle();
		if (queries.size() > 0) {
			b.putString(SEARCH_STRING, queries.get(queries.size() - 1));
		}
		b.putParcelableArrayList(SEARCH_RESULT_KEY, searchResultList);
		b.putParcelable(SUPER_STATE, super.onSaveInstanceState());
		return b;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle b = (Bundle) state;
			// If no query was saved, this adds null, and getQuery then returns null.
			queries.add(b.getString(SEARCH_STRING));
			searchResultList = b.getParcelableArrayList(SEARCH_RESULT_KEY);
			state = b.getParcelable(SUPER_STATE);
		}

		super.onRestoreInstanceState(state);
		// A restored non-empty list shows the grid in the 30-margin layout without running a new
		// search.
		if (searchResultList.size() != 0) {
			grid.setVisibility(VISIBLE);
			animateLayout(true);
		}
	}

	/*
	 * Initiate search for movie with query as SEARCH STRING
	 */
	public void search(final String query) {
		// An empty query also clears queries, so replies to any pending request no longer match
		// and are ignored.
		if (query == null || query.isEmpty()) {
			queries.clear();
			setSearchResult();
			return;
		}
		searchTextView.setText(getContext().getResources().getString(R.string.searching));
		searchTextView.setVisibility(VISIBLE);

		animateLayout(false);

		// Recorded before the request so that its reply can find its place in the queue.
		queries.add(query);
		Channel.getInstance().search(query, new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(final OmsObj obj, final Exception fatal) {
				if (OmsObj.isApiSuccess(obj)) {
					// A -1 index means a newer reply already cleared this query from the list.
					final int index = queries.lastIndexOf(query);
					if (index >= 0) {
						Log.v(TAG, "Got search result for: " + query);
						// With queries ["a","ab"], a reply for "ab" removes "a", so a late reply
						// for "a" is then ignored; a reply for "a" arriving first removes nothing
						// and is shown.
						queries.subList(0, index).clear();
						ContentSet contentSet = (ContentSet) obj;
						searchResultList.clear(); // an earlier query's results may have come in since the text changed
						for (int i = 0; i < contentSet.count(); i++) {
							searchResultList.add((MovieClip) contentSet.item(i));
						}
						// An empty result set shows the not-found text and hides the grid;
						// setSearchResult below then also applies the 150 margin.
						if (contentSet.count() != 0) {
							animateLayout(true);
							searchTextView.setVisibility(GONE);
						} else {
							searchTextView.setText(getContext().getResources().getString(
									R.string.no_search_results_found));
							searchTextView.setVisibility(VISIBLE);
							animateLayout(false);
							grid.setVisibility(GONE);
						}
						setSearchResult();
					} else {
						Log.v(TAG, "Search result returned out of order, ignoring result for: " + query);
					}

				} else {
					// Failures leave the current list and the "searching" text as they are and
					// only post a warning.
					Log.v(TAG, "Search failed!");
					ErrorUtils.postWarnError(getContext(), fatal);
				}
			}
		});

	}

	/**
	 * Newest query still pending or shown, or null when none.
	 */
	public String getQuery() {
		return queries.size() > 0 ? queries.get(queries.size() - 1) : null;
	}

	/*
	 * View Holder class
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	/*
	 * Search adapter class
	 */
	private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(new TvSearchContentWidgetRow(getContext()));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Row n starts at result n * rowCellCount; with 4 per row, row 1 covers results 4 to
			// 7.
			int startpos = position * rowCellCount;

			TvSearchContentWidgetRow row = (TvSearchContentWidgetRow) holder.itemView;
			row.init(searchResultList, /* showAssetTitles = */true, startpos, rowCellCount);

		}

		@Override
		public int getItemCount() {
			// Rounds up, so 7 results at 4 per row give (7 + 3) / 4 = 2 rows, the last one partly
			// filled.
			return searchResultList != null ? (searchResultList.size() + rowCellCount - 1) / rowCellCount : 0;
		}
	}
}

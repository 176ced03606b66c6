/*
 * Runs free-text searches through Channel and shows the results in a SearchResultWidget, keeping
 * only the newest response among the outstanding queries. Each query is appended to queries before
 * its request starts, and the callback trims that list so older responses that arrive later are
 * dropped. The last query is saved in the instance state and searched again when the view is
 * recreated. Focus changes from the search input are stored and passed on to the widget.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.search;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.evtato.lucasoiltv.android.AbstractMobileFragment;
import com.evtato.lucasoiltv.android.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends AbstractMobileFragment implements SearchInputFocusMonitor
{
	private static String TAG = SearchFragment.class.getName();
	private View view;
	private SearchResultWidget searchResultWidget = null;
	/**
	 * Kept here as well as in the widget, so a widget created later in onCreateView starts with
	 * the current focus state.
	 */
	private Boolean searchHasFocus = false;
	// Query is put into a list to track if it is outstanding
	private List<String> queries = new ArrayList<String>();
	private static String STATE_KEY_SEARCH_QUERY = "KEY_SEARCH_QUERY";

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.mobile_fragment_search_results,container,false);
		searchResultWidget = (SearchResultWidget)view.findViewById(R.id.search_results_list);
		searchResultWidget.setClickHandler(this);
		searchResultWidget.onSearchFocusChange(searchHasFocus);
		// Entries left from a previous view are dropped, so their late responses find no match and
		// are ignored.
		queries.clear();

		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY_SEARCH_QUERY))
			search(savedInstanceState.getString(STATE_KEY_SEARCH_QUERY));

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Channel.getInstance().postScreenTrack(Channel.getInstance().getSystemCategory(Category.SYSCAT_SEARCH));
	}

	@Override
	public void onDestroyView()
	{
		searchResultWidget.setClickHandler(null);
		searchResultWidget = null;
		// With view null, search returns at once, and callbacks still in flight find no widget and
		// return.
		view = null;
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the newest query is saved; older outstanding queries are not restored.
		if(queries.size() > 0)
			outState.putString(STATE_KEY_SEARCH_QUERY,queries.get(queries.size() - 1));
	}

	/**
	 * Starts a new search. A null or empty query clears the results.
	 * @param query the text to search for
	 */
	public void search(final String query)
	{
		if(view == null)
			return;

		if(query == null || query.isEmpty())
		{
			queries.clear();
			searchResultWidget.setSearchResults(null);
		}
		else
		{
			queries.add(query);
			showProgress(false);
			Channel.getInstance().search(query, new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj obj, Exception fatal)
				{	if(! isAdded() || searchResultWidget == null)
				return;
					showProgress(false);
					if(OmsObj.isApiSuccess(obj))
					{
						// Only display the most recent query result
						// If query has already been removed then ignore it
						int index = queries.lastIndexOf(query);
						if(index >= 0)
						{
							Log.v(TAG, "Got search result for: " + query);
							queries.subList(0, index).clear();
							ContentSet contentSet = (ContentSet)obj;
							searchResultWidget.setSearchResults(contentSet);
						}
						else
						{
							Log.v(TAG,"Search result returned out of order, ignoring result for: " + query);
						}
					}
					else
					{
						Log.v(TAG,"Search failed!");
						// A failure leaves the shown results and the queries list as they were.
						ErrorUtils.postWarnError(getContext(),fatal);
					}
				}
			});
		}
	}

	/**
	 * Gets the most recent search query
	 * @return The most recent query.
	 * Null if no search has happened.
	 */
	public String getQuery()
	{
		return queries.size() > 0 ? queries.get(queries.size() - 1) : null;
	}

	@Override
	public void onSearchFocusChange(Boolean searchHasFocus)
	{
		this.searchHasFocus = searchHasFocus;

		// Propagate change to widget
		if(searchResultWidget != null)
			searchResultWidget.onSearchFocusChange(searchHasFocus);
	}
}

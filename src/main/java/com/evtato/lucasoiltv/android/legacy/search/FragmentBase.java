package com.evtato.lucasoiltv.android.legacy.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.Toast;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.R;

/**
 * Base class for the TV search pages: searches the query typed in the page's SearchView (if it has one)
 * and hands the result to {@link #setSearchResult()}.
 */
public abstract class FragmentBase extends AbstractLegacyFragment {

    protected ContentSet mSet = null;
    protected SearchView searchView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Channel.getInstance().postScreenTrack(Channel.getInstance().getSystemCategory(Category.SYSCAT_SEARCH));

        // Optional: a page without text_search_view gets no listener and never searches.
        searchView = (SearchView) mRoot.findViewById(R.id.text_search_view);
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    search(query);
                    searchView.clearFocus();
                    // True consumes the submit, so the SearchView does not run its default action.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // False leaves typing to the SearchView's default handling.
                    return false;
                }
            });
        }
        // A null return means no view; a subclass that shows a page returns its own.
        return null;
    }

    /**
     * @return true if the query can be searched; else tells the user what to type
     */
    protected boolean checkQueryString(String query) {
        // Null, empty and whitespace-only queries are all refused.
        if (query == null || query.trim().isEmpty()) {
            Toast.makeText(getActivity(), R.string.search_blank_looking, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void search(String query) {
        if (checkQueryString(query)) {
            showProgress("", getString(R.string.searching));
            Channel.getInstance().search(query, new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    // The result can arrive after the fragment is detached. It is dropped then,
                    // and this fragment does not dismiss the progress.
                    if (isAdded()) {
                        // A failed search is treated like an empty one.
                        mSet = OmsObj.isApiSuccess(obj) ? (ContentSet) obj : null;
                        setSearchResult();
                    }
                }
            });
        }
    }

    /**
     * Shows the result of the last search (in mSet); subclasses show the result's videos
     */
    protected void setSearchResult() {
        // Dismissed in every case, including failure and no results.
        dismissProgress();
        if (mSet == null || mSet.count() == 0) {
            Toast.makeText(getActivity(), R.string.no_search_results_found, Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Adapts paged search results to a list, treating the first ContentSet and each page fetched after
 * it as one continuous sequence. getItem maps a row position onto the right page and raises
 * loadNextPage when it reads the row ten places from the end. The next getView call then requests
 * the following page of the newest set, appends it and notifies the list. The no-argument
 * constructor gives an edit-mode adapter that reports 30 rows and binds placeholders.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdaptor extends BaseAdapter {
    private boolean loadNextPage = false;
    /**
     * True while a next-page request is outstanding, so repeated triggers do not start a second
     * fetch.
     */
    private boolean mNextPageRequested = false;
    /**
     * Index in mContentSetList of the newest page, whose hasNext and getNextPage drive the next
     * fetch.
     */
    private int mLastLoadedSetCount = 0;
    private List<ContentSet> mContentSetList = new ArrayList<ContentSet>();
    private static final int EDIT_MODE_COUNT = 30;
    private static final int GET_NEXT_INDEX_FACTOR = 10;
    private final ContentSet contentSet;
    private final boolean editMode;
    private final MovieClipClickHandler clipClickHandler;

    public SearchResultsAdaptor() {
        contentSet = null;
        editMode = true;
        clipClickHandler = null;
    }

    public SearchResultsAdaptor(ContentSet contentSet, MovieClipClickHandler clipClickHandler) {
        mContentSetList.add(contentSet);
        this.contentSet = contentSet;
        this.clipClickHandler = clipClickHandler;
        this.editMode = false;
    }

    @Override
    public int getCount() {
        // Sums the counts of all pages and skips a null first set, which gives 0; for example
        // pages of 20 and 15 give 35.
        int searchResultCount = 0;
        if (! mContentSetList.isEmpty())
        {
            for (ContentSet contentSet : mContentSetList)
            {
                if (contentSet != null)
                {
                    searchResultCount += contentSet.count();
                }
            }

        }
        return editMode ? EDIT_MODE_COUNT : searchResultCount;
    }

    @Override
    public Object getItem(int position) {
        int count = 0;

        if (!mContentSetList.isEmpty())
        {
            for(ContentSet contentSet : mContentSetList)
            {
                // Checked against the total count; for example with 40 rows, reading position 30
                // sets the flag.
                if (position == getCount() - GET_NEXT_INDEX_FACTOR && !loadNextPage) {
                    loadNextPage = true;
                }

                // Subtracts the sizes of earlier pages: with two pages of 20, position 25 passes
                // the first page (count becomes 20) and returns item 5 of the second.
                if ((contentSet.count() + count) > position)
                {
                    return contentSet.item(position - count);
                }
                count += contentSet.count();
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Outside edit mode the clip's own id is used; this calls getItem, which can also set the
        // next-page flag.
        return editMode ? position : ((MovieClip) getItem(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultItem item = (SearchResultItem) convertView;

        if (convertView == null) {
            item = new SearchResultItem(parent.getContext());
        }

        if (editMode) {
            item.setEditMode(position);
        }
        else
        {
            // The flag is tested before getItem below, so a fetch set off by this row's own lookup
            // starts on the following getView call.
            if (loadNextPage) {
                loadNextSearchResults();
            }
            final MovieClip clip = (MovieClip) getItem(position);
            item.setMovieClip(clip);

            if (clipClickHandler != null) {
                // The listener is set on every bind, so a recycled row opens details for the clip
                // it now shows.
                item.findViewById(R.id.mobileSearchResult).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clipClickHandler.onMovieClipClicked(clip, MovieClipClickHandler.ACTION.DETAILS);
                    }
                });
            }
        }

        return item;
    }

    public void loadNextSearchResults()
    {
        if (!mNextPageRequested && mContentSetList.get(mLastLoadedSetCount).hasNext())
        {
            mNextPageRequested = true;
            mContentSetList.get(mLastLoadedSetCount).getNextPage(new Channel.OnRemoteResultListener()
            {
                @Override
                public void onResult(OmsObj obj, Exception fatal)
                {
                    // A failed page leaves the list unchanged and allows a later trigger to try
                    // again.
                    mNextPageRequested = false;
                    if (OmsObj.isApiSuccess(obj))
                    {
                        ContentSet nextSet = (ContentSet) obj;
                        mContentSetList.add(nextSet);
                        mLastLoadedSetCount++;
                        notifyDataSetChanged();
                    }
                }
            });
        }
        // Cleared whether or not a request was made, so another fetch needs another lookup at the
        // threshold position.
        loadNextPage = false;
    }
}

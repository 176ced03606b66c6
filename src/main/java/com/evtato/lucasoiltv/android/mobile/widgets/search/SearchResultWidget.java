/*
 * Shows the search results list, with a prompt for the cases of no search and no results. Each
 * setSearchResults call replaces the list adapter with a new SearchResultsAdaptor over the given
 * ContentSet and updates the prompt. When the widget's Context implements
 * SearchInputFocusController, the widget registers for focus changes while it is attached. While
 * the search input has focus, the widget asks the controller to release that focus as soon as the
 * user drags the list.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.ContentSet;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

public class SearchResultWidget extends LinearLayout implements SearchInputFocusMonitor
{
    private ContentSet contentSet;
    private MovieClipClickHandler clickHandler;
    private Boolean searchHasFocus = false;
    private ListView listView = null;

    public SearchResultWidget(Context context) {
        super(context);
        init();
    }

    public SearchResultWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchResultWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mobile_search_results_list, this, true);

        // In the layout editor, UIUtils is initialized here from the view's context before its
        // values are read below.
        if (isInEditMode()) {
            UIUtils.init(getContext());
        }

        setBackgroundColor(UIUtils.getSearchBackgroundColor());

        // contentSet is still null here, so the list starts empty and the prompt shows the
        // blank-search text.
        setSearchResults(contentSet);
    }

    @Override
    protected void onAttachedToWindow()
    {
        // Each registration on attach is matched by a removal in onDetachedFromWindow.
        if(getContext() instanceof SearchInputFocusController)
        {
            SearchInputFocusController fc = ((SearchInputFocusController) getContext());
            fc.addSearchInputMonitor(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if(getContext() instanceof SearchInputFocusController)
        {
            SearchInputFocusController fc = ((SearchInputFocusController) getContext());
            fc.removeSearchInputMonitor(this);
        }
        super.onDetachedFromWindow();
    }

    public void setClickHandler(MovieClipClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    public void setSearchResults(ContentSet contentSet) {
        this.contentSet = contentSet;
        listView = (ListView) findViewById(R.id.mobileSearchResultList);
        // The touch listener is replaced on every call. It returns false so the list still handles
        // the event and scrolls; a drag only adds the focus release.
        listView.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(searchHasFocus && event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    if(SearchResultWidget.this.getContext() instanceof SearchInputFocusController)
                    {
                        SearchInputFocusController fc = ((SearchInputFocusController) SearchResultWidget.this.getContext());
                        fc.releaseSearchViewFocus();
                    }
                }
                return false;
            }
        });

        // Edit mode uses the placeholder adapter, which shows 30 sample rows, and leaves the
        // prompt as it is.
        if (isInEditMode()) {
            listView.setAdapter(new SearchResultsAdaptor());
        } else if (listView != null) {
            SearchResultsAdaptor adaptor = new SearchResultsAdaptor(contentSet, clickHandler);
            listView.setAdapter(adaptor);
            updateSearchPromptText();
        }
    }

    private void updateSearchPromptText()
    {
        TextView prompt = (TextView) findViewById(R.id.search_text_prompt);
        // contentSet is null before any search or after the query is cleared
        if(contentSet == null)
        {
            prompt.setVisibility(View.VISIBLE);
            prompt.setText(getResources().getString(R.string.search_blank_looking));
        }
        else if(contentSet.count() == 0)
        {
            prompt.setVisibility(View.VISIBLE);
            prompt.setText(getResources().getString(R.string.no_result));
        }
        else
        {
            prompt.setVisibility(View.GONE);
            prompt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchFocusChange(Boolean hasFocus)
    {
        // The touch listener reads this on the next drag; the list itself is not changed.
        searchHasFocus = hasFocus;
    }
}

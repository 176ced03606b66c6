/*
 * Host hooks for registering focus monitors and for releasing focus from the search view or
 * collapsing it.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.search;

public interface SearchInputFocusController
{
	void addSearchInputMonitor(SearchInputFocusMonitor monitor);
	void removeSearchInputMonitor(SearchInputFocusMonitor monitor);
	void releaseSearchViewFocus();
	void collapseSearchView();
}

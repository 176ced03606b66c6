/*
 * Callback for views that react when the search input gains or loses focus.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.search;

public interface SearchInputFocusMonitor
{
	void onSearchFocusChange(Boolean hasFocus);
}

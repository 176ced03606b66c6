/*
 * Callback contract for reacting to a selected Category, with a playfirst flag passed along.
 */
package com.evtato.lucasoiltv.android.mobile.widgets;

import com.cisco.infinitevideo.api.Category;

public interface CategoryClipClickHandler
{
    void categorySelected(Category category, boolean playfirst);
}

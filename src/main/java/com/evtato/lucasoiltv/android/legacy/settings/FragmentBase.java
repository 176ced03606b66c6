package com.evtato.lucasoiltv.android.legacy.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;

/**
 * Base class for the TV pages of the system categories (account, help, contact, terms of service):
 * the page's category is the one in its arguments.
 */
public abstract class FragmentBase extends AbstractLegacyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setIsSysCategory(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Every Category value is used. Each posts a screen track, and the last in keySet
            // order sets sysCategoryId.
            for (String key : arguments.keySet()) {
                if (arguments.get(key) instanceof Category) {
                    Category category = (Category) arguments.get(key);
                    sysCategoryId = category.getCategoryType();
                    Channel.getInstance().postScreenTrack(category);
                }
            }
        }
        // A null return means no view; a subclass that shows a page returns its own.
        return null;
    }
}

/*
 * Creates the settings fragment. It reads the category set from Channel, keeps only the terms of
 * service, support and help system categories, and passes that list to the TVSettingWidget in its
 * layout. On resume it gives the widget focus only when nothing in the activity has focus.
 */
package com.evtato.lucasoiltv.android.tv.settings;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.evtato.lucasoiltv.android.AbstractTVFragment;
import com.evtato.lucasoiltv.android.R;

import java.util.ArrayList;

public class TVSettingsFragment extends AbstractTVFragment{

    private static final String TAG = TVSettingsFragment.class.getSimpleName();
    private static final String KEY_SETTINGS_CATEGORY = "settings";

    private ArrayList<Category> categoryList;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Categories are read and filtered on each view creation, before the widget's init, which
        // needs the final list.
        ContentSet parent = Channel.getInstance().getCategorySet(true);
        setSystemCategories(parent);

        view = inflater.inflate(R.layout.tv_settings_fragment, container, false);
        ((TVSettingWidget)view.findViewById(R.id.settings_menu_widget)).init(categoryList);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus is requested only when no view in the activity has it, so an existing focus is not
        // taken away.
        if( getActivity().getCurrentFocus() == null ) {
            view.findViewById(R.id.settings_menu_widget).requestFocus();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Stores the category as a parcelable argument under KEY_SETTINGS_CATEGORY.
     */
    public static final TVSettingsFragment newInstance( Category category ){
        TVSettingsFragment settingsFragment = new TVSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SETTINGS_CATEGORY, category);
        settingsFragment.setArguments(bundle);
        return settingsFragment;
    }

    public void setSystemCategories( ContentSet parent ) {
        // Replaces any earlier list rather than appending to it.
        categoryList = new ArrayList<>();

        for (int i = 0; i != parent.count(); i++) {
            Category c = (Category) parent.item(i);
            boolean add = false;

            // Non-system categories, and system categories of other types, are skipped; the kept
            // ones stay in set order.
            if( c.isSystemCategory() ){
                switch (c.getCategoryType()) {

                    case Category.SYSCAT_TERM_OF_SERVICE:
                    case Category.SYSCAT_SUPPORT:
                    case Category.SYSCAT_HELP:
                        add = true;
                        break;
                }
            }

            if( add ) {
                categoryList.add(c);
            }
        }
    }
}

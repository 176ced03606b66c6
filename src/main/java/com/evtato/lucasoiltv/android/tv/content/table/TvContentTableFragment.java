/*
 * Hosts a content table for one category: onCreateView reads the category and spotlight flag from
 * the fragment arguments, builds a TvContentTableWidget and keeps its grid in mGrid, and onResume
 * hands the category to the widget. When the category has no content yet, onResume shows the
 * activity's progress indicator, loads the category remotely, and initializes the widget only
 * after a successful load.
 */
package com.evtato.lucasoiltv.android.tv.content.table;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.TVContentActivity;
import com.evtato.lucasoiltv.android.tv.content.AbstractTVContentFragment;

public class TvContentTableFragment extends AbstractTVContentFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
                             Bundle savedInstanceState) {
        // Get arguments
        mCategory = (Category) getArguments().getParcelable("category");
        mShowSpotlights = getArguments().getBoolean("show_spotlights");

        // Prepare view
        final TvContentTableWidget widget = new TvContentTableWidget(getContext());
        mGrid = (VerticalGridView) widget.findViewById(R.id.tv_content_table_widget_grid);
        return widget;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Initialize widget, loading the category first if it has no content yet
        final TvContentTableWidget widget = (TvContentTableWidget) getView();
        // A null or empty content set takes the loading branch; the widget's init skips repeat
        // work when category and flag are unchanged, so each resume does not rebuild its rows.
        if (mCategory.getContentSet() != null && mCategory.getContentSet().count() > 0)
            widget.init(mCategory, mShowSpotlights);
        else {
            ((TVContentActivity) getActivity()).showProgress("", "");

            mCategory.load(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatalException) {
                    // The result can arrive after the fragment is detached, so isAdded guards the
                    // activity cast; on failure the progress is dismissed but the widget stays
                    // uninitialized.
                    if (isAdded()) {
                        ((TVContentActivity) getActivity()).dismissProgress();
                        if (OmsObj.isApiSuccess(obj))
                            widget.init(mCategory, mShowSpotlights);
                    }
                }
            });
        }
    }
}

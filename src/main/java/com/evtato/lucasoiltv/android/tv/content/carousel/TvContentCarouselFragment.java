/*
 * Hosts a carousel widget for the category and spotlight flag given in its arguments. onCreateView
 * reads both arguments, builds the widget and hands the widget's sticky spotlight view and grid to
 * the inherited fields. onResume fills the widget straight away when the category already has
 * content. Otherwise it shows progress on the activity, loads the category and fills the widget
 * once the load succeeds.
 */
package com.evtato.lucasoiltv.android.tv.content.carousel;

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
import com.evtato.lucasoiltv.android.tv.content.spotlights.TvSpotlightWidget;

public class TvContentCarouselFragment extends AbstractTVContentFragment {
    private TvContentCarouselWidget widget;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() returns null when no bundle was set, so this fragment must be created
        // with "category" and "show_spotlights" arguments.
        mCategory = (Category) getArguments().getParcelable("category");
        mShowSpotlights = getArguments().getBoolean("show_spotlights");

        widget = new TvContentCarouselWidget(getContext());
        mStickySpotlight = (TvSpotlightWidget) widget.findViewById(R.id.tv_content_carousel_widget_spotlight);
        mGrid = (VerticalGridView) widget.findViewById(R.id.tv_content_carousel_widget_grid);

        return widget;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getView() returns the carousel widget built in onCreateView.
        final TvContentCarouselWidget widget = (TvContentCarouselWidget) getView();

        // widget.init does nothing when called again with the same category and flag, so each
        // later resume keeps the rows as they are.
        if (mCategory.getContentSet() != null && mCategory.getContentSet().count() > 0) {
            widget.init(mCategory, mShowSpotlights);
        }
        else {
            ((TVContentActivity)getActivity()).showProgress("", "");

            mCategory.load(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj result, Exception fatal) {
                    // The callback can arrive after the fragment has been detached, when
                    // getActivity() would be null. Progress is dismissed whether the load
                    // succeeded or not; on failure the widget stays empty.
                    if (isAdded()) {
                        ((TVContentActivity)getActivity()).dismissProgress();

                        if (OmsObj.isApiSuccess(result)) {
                            widget.init(mCategory, mShowSpotlights);
                        }
                    }
                }
            });
        }
    }
}

/*
 * Hosts the roadblock offer screen as a fragment. The clip to buy, the package list and the
 * browse-button flag go into the arguments bundle through create() and are read back in onCreate.
 * The view is an empty TVRoadblockWidget that is only populated in onResume, and a roadblock
 * screen-track event is posted when there are packages to show.
 */
package com.evtato.lucasoiltv.android.tv.roadblock;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.evtato.lucasoiltv.android.AbstractTVFragment;
import com.evtato.lucasoiltv.android.mobile.UIUtils;

import java.util.ArrayList;

public class TVRoadblockFragment extends AbstractTVFragment {

    /**
     * Keys are prefixed with the class name so they cannot clash with other entries in the same
     * arguments bundle.
     */
    private static final String STATE_TO_PURCHASE = TVRoadblockFragment.class.getName() + "_TO_PURCHASE";
    private static final String STATE_SKU_LIST = TVRoadblockFragment.class.getName() + "_STATE_SKU_LIST";
    private static final String STATE_BROWSE_BUTTON = TVRoadblockFragment.class.getName() + "_BROWSE_BUTTON";

    private MovieClip toPurchase;
    private ArrayList<SkuGeneric> skuList;
    private boolean browseButtonState;

    /**
     * Values are passed through the arguments bundle, which Android restores when it recreates the
     * fragment, rather than through constructor fields.
     */
    public static TVRoadblockFragment create(MovieClip toPurchase, ArrayList<SkuGeneric> skuList, boolean browseButtonState) {
        TVRoadblockFragment fragment = new TVRoadblockFragment();
        fragment.setArguments(new Bundle());
        fragment.getArguments().putParcelable(STATE_TO_PURCHASE, toPurchase);
        fragment.getArguments().putParcelableArrayList(STATE_SKU_LIST, skuList);
        fragment.getArguments().putBoolean(STATE_BROWSE_BUTTON, browseButtonState);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Fields are read before super.onCreate, so they are set before any later lifecycle step
        // uses them.
        toPurchase = getArguments().getParcelable(STATE_TO_PURCHASE);
        skuList = getArguments().getParcelableArrayList(STATE_SKU_LIST);
        browseButtonState = getArguments().getBoolean(STATE_BROWSE_BUTTON);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Screen dimensions must be initialised here, because the widget sizes its full-screen
        // package pages from UIUtils.
        UIUtils.init(getContext());

        TVRoadblockWidget widget = new TVRoadblockWidget(getContext());
        return widget;
    }

    @Override
    public void onResume() {
        TVRoadblockWidget widget = (TVRoadblockWidget)getView();
        // init returns true only when the package list is non-empty, so the tracking event is
        // skipped for an empty list. skuList must not be null, since init calls isEmpty on it.
        if (widget.init(toPurchase, skuList, browseButtonState)) {
            Channel.getInstance().postScreenTrackRoadblock();
        }
        super.onResume();
    }
}

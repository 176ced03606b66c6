package com.evtato.lucasoiltv.android.common.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtato.lucasoiltv.android.R;

/**
 * The splash screen of the legacy tablet layout: the channel is initialised behind it.
 */
public class FragmentSplash extends FragmentBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the base call, so mRoot already holds this layout when the base's
        // onCreateView() runs.
        mRoot = inflater.inflate(R.layout.splash_tablet, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        return mRoot;
    }
}

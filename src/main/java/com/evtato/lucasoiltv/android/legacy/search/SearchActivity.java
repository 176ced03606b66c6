package com.evtato.lucasoiltv.android.legacy.search;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;

import com.evtato.lucasoiltv.android.AbstractLegacyActivity;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.category.FragmentSearchLeanbackTV;
import com.evtato.lucasoiltv.android.legacy.category.FragmentSearchTV;

/**
 * The legacy search screen on its own, without the drawer; the extra "query" (a voice search from
 * Alexa) is searched at once.
 */
public class SearchActivity extends AbstractLegacyActivity {

    public static final String BUNDLE_QUERY = "query";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noDrawer(true);
        // Only on first creation; after recreation the fragment manager restores "Frgmt".
        if (null == savedInstanceState) {
            AbstractLegacyFragment fragment;
            // only the leanback search bar listens to the microphone, but it takes no query
            if (!getIntent().hasExtra(BUNDLE_QUERY) && App.isGoogleTV(this)
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                fragment = new FragmentSearchLeanbackTV();
            } else {
                fragment = new FragmentSearchTV();
                // The extras become the fragment's arguments, so a "query" extra reaches
                // FragmentSearchTV.
                fragment.setArguments(getIntent().getExtras());
            }
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in,
                            android.R.animator.fade_out)
                    .replace(R.id.container, fragment, "Frgmt").commit();
        }
    }
}

/*
 * Gives category fragments a shared load-and-refresh step in onResume and leaves showCategory to
 * subclasses. The category comes from the activity's intent extras; when there are none, it is the
 * Channel singleton. The first resume always loads it, later resumes reload only when a refresh is
 * due, and each successful load calls showCategory.
 */
package com.evtato.lucasoiltv.android.legacy.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.AppHeartbeat;
import com.evtato.lucasoiltv.android.AbstractLegacyActivity;
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.R;

/**
 * Base class for TV fragments that load and show a category.
 */
@SuppressWarnings("unused")
public abstract class FragmentBase extends AbstractLegacyFragment {

    /**
     * Stays true until a load succeeds, so after a failed first load the next resume tries again.
     */
    boolean firstCreated = true;
    protected Category mCurrCategory = null;
    /**
     * Orientation is compared only while mCurrCategory is still null, which in practice is the
     * first resume of an instance with no extras.
     */
    int lastOrientation = 0;
    boolean forceRefresh = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Builds no view of its own and returns null.
        return null;
    }

    /**
     * Loads the category when first shown, and reloads it when it needs a refresh.
     */
    @Override
    public void onResume() {
        if (mCurrCategory == null) {
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras == null) {
                mCurrCategory = Channel.getInstance();
                int currOrientation = getActivity().getResources().getConfiguration().orientation;
                forceRefresh = false;
                if (currOrientation != lastOrientation) {
                    forceRefresh = true;
                }
                lastOrientation = currOrientation;
            } else {
                mCurrCategory = extras.getParcelable(CategoryActivity.BUNDLE_ID);
            }
        }
        // refresh is false while firstCreated is true. After that, it holds when the category
        // needs a refresh, forceRefresh is set, or AppHeartbeat is running; otherwise resume loads
        // nothing.
        boolean refresh = !firstCreated
                && (mCurrCategory.needRefresh() || forceRefresh || AppHeartbeat.getInstance().isRunning());

        if (firstCreated || refresh) {
            showProgress("", getString(R.string.retrieving));
            mCurrCategory.load(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    // A result that arrives after the fragment is detached or the activity starts
                    // finishing is dropped, without dismissing progress or touching views.
                    if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {

                        dismissProgress();
                        if (!AbstractLegacyActivity.suicideIfError(getActivity(), obj, fatal)) {
                            if (firstCreated || refresh) {
                                showCategory();

                                // A refresh shows a toast: the catalog-reload text while
                                // AppHeartbeat is running, otherwise the category-refresh text.
                                if (refresh) {
                                    String message;

                                    if (AppHeartbeat.getInstance().isRunning()) {
                                        message = getActivity().getResources().getString(R.string.reload_catalog);
                                    } else {
                                        message = getActivity().getResources().getString(R.string.refresh_category);
                                    }
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            }

                            // Only loading the Channel-wide category rebuilds the options menu.
                            if (mCurrCategory == Channel.getInstance()) {
                                getActivity().invalidateOptionsMenu();
                            }
                            firstCreated = false;
                            forceRefresh = false;
                        }
                    }

                }
            });
        }
        super.onResume();
    }

    protected boolean needSpecialHandling() {
        return false;
    }

    protected abstract void showCategory();
}

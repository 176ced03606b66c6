/*
 * Base fragment for mobile screens that passes clip clicks, details, category, account, purchase
 * and playback requests to the hosting AbstractMobileActivity. Each forward first checks that the
 * fragment is attached and that the host has that type, and otherwise does nothing.
 */
package com.evtato.lucasoiltv.android;

import androidx.fragment.app.Fragment;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.common.ContentChangeEvent;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;

public abstract class AbstractMobileFragment extends Fragment implements MovieClipClickHandler {
	private static final String TAG = AbstractMobileFragment.class.getSimpleName();

    /**
     * Acts only when the context is an AbstractInfiniteVideoActivity, with empty title and
     * message.
     */
    protected void showProgress( boolean show) {
        if( getContext()  instanceof AbstractInfiniteVideoActivity ) {
            if(show)
                ((AbstractInfiniteVideoActivity) getContext()).showProgress("", "");
            else
                ((AbstractInfiniteVideoActivity) getContext()).dismissProgress();
        }
    }

    /**
     * EPG programmes play their channel rather than the programme itself. RESUME_PLAYBACK passes
     * explicitResume true and full-screen playback passes false. DETAILS receives the item
     * unchanged, and other actions are ignored.
     */
    @Override
    public void onMovieClipClicked(MovieClip item, ACTION action) {
        if( action == ACTION.RESUME_PLAYBACK)
            startVideo(item instanceof EpgProgram ? ((EpgProgram) item).getChannel() : item, true);
        else if (action==ACTION.PLAYBACK_FULL_SCREEN)
            startVideo(item instanceof EpgProgram ? ((EpgProgram) item).getChannel() : item, false);
        else if (action==ACTION.DETAILS)
            showDetails(item);
    }

    /**
     * Returns false when detached or hosted elsewhere; otherwise returns the activity's own
     * answer.
     */
    protected boolean showDetails(MovieClip clip){
        return isAdded() && getActivity() instanceof AbstractMobileActivity && ((AbstractMobileActivity)getActivity()).showDetails(clip);
    }

    protected boolean showCategory(Category category){
        return isAdded() && getActivity() instanceof AbstractMobileActivity && ((AbstractMobileActivity)getActivity()).showCategory(category);
    }

    /**
     * Returns true only when the request was passed to the host activity.
     */
    protected boolean focusOnuserAccount(MovieClip clip) {
        if( isAdded() && getActivity() instanceof AbstractMobileActivity) {
            ((AbstractMobileActivity)getActivity()).focusOnUserAccount(clip);
            return true;
        }
        return false;
    }

    protected void purchase(MovieClip clip) {
        if( isAdded() && getActivity() instanceof AbstractMobileActivity) {
            ((AbstractMobileActivity)getActivity()).requestPurchase(clip, true);
        }
    }

    protected void purchase(SkuGeneric sku) {
        if( isAdded() && getActivity() instanceof AbstractMobileActivity) {
            ((AbstractMobileActivity)getActivity()).requestPurchase(sku);
        }
    }

    /**
     * Playback started from a fragment always adds to the back stack.
     */
    protected void startVideo(MovieClip clip, boolean explicitResume) {
        if( isAdded() && getActivity() instanceof AbstractMobileActivity) {
            ((AbstractMobileActivity)getActivity()).startVideo(clip, explicitResume, true);
        }
    }

    /**
     * Default does nothing; subclasses override it to react to content changes.
     */
    public void onContentChangeEvent(ContentChangeEvent event) {
    }

}

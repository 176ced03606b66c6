/*
 * Abstract base for mobile activities that runs playback, purchase and account flows. Account,
 * terms and purchase screens are swapped as fragments inside account_content_holder. startVideo
 * loads full clip data asynchronously, then chooses between playing, showing the resume dialog,
 * starting a purchase or sending the user to login. Purchases go through inAppHandler, which also
 * gets the first look at activity results. Only the newest playback callback is honoured, tracked
 * through playbackListener.
 */
package com.evtato.lucasoiltv.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.google.android.gms.cast.framework.CastStateListener;
import com.evtato.lucasoiltv.android.common.ContentChangeEvent;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.inapp.MobileInAppHelper;
import com.evtato.lucasoiltv.android.mobile.widgets.account.MobileAccountDetailsFragment;
import com.evtato.lucasoiltv.android.mobile.widgets.account.MobileAccountFragment;
import com.evtato.lucasoiltv.android.mobile.widgets.account.MobileAccountFragmentFactory;
import com.evtato.lucasoiltv.android.mobile.widgets.dialog.MobileDialog;

public abstract class AbstractMobileActivity extends AbstractInfiniteVideoActivity implements CastStateListener {
	
	private static final String TAG=AbstractMobileActivity.class.getName();
	/**
	 * Holds the callback of the latest startVideo call; an older callback sees a different value
	 * here and does nothing.
	 */
	private Channel.OnRemoteResultListener playbackListener;

    private MobileInAppHelper inAppHandler = new MobileInAppHelper();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // UIUtils must be initialised before setupTheme, which reads UIUtils.getToolbarColor().
        UIUtils.init(this);
        setupTheme();
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns false when there is no account holder, when the category is not a system category,
     * or when no fragment matches it.
     */
    protected boolean showCategory(Category category){
        return showAccountFragment(category, null);
    }

    protected abstract boolean showDetails(MovieClip clip);

    /**
     * Any account fragment is removed first. If terms of service must be accepted, the terms
     * screen opens in ACCEPT_THEN_PURCHASE mode carrying the clip; otherwise billing starts
     * directly. Adding to the back stack is optional here.
     */
    public void requestPurchase(MovieClip clip, boolean backstack){
        removeAccountFragments(true);
        if( Channel.isTermsOfServiceRoadBlockNeeded(this)){
            Category c = Channel.getInstance().getSystemCategory(Category.SYSCAT_TERM_OF_SERVICE);
            Fragment fragment = MobileAccountFragmentFactory.createAccountDetails(c, MobileAccountDetailsFragment.MODE.ACCEPT_THEN_PURCHASE, clip);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.slide_out_bottom);
            transaction.replace(R.id.account_content_holder, fragment);
            if( backstack ) transaction.addToBackStack(null);
            transaction.commit();
        }else{
            inAppHandler.load(clip, null, this);
        }
    }

    /**
     * Same flow as the clip version, but keyed by SKU, and the terms screen is always added to the
     * back stack.
     */
    public  void requestPurchase(SkuGeneric sku){
        removeAccountFragments(true);
        Log.d(TAG, "requestPurchase():"+sku);
        if( Channel.isTermsOfServiceRoadBlockNeeded(this)){
            Category c = Channel.getInstance().getSystemCategory(Category.SYSCAT_TERM_OF_SERVICE);
            Fragment fragment = MobileAccountFragmentFactory.createAccountDetails(c, MobileAccountDetailsFragment.MODE.ACCEPT_THEN_PURCHASE, sku);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.slide_out_bottom);
            transaction.replace(R.id.account_content_holder, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }else{
            inAppHandler.load(null, sku, this);
        }
    }

    /**
     * Falls back to the support category when there is no account category. Only a MovieClip is
     * passed on to be launched after login; any other object is dropped.
     */
    @Override
    public void focusOnUserAccount(OmsObj launchAfterLogin) {
        Category category = Channel.getInstance().getSystemCategory(Category.SYSCAT_ACCOUNT);
        if( category == null ) category = Channel.getInstance().getSystemCategory(Category.SYSCAT_SUPPORT);
        if( category != null ) showAccountFragment(category, launchAfterLogin instanceof MovieClip?((MovieClip)launchAfterLogin): null);
    }

    protected void setupTheme() {
        // On Lollipop and later the navigation bar takes the toolbar colour. The status bar takes
        // the same RGB at alpha 128, about half opaque.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(UIUtils.getToolbarColor());
            getWindow().setStatusBarColor(Color.argb(128, Color.red(UIUtils.getToolbarColor()), Color.green(UIUtils.getToolbarColor()), Color.blue(UIUtils.getToolbarColor())));
        }
    }
    
	@Override
    protected void onResume() {
        // Re-initialised on every resume, before super.onResume().
        UIUtils.init(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the result first; super only sees results the helper did not
        // consume.
        if( !inAppHandler.onActivityResult(requestCode,  resultCode,  data) )
            super.onActivityResult( requestCode,  resultCode,  data );
    }

    /**
     * Shows progress, then loads extra data for the clip; the decision about playback waits for
     * the callback.
     */
    protected void startVideo(final MovieClip clip, final boolean explicitResume, final boolean backStack) {
        playbackListener = new Channel.OnRemoteResultListener() {

            @Override
            public void onResult(OmsObj oms, Exception warn) {
                // Ignored once the activity is destroyed or a newer startVideo call has replaced
                // this listener.
                if (!isActivityDestroyed() && !isDestroyed() && (playbackListener == this)) {
                    playbackListener = null;
                    dismissProgress();
                    //get the real movieClip
                    MovieClip foundClip=clip;
                    // A successful load returns the complete clip, which replaces the one passed
                    // in; on failure the original clip is used.
                    if(OmsObj.isApiSuccess(oms)) {
                        foundClip=(MovieClip)oms;
                    }
                    // Entitled clips play right away when explicitResume is set, and otherwise
                    // only if no resume dialog appears. Without entitlement, a non-zero
                    // add_app_billing option starts a purchase. Otherwise a logged-out user goes
                    // to login, and a logged-in user gets the dialog-or-play path.
                    if(Channel.getInstance().hasEntitlement(foundClip.getSkus(false))) {
                        if (explicitResume || !resumeDialog(foundClip)) {
                            App.startVideo(AbstractMobileActivity.this, foundClip, backStack, explicitResume);
                        }
                    } else if( Channel.getInstance().getOptionInt("add_app_billing", 0) != 0 ){
                        requestPurchase(foundClip, true);
                    }else if(!Channel.getInstance().hasLoggedIn()) {//If user has not logged in yet, send them to login.
                        focusOnUserAccount(foundClip);
                    } else if ( ! resumeDialog(foundClip) ) {
                        App.startVideo(AbstractMobileActivity.this, foundClip, backStack, explicitResume);
                    }
                }
            }
        };

        showProgress(null, null);
        // Playlists, live playlists and episodic clips load additional data; every other clip
        // loads its VPos data.
        if( clip.isPlaylist() || clip.isLivePlayList() || clip.isEpisodic())
                clip.loadAdditionData(playbackListener);
        else
            clip.loadVPos(playbackListener);

    }

    /**
     * Returns true only when a fragment was committed into the holder.
     */
    private boolean showAccountFragment(Category category, MovieClip launchAfterLogin) {
        boolean shown=false;
        if( findViewById(R.id.account_content_holder) != null && category.isSystemCategory() ) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.account_content_holder);
            Fragment fragment =  MobileAccountFragmentFactory.create( category, launchAfterLogin, this);
            // Moving from a details fragment to an account fragment pops the details entry first,
            // so it does not stay underneath.
            if( oldFragment instanceof MobileAccountDetailsFragment && fragment instanceof MobileAccountFragment){
                getSupportFragmentManager().popBackStack();
            }
            if( fragment != null ) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The animation depends on what is in the holder: a slide-in from the bottom when
                // it is empty, lighter transitions when a details or other fragment is being
                // replaced.
                if( oldFragment == null)
                    transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.slide_out_bottom);
                else if( oldFragment instanceof MobileAccountDetailsFragment)
                    transaction.setCustomAnimations(R.anim.nothing, R.anim.slide_in_bottom, R.anim.nothing, R.anim.slide_out_bottom);
                else
                    transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.nothing, R.anim.slide_out_bottom);
                transaction.replace(R.id.account_content_holder, fragment);
                transaction.addToBackStack(null);
	            transaction.commit();
                shown=true;
            }else {
                Log.w(TAG, "showAccount() : could not determine which account fragment to display");
                ErrorUtils.displayError(AbstractMobileActivity.this, null, "Account login type not yet implemented", null);
            }
        }
        return shown;
    }

    /**
     * Removes whatever fragment is in the holder without adding a back stack entry; when animated
     * it slides out to the bottom.
     */
    protected void removeAccountFragments(boolean isAnimation){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.account_content_holder);
        if( fragment != null) {
            if(isAnimation) getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_out_bottom, R.anim.slide_out_bottom).remove(fragment).commit();
            else getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }


    public void onContentChangeEvent(ContentChangeEvent event) {
        Log.d(TAG, "onContentChangeEvent(): "+event);
    }


    @Override
    public void onCastStateChanged(int newState) {
    }

    /**
     * Returns true when the dialog was shown, so the caller must not start playback itself.
     * lastPosition counts as 0 unless the app is linked.
     */
    private boolean resumeDialog(final MovieClip clip) {
	   	int lastPosition = AppConsts.isLinked()?clip.getLastPosition():0;
	   	int duration = clip.getDuration();
	   	int percent5 = (int) (duration*0.05);
	   	int percent95 = (int) (duration*0.95);
    	boolean ret = false;
    	// Example with duration 1000: percent5 is 50 and percent95 is 950, so a last position of
    	// 300 shows the dialog, while 30 or 960 does not. Live clips never get the dialog.
    	if( lastPosition > 0 && percent5 <= lastPosition && percent95 > lastPosition && !clip.isLive()) {
    		MobileDialog mDialog = new MobileDialog(this);
    		AlertDialog.Builder builder = mDialog.createDialogBuilder();
    		builder.setView(R.layout.mobile_play_resume_dialog);
    		final AlertDialog dialog = mDialog.createDialog(builder);
    		dialog.getWindow().setLayout(UIUtils.getMaxDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    		dialog.show();
    		// Play starts from the beginning (resume false) and Resume continues from the saved
    		// position (resume true); both add to the back stack and close the dialog.
    		dialog.findViewById(R.id.mobile_play_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d(TAG, "Playback Button was Pressed");
	            	 App.startVideo(AbstractMobileActivity.this, clip, true, false);
	            	 dialog.dismiss();
				}
			});
    		dialog.findViewById(R.id.mobile_resume_button).setOnClickListener(new View.OnClickListener() {
    			
				@Override
				public void onClick(View v) {
					Log.d(TAG, "Resume Button Pressed");
	            	 App.startVideo(AbstractMobileActivity.this, clip, true, true);
	            	 dialog.dismiss();
				}
			});
    		ret = true;
        } 
    	return ret;
    }

}

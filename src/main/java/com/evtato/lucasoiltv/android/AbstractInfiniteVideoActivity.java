/*
 * Base for the app's activities. It records itself as the current activity and, under the new
 * mobile layout, locks phones to portrait except in the player screens. It restarts the app when
 * started without the Channel singleton, or when resumed after a pause or stop with an empty
 * cache. Subclasses supply focusOnUserAccount, which checkDoLogin calls to send a logged-out user
 * to the account screen. It also owns one lazily created progress dialog that matches the GUI
 * theme.
 */
package com.evtato.lucasoiltv.android;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.utils.SystemUtils;
import com.evtato.lucasoiltv.android.common.splash.SplashActivity;
import com.evtato.lucasoiltv.android.legacy.player.PlayerActivity;
import com.evtato.lucasoiltv.android.mobile.MobilePlayerActivity;
import com.welrino.template.ui.misc.ProgressDialog;
import com.welrino.template.ui.misc.ProgressDialogTV;
import com.welrino.template.ui.misc.ProgressDialogTablet;

public abstract class AbstractInfiniteVideoActivity extends AppCompatActivity{

    protected ProgressDialog mProgressDialog = null;
    private boolean isDestroyed = false;
    /**
     * Records a pass through onPause or onStop, so onResume can tell a return from a first start;
     * it is cleared on every resume.
     */
    private boolean mResumeFromPaused = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        App.setsCurrentActivity(this);
        if (App.useNewMobileLayout(this)) {
            // Player screens and tablets keep the orientation the system gives them.
            if (!(this instanceof PlayerActivity) && !(this instanceof MobilePlayerActivity) && !App.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Without the Channel singleton the app is restarted; otherwise the locale is applied.
        if(Channel.getInstance() == null){
            handleAppUnInitialized(savedInstanceState);
        }else{
            App.setupLocale(getApplicationContext());
        }

    }

    @Override
    protected void onPause(){
        super.onPause();
        mResumeFromPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mResumeFromPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        App.getsAdobePassSdk().setContext(this);

        // Restarts only on a return from pause or stop, when the cache is empty and the app was
        // initialised; the first resume after onCreate skips this check.
        if( mResumeFromPaused && SystemUtils.isEmptyCache(this) && App.isIsAppInitalized()){
            App.restartApp();
        }
        mResumeFromPaused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isDestroyed = true;
    }

    public boolean isActivityDestroyed() {
        return isDestroyed;
    }

    public abstract void focusOnUserAccount(OmsObj movieClip);

    public void focusOnUserAccount() {
        focusOnUserAccount(null);
    }

    /**
     * Returns false and opens the account screen only when the user is logged out, the new TV
     * layout is off and the roadblock is enabled; in every other case it returns true, even for a
     * logged-out user.
     */
    public boolean checkDoLogin() {
        boolean loggedIn = true;
        if (!Channel.getInstance().hasLoggedIn() && !App.useNewTvLayout(this) && AppConsts.isShowRoadblock()) {
            focusOnUserAccount();
            loggedIn = false;
        }
        return loggedIn;
    }

    /**
     * The dialog type is fixed when the dialog is first created; dismissProgress sets it to null,
     * so the next call chooses by theme again.
     */
    public void showProgress(String title, String message) {
        if (mProgressDialog == null) {
            if (AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike) {
                mProgressDialog = new ProgressDialogTV();
            } else {
                mProgressDialog = new ProgressDialogTablet();
            }
        }
        mProgressDialog.show(this, title, message);
    }

    public boolean isProgressShowing(){
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public void dismissProgress() {
        if (isProgressShowing())
            mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    /**
     * findItem must find menuItemId, or the calls below throw a NullPointerException. The item is
     * hidden when the system category is absent and shown with the category's label otherwise.
     */
    protected void showHideMenuItem(int sysCatId, Menu menu, int menuItemId) {
        MenuItem menuItem = menu.findItem(menuItemId);
        Category category = Channel.getInstance().getSystemCategory(sysCatId);
        if (category == null) {
            menuItem.setVisible(false);
        } else {
            menuItem.setTitle(category.getLabel());
            menuItem.setVisible(true);
        }
    }

    protected void handleAppUnInitialized(Bundle icicle){
        // SplashActivity is exempt, so it keeps running even when Channel is absent.
        if(!(this instanceof SplashActivity )) {
            Log.d(AbstractInfiniteVideoActivity.class.getName(), "Attempting to launch Application that was not initialized this =  " + this);
            App.restartApp();
        }
    }

}

/*
 * Runs a full-screen purchase gate inside one frame, `roadblock_frame`, swapping fragments as the
 * user moves through the account, terms, profile and purchase steps. onCreate reads the clip to
 * buy and the browse flag from the intent, builds the candidate SKU list from that clip or from
 * the channel, then shows progress while InAppSkuCache reports which SKUs are available.
 * SKU_FILTER intersects that report with the candidates and then either shows the roadblock
 * fragment, sends the user to the account screen, or raises an error whose OK finishes the
 * activity. requestPurchase may put a terms-of-service dialog or profile creation before the
 * superclass purchase, and handlePurchaseSuccess picks the screen shown after a purchase.
 */
package com.evtato.lucasoiltv.android.tv;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractTVActivity;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.subscription.InAppSkuCache;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.dialog.MobileDialog;
import com.evtato.lucasoiltv.android.tv.authorization.AbstractTVAuthorizationFragment;
import com.evtato.lucasoiltv.android.tv.inapp.TVInAppHelper;
import com.evtato.lucasoiltv.android.tv.roadblock.TVPurchaseSuccessFragment;
import com.evtato.lucasoiltv.android.tv.roadblock.TVRoadblockFragment;
import com.evtato.lucasoiltv.android.tv.roadblock.TVTermsOfServiceWidget;
import com.evtato.lucasoiltv.android.tv.roadblock.profile.TVCreateProfileFragment;

import java.util.ArrayList;
import java.util.List;

public class TVRoadBlockActivity extends AbstractTVActivity {

    private static final String TAG = TVRoadBlockActivity.class.getName();

    /**
     * Extra key for the MovieClip being bought; when it is absent the activity offers the
     * application-wide SKUs instead.
     */
    public static final String INTENT_ARGUMENT_TO_PURCHASE = TVRoadBlockActivity.class.getName()
                                                                    + "TO_PURCHASE";

    /**
     * Extra key for the browse button state; a missing extra reads as true.
     */
    public static final String INTENT_ARGUMENT_TO_ENABLE_BROWSE = TVRoadBlockActivity.class
                                                                           .getName()
                                                                           + "ENABLE_BROWSE";

    /**
     * Untyped candidate list filled once in onCreate; SKU_FILTER casts each element to SkuGeneric.
     */
    private java.util.ArrayList skuList;

    /**
     * Null means a general roadblock rather than one for a single item, and several branches below
     * test it.
     */
    private MovieClip toPurchase;

    private boolean browseButtonState;

    /**
     * Kept in a field because the accept and dismiss listeners are built before the dialog exists
     * and must dismiss it later.
     */
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstance) {
        UIUtils.init(this);
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_tv_roadblock);
        toPurchase = getIntent().getParcelableExtra(INTENT_ARGUMENT_TO_PURCHASE);
        browseButtonState = getIntent().getBooleanExtra(INTENT_ARGUMENT_TO_ENABLE_BROWSE, true);
        // Example: with no clip in the intent, the candidates are the channel's application SKUs;
        // with a clip, they are that clip's own SKUs.
        skuList =
                toPurchase == null
                        ? Channel.getInstance().getApplicationSkus(true, false, true)
                        : toPurchase.getSkus(true).toArray();

        // Progress stays up until SKU_FILTER.onResult dismisses it.
        showProgress(null, null);

        InAppSkuCache.getInstance().init(this);
        // SKU_FILTER is an instance field initialised at construction, so it is already set when
        // passed here.
        InAppSkuCache.getInstance().getAvailableSkus(this, SKU_FILTER);
    }

    /**
     * Shows the account window
     * 
     * @param appCategory The category the account item belongs to
     * @param postLoginId The item to launch once a user has logged in.
     * @return true if auth needs to be shown otherwise false.
     */
    @Override
    protected boolean showAccountFragment(Category appCategory, OmsObj postLoginId) {
        // When create returns null, nothing changes and false is returned.
        Fragment fragment = AbstractTVAuthorizationFragment.create(appCategory, postLoginId, this);
        boolean haveFragment = fragment != null;
        if (haveFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout,
                    R.anim.anim_fadein, R.anim.anim_fadeout);
            transaction.replace(R.id.roadblock_frame, fragment);
            // Only pushes a back-stack entry when a fragment already fills the frame, so pressing
            // back on the first screen does not leave the frame empty.
            if (getSupportFragmentManager().findFragmentById(R.id.roadblock_frame) != null) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }
        return haveFragment;
    }

    @Override
    protected void startVideo(MovieClip toPlay, boolean isShow, boolean resume) {
        // The isShow and resume arguments are ignored, and false is always passed for both flags.
        App.startVideo(this, toPlay, false, false);
    }

    @Override
    public void onBackPressed() {
        // Back at the task root with an empty back stack would close the app, so an exit
        // confirmation is shown first. Otherwise back pops a fragment or follows normal behaviour.
        if (isTaskRoot() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showConfirmationDialog(R.string.exit_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        else {
            super.onBackPressed();
        }
    }


    private final InAppSkuCache.InAppSKUResultMonitor SKU_FILTER = new InAppSkuCache.InAppSKUResultMonitor() {

        // Receives the SKUs the store reports as available, dismisses progress, and builds newList
        // from them.
        @Override
        public void onResult(final List<SkuGeneric> filterdSkus) {
            dismissProgress();
            ArrayList newList = new ArrayList();
            if (!filterdSkus.isEmpty()) {
                // Keeps skuList's order and drops SKUs absent from the report, relying on
                // SkuGeneric equality; e.g. candidates [A,B,C] with report [C,A] give newList
                // [A,C].
                for (int i = 0; i != skuList.size(); ++i) {
                    SkuGeneric sku = (SkuGeneric) skuList.get(i);
                    if (filterdSkus.contains(sku)) {
                        newList.add(sku);
                    }
                }

                Log.d(TAG, "InAppSKUResultMonitor: skuList " + newList);
            }

            // With nothing to buy, a linked user or a general roadblock gets an error, or the
            // account screen if not logged in and no clip is set. An unlinked user with a clip is
            // sent to the account screen for that clip.
            if (newList.isEmpty()) {
                if (AppConsts.isLinked() || toPurchase == null) {
                    if (toPurchase != null) {
                        ErrorUtils.displayError(TVRoadBlockActivity.this, null,
                                getString(R.string.inapp_product_no_skus),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                    }
                    else if (!Channel.getInstance().hasLoggedIn()) {
                        focusOnUserAccount();
                        return;
                    }
                    else {
                        ErrorUtils
                                .displayError(
                                        TVRoadBlockActivity.this,
                                        null,
                                        getString(R.string.inapp_product_no_active_skus),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                    }
                }
                else {
                    focusOnUserAccount(toPurchase);
                    return;
                }
            }

            // Reached with a non-empty list, or after an error dialog was raised, in which case
            // the fragment shows an empty list behind the dialog.
            TVRoadblockFragment stepFragment =
                    TVRoadblockFragment.create(toPurchase, newList, browseButtonState);

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout)
                    .replace(R.id.roadblock_frame, stepFragment).commit();
        }
    };

    /**
     * First fades the frame back to full opacity after 200 ms if the activity is still alive. It
     * then shows a success image if one is configured, else starts profile creation when that is
     * requested after purchase, else hands off to the in-app helper.
     */
    public void handlePurchaseSuccess() {
        if (!isActivityDestroyed()) {
            View v = findViewById(R.id.roadblock_frame);
            if (v != null) {
                v.animate().alpha(1.0f).setStartDelay(200).start();
            }
        }

        // A null URL and an empty URL both skip the success screen.
        if (AppConsts.getInappSuccessImageUrl() != null
                && !AppConsts.getInappSuccessImageUrl().isEmpty()) {

            TVPurchaseSuccessFragment successFragment = new TVPurchaseSuccessFragment();
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout)
                    .replace(R.id.roadblock_frame, successFragment).commit();
        }
        else if (AppConsts.requestUserCreateProfileInapp()
                && !AppConsts.requestUserCreateProfileBeforeInapp()) {
            // No SKU is passed because the purchase has already completed.
            doSignUpFlow(null, toPurchase, true);
        }
        else {
            ((TVInAppHelper) getInappHelper()).continueAfterPurchase();
        }
    }

    /**
     * The single-SKU entry point always allows the terms-of-service step.
     */
    @Override
    public void requestPurchase(SkuGeneric sku, final MovieClip toPurchase) {
        requestPurchase(sku, toPurchase, true);
    }



    /**
     * Checks run in order: terms dialog, then profile creation before purchase for unlinked users,
     * then the plain purchase. Passing false for showTermsOfService skips both earlier steps, and
     * the profile step receives the activity's clip field rather than the toPurchase argument.
     */
    public void requestPurchase(final SkuGeneric sku, final MovieClip toPurchase,
            boolean showTermsOfService) {
        // 13 is the terms of service system category
        if (showTermsOfService && Channel.isTermsOfServiceRoadBlockNeeded(this)
                && Channel.getInstance().hasSystemCategory(Category.SYSCAT_TERM_OF_SERVICE)) {
            showTermsOfService(sku, toPurchase);
        }
        else if (showTermsOfService && AppConsts.requestUserCreateProfileBeforeInapp()
                && !AppConsts.isLinked()) {
            doSignUpFlow(sku, this.toPurchase, true);
        }
        else {
            super.requestPurchase(sku, toPurchase);
        }
    }

    /**
     * Builds a dialog around the terms-of-service system category. The purchase continues only
     * from the accept listener.
     */
    private void showTermsOfService(final SkuGeneric sku, final MovieClip toPurchase) {
        Category cat =
                Channel.getInstance().getSystemCategory(Category.SYSCAT_TERM_OF_SERVICE);
        MobileDialog mDialog = new MobileDialog(this);

        AlertDialog.Builder builder = mDialog.createDialogBuilder();
        View.OnClickListener onAccept = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Accept repeats the profile-before-purchase check, because the terms step ran
                // instead of that branch in requestPurchase.
                if (AppConsts.requestUserCreateProfileBeforeInapp() && !AppConsts.isLinked()) {
                    doSignUpFlow(sku, TVRoadBlockActivity.this.toPurchase, true);
                }
                else {
                    // Calls the superclass directly; going through this class's requestPurchase
                    // would show the terms dialog again.
                    TVRoadBlockActivity.super.requestPurchase(sku, toPurchase);
                }

            }
        };

        View.OnClickListener onDismiss = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };


        TVTermsOfServiceWidget widget =
                new TVTermsOfServiceWidget(this, cat, onAccept, onDismiss);
        builder.setView(widget);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Replaces the frame with profile creation for the given SKU and clip.
     */
    public void doSignUpFlow(SkuGeneric skuGeneric, MovieClip toPurchase, boolean backstack) {
        TVCreateProfileFragment frag = TVCreateProfileFragment.create(skuGeneric, toPurchase);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein,
                R.anim.anim_fadeout);
        trans.replace(R.id.roadblock_frame, frag);
        // With backstack true, back returns to the screen that was replaced.
        if (backstack) {
            trans.addToBackStack(null);
        }

        trans.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The event is always dispatched to super first. Play and play/pause keys are then
        // reported as consumed whatever super returned.
        boolean consumed = super.dispatchKeyEvent(event);

        if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            return true;
        }
        else {
            return consumed;
        }
    }

}

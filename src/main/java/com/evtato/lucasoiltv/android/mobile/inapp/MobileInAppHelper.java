/*
 * Drives the mobile start of the in-app purchase flow: once initialized, it makes sure an
 * app-store email is known before calling startFlow, then shows the SKU list and handles abort.
 * The email comes from the stored value, then from the external ID, and otherwise from a prompt
 * dialog whose submit path verifies the address through InAppUI before starting. The MobileDialog
 * helper and the prompt AlertDialog are kept in fields so the listeners can reach them. When the
 * flow is aborted, player and cast activities are closed on a later pass of the message loop.
 */
package com.evtato.lucasoiltv.android.mobile.inapp;

import android.content.DialogInterface;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.commonlib.inapp.EmailValidationListener;
import com.cisco.infinitevideo.commonlib.inapp.InAppHandler;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.PrefStore;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.inapp.AbstractInAppHelper;
import com.evtato.lucasoiltv.android.legacy.player.InAppUI;
import com.evtato.lucasoiltv.android.mobile.MobileCastActivity;
import com.evtato.lucasoiltv.android.mobile.MobilePlayerActivity;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.dialog.MobileDialog;

import java.util.List;

public class MobileInAppHelper extends AbstractInAppHelper
{
    private static final String TAG = MobileInAppHelper.class.getName();

    /**
     * Dialog helper created in onInitialized; promptForEmail and its listeners use it to build
     * dialogs and hide the keyboard, so it must exist before any prompt is shown.
     */
    private MobileDialog mDialog;
    /**
     * The email prompt, kept so the submit handler can cancel it once a valid address has been
     * entered.
     */
    private AlertDialog dialog;

    @Override
    public void onInitialized()
    {
        Log.d(TAG, "onInitialized() starting in-app flow");

        // Built before checkForEmailAndStart because the prompt path needs it.
        mDialog = new MobileDialog(activity);

        checkForEmailAndStart();
    }

    /**
     * Picks the email source in priority order: an existing app-store email, else the external ID
     * copied into the email and persisted, else the prompt. Public so the invalid-email error can
     * call it again; because nothing was stored, that call prompts again.
     */
    public void checkForEmailAndStart()
    {
        if (AppConsts.getAppstoreEmail() != null && !AppConsts.getAppstoreEmail().isEmpty())
        {
            activity.showProgress(null, null);
            startFlow();
        }
        else if (AppConsts.getExternalId() != null && !AppConsts.getExternalId().isEmpty())
        {
            AppConsts.setAppstoreEmail(AppConsts.getExternalId());
            PrefStore.setAppStoreEmail(AppConsts.getAppstoreEmail(), activity);

            activity.showProgress(null, null);
            startFlow();
        }
        else
        {
            promptForEmail();
        }
    }

    private void promptForEmail()
    {
        AlertDialog.Builder builder = mDialog.createDialogBuilder();

        builder.setTitle(R.string.inapp_email);

        View v = View.inflate(activity, R.layout.mobile_inapp_email_request, null);

        // The channel option text replaces the layout's default description only when it is
        // non-empty and not the literal text "null".
        String desc = Channel.getInstance().getOptionString("inapp_store_new_account_username_prompt");
        if (desc != null && !desc.isEmpty() && !desc.equalsIgnoreCase("null"))
        {
            TextView descriptionView = (TextView) v.findViewById(R.id.mobile_inapp_email_description);
            descriptionView.setText(desc);
        }

        final EditText emailInput = (EditText) v.findViewById(R.id.mobile_inapp_email);

        builder.setView(v);

        DialogInterface.OnClickListener submitHandler = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface inputDialog, int which)
            {
                mDialog.hideKeyBoard(activity);

                String email = emailInput.getText().toString();

                // The email is saved in memory and in preferences before verification, and the
                // failure callback clears both, so a rejected address does not stay stored.
                if (AppConsts.isEmailValid(email))
                {
                    AppConsts.setAppstoreEmail(email);
                    PrefStore.setAppStoreEmail(email, activity);
                    activity.showProgress(null, null);

                    // Closes the prompt now; progress stays visible until verification reports
                    // back.
                    dialog.cancel();

                    InAppUI.verifyEmail(activity, new EmailValidationListener()
                    {
                        @Override
                        public void onEmailValidationPassed()
                        {
                            startFlow();
                            activity.dismissProgress();
                        }

                        @Override
                        public void onEmailValidationFailed()
                        {
                            AppConsts.setAppstoreEmail(null);
                            PrefStore.setAppStoreEmail(null, activity);
                            activity.dismissProgress();
                            InAppUI.displayEmailValidationFailed(activity, clip);
                        }
                    });
                }
                else
                {
                    ErrorUtils.displayError(activity, null, activity.getString(R.string.inapp_invalid_email), new DialogInterface.OnClickListener()
                    {
                        // Makes sure one error dialog re-runs checkForEmailAndStart at most once,
                        // even if its click listener fires more than once.
                        boolean dismissed = false;

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (!dismissed)
                            {
                                dismissed = true;
                                checkForEmailAndStart();
                            }
                        }
                    });
                }
            }
        };

        // Skipping starts the flow with no email set.
        DialogInterface.OnClickListener skipHandler = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                activity.showProgress(null, null);
                startFlow();
                mDialog.hideKeyBoard(activity);
            }
        };

        DialogInterface.OnClickListener cancelHandler = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                emailInput.clearFocus();
                mDialog.hideKeyBoard(activity);
                emailInput.clearFocus();
                onInAppAborted();
            }
        };

        builder.setPositiveButton(R.string.confirm, submitHandler);

        // The Skip button is added only when skipping email registration is not disabled.
        if (!AppConsts.isDisableSkipEmailReg())
        {
            builder.setNeutralButton(R.string.vmap_skip, skipHandler);
        }

        builder.setNegativeButton(R.string.cancel, cancelHandler);


        builder.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                emailInput.clearFocus();
                mDialog.hideKeyBoard(activity);
                emailInput.clearFocus();
                onInAppAborted();
            }
        });

        dialog = mDialog.createDialog(builder);
        // Requires the dialog to be created first, since its window is needed; width is capped to
        // the maximum dialog width and height wraps the content.
        dialog.getWindow().setLayout(UIUtils.getMaxDialogWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onSkuSelectionRequired(List<InAppHandler.InAppHandlerListener.PurchasableSku> skus)
    {
        // Nothing is shown when no activity is attached; otherwise progress is hidden before the
        // SKU list appears.
        if (activity != null)
        {
            Log.d(TAG, "onSkuSelectionRequired() Size of list = " + skus.size());
            activity.dismissProgress();

            MobileSkuListDialog dialog = new MobileSkuListDialog(activity);
            dialog.showSkuSelection(skus);
        }
    }

    @Override
    protected void onInAppAborted()
    {
        // A Handler built with no arguments uses the current thread's looper, so finish runs after
        // the current click or dismiss callback returns. Only player and cast activities are
        // finished; any other activity stays open.
        Handler handler = new Handler();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(activity instanceof MobilePlayerActivity || activity instanceof MobileCastActivity)
                {
                    activity.finish();
                }
            }
        });
    }

}

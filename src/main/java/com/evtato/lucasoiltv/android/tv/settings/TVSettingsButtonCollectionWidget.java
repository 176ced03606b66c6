/*
 * Shows the account area of the settings screen: a greeting, an account button whose label follows
 * the login state, and a purchase button shown only when billing is enabled and SKUs exist.
 * Clicking the account button either sends a signed-out user to the activity's account screen, or
 * asks for confirmation and then logs out through doLogOut. doLogOut may run the Adobe Pass logout
 * flow first, then runs the Channel logout, and restarts the app on success. The progress display,
 * the confirmation dialog and the account screen need the context to be an AbstractTVActivity;
 * without one, logout runs directly.
 */
package com.evtato.lucasoiltv.android.tv.settings;

import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.adobepass.AccessEnablerManager;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassSDK;
import com.cisco.infinitevideo.commonlib.adobepass.Provider;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractTVActivity;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;

import java.util.ArrayList;

public class TVSettingsButtonCollectionWidget extends FrameLayout implements View.OnClickListener{

    /**
     * One listener shared by both buttons: it enlarges the focused button by 5% and restores
     * normal size when focus leaves.
     */
    private static final OnFocusChangeListener MY_BUTTON_FOCUS_HANDLER = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if( hasFocus ){
                v.animate().scaleX(1.05f).scaleY(1.05f);
            }else{
                v.animate().scaleX(1f).scaleY(1f);
            }
        }
    };

    protected Button accountButton;
    protected TextView userGreetingTextView;
    private Button purchaseButton;

    public TVSettingsButtonCollectionWidget(@NonNull Context context) {
        super(context);
        init(context);
    }

    @Override
    public View focusSearch(View focused, int direction) {

       // RIGHT always goes to the account button, including from the purchase button.
       if(direction == FOCUS_RIGHT){
            return accountButton;
        }
        return super.focusSearch(focused, direction);
    }

    protected void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.tv_setting_button_account_widget, this, true);

        // Focusable so that TVSettingWidget.focusSearch lets RIGHT move into this widget; the
        // focus listener set below then passes focus to the account button.
        setFocusable(true);
        accountButton = (Button)findViewById(R.id.tv_settings_account_button);
        purchaseButton = (Button)findViewById(R.id.tv_settings_purchase_button);
        userGreetingTextView = (TextView)findViewById(R.id.greeting_textview);

        accountButton.setOnFocusChangeListener(MY_BUTTON_FOCUS_HANDLER);
        purchaseButton.setOnFocusChangeListener(MY_BUTTON_FOCUS_HANDLER);

        //before we show the purchase button update the label
        boolean showPurchase = Channel.getInstance().getOptionInt("add_app_billing", 0) == 1;
        // The purchase button is only ever made visible here; when the option is not 1 or no SKUs
        // are returned, it keeps the visibility set in the layout.
        if(showPurchase && !Channel.getInstance().getApplicationSkus(true, false, true).isEmpty()) {
            purchaseButton.setVisibility(View.VISIBLE);
            purchaseButton.setText(context.getText(R.string.purchase_label));
        }

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    accountButton.requestFocus();
                }
            }
        });
        accountButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);

        // update based on the current logged in state
        if( Channel.getInstance().hasLoggedIn() ) {
            // Adobe Pass sign-ins get no greeting; other signed-in users see their app store
            // email.
            if( !AdobePassClientless.isAdobePassAuth() ) {
                userGreetingTextView.setVisibility(VISIBLE);
                userGreetingTextView.setText("Welcome " + AppConsts.getAppstoreEmail());
            }

            String txt = Channel.getInstance().getOptionString( "offer_page_button_signout_title" );

            // The sign-out label falls back to the built-in string when the option is missing,
            // empty or the literal text "null".
            if (txt == null || txt.isEmpty() || txt.equals("null")) {
                accountButton.setText(getResources().getString(R.string.signed_out_prompt));
            } else {
                accountButton.setText(txt);
            }

        } else if( AdobePassClientless.isAdobePassAuth() ){
            // A signed-out Adobe Pass setup takes its sign-in label from the option, with the same
            // fallback rules; any other signed-out state uses the built-in sign-in label.
            String txt = Channel.getInstance().getOptionString( "offer_page_button_signin_title" );

            if( txt == null || txt.isEmpty() || txt.equals( "null" )) {
                accountButton.setText( context.getText( R.string.signin_email_button ));
            }else{
                accountButton.setText( txt );
            }

        }else {
            accountButton.setText(context.getText(R.string.signin_email_button));
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the account button goes to the logout confirmation when the user is signed
        // in, or when the context is not an AbstractTVActivity.
        if( v.getId() == accountButton.getId() ) {
            if( !Channel.getInstance().hasLoggedIn() &&
                    getContext() instanceof AbstractTVActivity ){
                ( (AbstractTVActivity) getContext() ).focusOnUserAccount(null);
            }else {
                showConfirmLogoutDialog();
            }
        }
        else if (v.getId() == purchaseButton.getId()){
            ((AbstractTVActivity)getContext()).requestPurchase(false);
        }
    }


    /**
     * Both logout paths share doneListener, which runs after the Channel logout finishes.
     */
    private void doLogOut(){
        final Channel.OnRemoteResultListener doneListener = new Channel.OnRemoteResultListener() {
            @Override
            public void onResult( OmsObj data, Exception e) {
                // Progress is dismissed whatever the result, but the app restarts only when the
                // response reports API success.
                if( getContext() instanceof AbstractTVActivity ){
                    ( (AbstractTVActivity ) getContext() ).dismissProgress();

                    // restart the app once the user is logged out
                    if( OmsObj.isApiSuccess(data) ){
                        App.restartApp();

                    }
                }
            }
        };

        // Log the user out
        // show a progress widget if the context is the AbstractTVActivity
        if( getContext() instanceof AbstractTVActivity ){
            ( (AbstractTVActivity ) getContext() ).showProgress(null, null);
        }

        // TVE authentication
        if( AdobePassSDK.isAvailable() && !AppConsts.isAdobePassClientless() ){
            // The Adobe Pass logout runs first, and its access event starts the Channel logout
            // whatever the result, so both logouts are attempted.
            App.getsAdobePassSdk().logoutFlow( getContext(), new AccessEnablerManager.OnAccessEventListener() {
                @Override
                public void displayProviderList(ArrayList<Provider> providers,
                                                AdapterView.OnItemClickListener itemSelectHandler,
                                                DialogInterface.OnCancelListener cancelListener) { }

                @Override
                public void onAccessEvent(boolean result, int opCode, Exception e, String... msgs) {
                    if( getContext() != null ) {
                        Channel.getInstance().logOut(getContext(), doneListener);
                    }
                }
            });
        } else {
            // de-authorize user
            Channel.getInstance().logOut( getContext(), doneListener );
        }
    }

    /**
     * With an AbstractTVActivity the logout waits for the confirmation dialog's click; otherwise
     * it runs at once.
     */
    private void showConfirmLogoutDialog(){
        if( getContext() instanceof AbstractTVActivity ){
            ( (AbstractTVActivity ) getContext() ).showConfirmationDialog(R.string.logout_confirmation, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLogOut();
                }
            });

        }else{
            doLogOut();
        }
    }
}

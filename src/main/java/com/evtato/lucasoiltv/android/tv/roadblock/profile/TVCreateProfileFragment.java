/*
 * Runs the TV profile-creation step of a purchase roadblock. It shows a remotely loaded image and
 * a start button, plus a skip button when that is allowed, then hosts a chain of entry child
 * fragments in the data-entry holder. Each entry screen reports back through dataEntered. A valid
 * email goes to a remote verification call, and its result picks either the existing-account
 * password screen, which leads to logIn, or the new-password screen, which leads to signUp. The
 * SKU and clip held in the arguments decide whether a skip or a successful sign-up goes on to
 * requestPurchase or to the in-app helper.
 */
package com.evtato.lucasoiltv.android.tv.roadblock.profile;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.PrefStore;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.tv.TVRoadBlockActivity;
import com.evtato.lucasoiltv.android.tv.authorization.AbstractTVAuthorizationFragment;
import com.evtato.lucasoiltv.android.tv.inapp.TVInAppHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TVCreateProfileFragment extends AbstractTVAuthorizationFragment implements View.OnClickListener, TVProfileCreationEntryFragment.ProfileCreationDataEntryMonitor {
    private Button skipButton;
    private Button startButton;
    /**
     * Set only after the email passes validation, and read later by both logIn and signUp, so
     * either password step relies on the email step having run first.
     */
    private String emailAddress;
    /**
     * Held only so doSignUp can read it right after handlePasswordEntry stores it.
     */
    private String password;
    /**
     * Re-runs UIUtils.formatAccountButton on every focus change of either button, so the
     * formatting can follow the current focus state.
     */
    private final View.OnFocusChangeListener BUTTON_FOCUS_HANDLER = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(
                View v,
                boolean hasFocus
        ) {
            UIUtils.formatAccountButton((Button) v, getContext());
        }
    };
    /**
     * Argument keys are prefixed with the class name so they cannot clash with other keys in the
     * same bundle.
     */
    private static String STATE_SKU = TVCreateProfileFragment.class.getName() + "_STATE_SKU";
    private static String STATE_TO_PURCASE = TVCreateProfileFragment.class.getName() + "_STATE_TO_PURCASE";

    /**
     * Either value may be null, and both are kept in the arguments bundle so the image callback,
     * onClick and doSignUp can read them back. When both are null, the skip button never appears,
     * and a successful sign-up falls through to handleLoginResult instead of a purchase.
     */
    public static TVCreateProfileFragment create(
            @Nullable SkuGeneric skuGeneric,
            @Nullable MovieClip toPurchase
    ) {
        TVCreateProfileFragment fragment = new TVCreateProfileFragment();
        fragment.setLaunchContent(toPurchase);
        fragment.setArguments(new Bundle());
        fragment.getArguments().putParcelable(STATE_SKU, skuGeneric);
        fragment.getArguments().putParcelable(STATE_TO_PURCASE, toPurchase);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.tv_create_profile_fragment, null);
        startButton = (Button) v.findViewById(R.id.tv_create_profile_start_button);
        skipButton = (Button) v.findViewById(R.id.tv_create_profile_skip_button);
        // Both buttons stay hidden until the image load finishes, one way or the other.
        startButton.setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.INVISIBLE);
        startButton.setOnFocusChangeListener(BUTTON_FOCUS_HANDLER);
        skipButton.setOnFocusChangeListener(BUTTON_FOCUS_HANDLER);
        UIUtils.formatAccountButton(startButton, getActivity());
        UIUtils.formatAccountButton(skipButton, getActivity());
        ImageView image = (ImageView) v.findViewById(R.id.tv_create_profile_image);
        // Progress is switched off again in both Picasso callbacks, so it clears whether the image
        // loads or fails.
        showProgress(true);
        Picasso.with(getActivity())
                .load(AppConsts.getProfileCreationImageUrl())
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                        showProgress(false);
                        startButton.setVisibility(View.VISIBLE);
                        SkuGeneric sku = getArguments().getParcelable(STATE_SKU);
                        MovieClip toPurchase = getArguments().getParcelable(STATE_TO_PURCASE);
                        // Example: with sku null and toPurchase set, hasPurchase is true, so skip
                        // appears unless the configuration makes the profile mandatory.
                        final boolean hasPurchase = (sku != null || toPurchase != null);
                        if (!AppConsts.isCreateProfileMandatory() && hasPurchase) {
                            skipButton.setVisibility(View.VISIBLE);
                        }
                    }

                    // On a failed image load only the start button is revealed, so skip stays
                    // hidden even when there is something to buy.
                    @Override
                    public void onError() {
                        showProgress(false);
                        startButton.setVisibility(View.VISIBLE);
                    }
                });
        startButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        startButton.requestFocus();
    }

    @Override
    public void onClick(View v) {
        SkuGeneric sku = getArguments().getParcelable(STATE_SKU);
        MovieClip toPurchase = getArguments().getParcelable(STATE_TO_PURCASE);
        // Skip with no SKU hands control back to the activity's in-app helper. With a SKU, it asks
        // the activity to purchase that SKU along with the clip, which may be null.
        if (v.getId() == skipButton.getId()) {
            if (sku == null) {
                TVInAppHelper helper = ((TVInAppHelper) ((TVRoadBlockActivity) getActivity()).getInappHelper());
                helper.continueAfterPurchase();
            } else {
                ((TVRoadBlockActivity) getActivity()).requestPurchase(sku, toPurchase, false);
            }

        } else if (v.getId() == startButton.getId()) {
            startCreationFlow();
        }
    }

    /**
     * Routes each entry screen's result by its type. Other types are ignored.
     */
    @Override
    public void dataEntered(
            String data,
            TVProfileCreationEntryFragment.TYPE type
    ) {
        if (type == TVProfileCreationEntryFragment.TYPE.EMAIL) {
            handleEmailAddressEntered(data);
        } else if (type == TVProfileCreationEntryFragment.TYPE.PASSWORD) {
            handlePasswordEntry(data);
        } else if (type == TVProfileCreationEntryFragment.TYPE.PASSWORD_EXISTING_ACCOUNT) {
            handleExistingUserPasswordEntry(data);
        }
    }

    private void handleEmailAddressEntered(String emailAddress) {
        // An invalid email never reaches the server. The error is shown on the entry screen that
        // is currently in the holder.
        if (AppConsts.isEmailValid(emailAddress)) {
            this.emailAddress = emailAddress;
            AppConsts.setAppstoreEmail(emailAddress);
            PrefStore.setAppStoreEmail(emailAddress, getActivity());
            showProgress(true);
            Channel.getInstance().postInAppEmailVerification(getActivity(), new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(
                        OmsObj obj,
                        Exception fatal
                ) {
                    // The callback can arrive after the fragment has been detached, and the child
                    // manager and progress view are only touched while it is still added.
                    if (TVCreateProfileFragment.this.isAdded()) {
                        showProgress(false);
                        // Removes the email screen from the back stack, so the password screen
                        // replaces it instead of stacking on top of it.
                        getChildFragmentManager().popBackStack();
                        // A successful verification response is taken to mean the account already
                        // exists, so it leads to the existing-account password screen. Any other
                        // outcome, including a null result, leads to the new-password screen.
                        if (OmsObj.isApiSuccess(obj)) {
                            final Fragment fragment = TVProfileCreationEntryFragment.create(TVProfileCreationEntryFragment.TYPE.PASSWORD_EXISTING_ACCOUNT, null);
                            getChildFragmentManager().beginTransaction()
                                    .replace(R.id.tv_create_profile_data_entry_holder, fragment)
                                    .addToBackStack(null)
                                    .commit();
                        } else {
                            final Fragment fragment = TVProfileCreationEntryFragment.create(TVProfileCreationEntryFragment.TYPE.PASSWORD, null);
                            getChildFragmentManager().beginTransaction()
                                    .replace(R.id.tv_create_profile_data_entry_holder, fragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                }
            });
        } else {
            ((TVProfileCreationEntryFragment) getChildFragmentManager().findFragmentById(R.id.tv_create_profile_data_entry_holder)).displayError(getString(R.string.inapp_invalid_email));
        }
    }

    private void startCreationFlow() {
        // Adding to the back stack lets the back key leave the entry screen and return to the
        // start page.
        final Fragment fragment = TVProfileCreationEntryFragment.create(TVProfileCreationEntryFragment.TYPE.EMAIL, null);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.tv_create_profile_data_entry_holder, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void handlePasswordEntry(String password) {
        this.password = password;
        doSignUp();
    }

    private void handleExistingUserPasswordEntry(String password) {
        showProgress(true);
        // Uses the email stored by the email step. Both the result and any exception go to
        // handleLoginResult, which checks isAdded itself.
        Channel.getInstance().logIn(this.emailAddress, password, new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(
                    OmsObj obj,
                    Exception fatal
            ) {
                handleLoginResult(obj, fatal);
            }
        });
    }

    private void doSignUp() {
        showProgress(true);
        Channel.getInstance().signUp(this.emailAddress, this.password, new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj obj, Exception fatal) {
                if (TVCreateProfileFragment.this.isAdded()) {
                    // Read here rather than captured earlier, because this callback may arrive
                    // long after the sign-up call was made.
                    SkuGeneric sku = getArguments().getParcelable(STATE_SKU);
                    MovieClip toPurchase = getArguments().getParcelable(STATE_TO_PURCASE);
                    if (OmsObj.isApiSuccess(obj)) {
                        // After a successful sign-up with something to buy, progress is hidden,
                        // the activity's back stack is popped, and the purchase is requested.
                        // Without a purchase, or on failure, the result goes through the login
                        // handling.
                        if (sku != null || toPurchase != null) {
                            showProgress(false);
                            getActivity().getSupportFragmentManager().popBackStack();
                            ((TVRoadBlockActivity) getActivity()).requestPurchase(sku, toPurchase, false);
                        } else {
                            handleLoginResult(obj, fatal);
                        }
                    } else {
                        handleLoginResult(obj, fatal);
                    }
                }
            }
        });
    }

    @Override
    public boolean handleLoginResult(OmsObj obj, Exception fatal) {
        // The parent's handler runs first and returns true when it dealt with the result. A local
        // error is shown only when the parent did not handle it and this fragment is still added.
        // When the fragment is not added, the parent is never called and true is returned.
        if (isAdded() && !super.handleLoginResult(obj, fatal)) {
            String message = "Login failed. Try again";
            if (obj != null) {
                String msg = obj.getString("data");

                // The server's data string replaces the default text only when it is non-empty and
                // is not the literal text null.
                if (msg != null && !"".equals(msg) && !"null".equals(msg)) {
                    message = msg;
                }
            }

            // A non-empty configured message overrides both of the others. For example, server
            // data "Wrong password" plus a configured option shows the configured text.
            String configuredErrorMessage = Channel.getInstance().getOptionString("inapp_existing_profile_password_screen_error_message");
            if (configuredErrorMessage != null && !"".equals(configuredErrorMessage)) {
                message = configuredErrorMessage;
            }
            TVProfileCreationEntryFragment fragment = ((TVProfileCreationEntryFragment) getChildFragmentManager().findFragmentById(R.id.tv_create_profile_data_entry_holder));
            // The holder may hold no entry screen, and in that case the message is dropped.
            if (fragment != null) {
                fragment.displayError(message);
            }
            return false;
        }
        return true;
    }
}

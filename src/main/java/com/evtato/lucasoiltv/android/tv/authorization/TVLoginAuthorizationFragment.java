/*
 * Builds the TV sign-in form: an email field, a password field and a continue button, each of
 * which grows slightly while it has focus. Pressing Done on the password keyboard hides the
 * keyboard and moves focus to the button. Clicking the button checks that both fields are filled,
 * shows progress and calls Channel.logIn. The reply goes through handleLoginResult, which relies
 * on the parent class and shows an error text when the parent returns false. After that, a
 * successful login reloads the continue-watching cache, and a failed one clears the password and
 * refocuses the email field.
 */
package com.evtato.lucasoiltv.android.tv.authorization;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.tv.content.TvContinueWatchingCache;

import java.io.IOException;

public class TVLoginAuthorizationFragment extends AbstractTVAuthorizationFragment {

    private EditText userNameEditText;
    private EditText passwordEditText;

    private Button continueBtn;

    /**
     * Hidden when the password field gains focus, when Done is pressed and when the button is
     * clicked; only handleLoginResult makes it visible again, with the failure text.
     */
    private TextView errorLoginTextView;

    public TVLoginAuthorizationFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tv_login_widget, container, false);
        userNameEditText = (EditText) view.findViewById(R.id.username_edittext);
        passwordEditText = (EditText) view.findViewById(R.id.password_edittext);
        continueBtn = (Button) view.findViewById(R.id.signin_continue_button);
        errorLoginTextView = (TextView) view.findViewById(R.id.error_login_textview);

        // Combining the text class with the email variation asks the keyboard for an email layout;
        // the password variation on the next field masks the typed characters.
        userNameEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT );
        passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Scaling to 1.05 on focus and back to 1.0 on blur shows D-pad users which
                    // control is active; the password field and the button use the same pattern.
                    v.animate().scaleX(1.05f).scaleY(1.05f);
                }
                else
                {
                    v.animate().scaleX(1.0f).scaleY(1.0f);
                }
            }
        });


        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Returning to the password field, usually to retype it, clears the previous
                    // failure text.
                    errorLoginTextView.setVisibility(View.GONE);
                    v.animate().scaleX(1.05f).scaleY(1.05f);
                }
                else
                {
                    v.animate().scaleX(1.0f).scaleY(1.0f);
                }

            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

                    // Moving focus to the button means the next OK press on the remote submits the
                    // form.
                    continueBtn.requestFocus();
                    errorLoginTextView.setVisibility(View.GONE);
                    handled = true;
                }
                // Only IME_ACTION_DONE is consumed; for any other action false is returned, so the
                // default editor handling still runs.
                return handled;

            }
        });

        continueBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.animate().scaleX(1.05f).scaleY(1.05f);
                }
                else
                {
                    v.animate().scaleX(1.0f).scaleY(1.0f);
                }
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLoginTextView.setVisibility(View.GONE);
                doLogIn();
            }
        });

        // make sure the user name field starts focused
        if (!userNameEditText.hasFocus())
        {
            userNameEditText.requestFocus();
        }

        // Reported to Channel each time the view is created, not only once per fragment instance.
        Channel.getInstance().postScreenTrackSignIn();

        return view;
    }

    private void doLogIn()
    {
        final String email = userNameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();

        // Only empty strings are rejected, so whitespace-only input still goes to the server; the
        // alert has no title and stops before any progress is shown.
        if (email.isEmpty() || password.isEmpty())
        {
            AppConsts.simpleAlertOK(getActivity(), null, getActivity().getResources().getString(R.string.check_signup_input));
            return;
        }

        showProgress(true);
        Channel.getInstance().logIn(email, password, new Channel.OnRemoteResultListener()
        {
            @Override
            public void onResult(OmsObj result, Exception fatal)
            {
                // Runs first so the error text is already set before the fields are reset below.
                handleLoginResult(result, fatal);

                // Success is decided again by OmsObj.isApiSuccess here, independently of the value
                // handleLoginResult returned.
                if (OmsObj.isApiSuccess(result)) {
                    TvContinueWatchingCache.getInstance().load(); // fetch the continue watching list
                } else {
                    passwordEditText.setText("");
                    userNameEditText.requestFocus();
                }
            }
        });
    }


    @Override
    public boolean handleLoginResult(OmsObj result, Exception fatal)
    {
        // The parent's result drives the error display: when it returns false, this method shows
        // an error message.
        boolean loggingIn = super.handleLoginResult(result, fatal);

        if (!loggingIn)
        {
            String error = null;
            if (result != null) {
                error = result.getString("data"); // error message returned by the server
            }
            // Fallback order: the server's "data" string comes first. If that is null, empty or
            // the literal "null" and an exception exists, an IOException maps to network_error and
            // any other exception to its own message. For example, a null result with an
            // IOException shows the network_error text.
            if ((error == null || error.isEmpty() || "null".equals(error)) && fatal != null) { // Java Exception
                if (fatal instanceof IOException) {
                    error = getString(R.string.network_error);
                } else {
                    error = fatal.getMessage();
                }
            }
            // Also covers an exception whose getMessage() returned null, and a null result with no
            // exception; both end with general_error.
            if (error == null)
            {
                error = getString(R.string.general_error);
            }

            errorLoginTextView.setVisibility(View.VISIBLE);
            errorLoginTextView.setText(error);
        }

        // The parent's value is passed through unchanged.
        return loggingIn;
    }
}

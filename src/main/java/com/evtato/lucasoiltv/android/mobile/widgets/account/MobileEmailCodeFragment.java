/*
 * Runs a two-step password reset form. Sending a code first checks the trimmed address locally,
 * then asks the channel to e-mail a code; on success it reveals the hidden reset section and moves
 * focus to the code field. Resetting checks that the code and password are filled in, then sends
 * the address, code and new password; on success it pops this screen off the back stack. Both
 * server callbacks drop the result once the fragment is detached and pass failures to showError().
 */
package com.evtato.lucasoiltv.android.mobile.widgets.account;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractMobileFragment;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;

import java.io.IOException;

/**
 * Forgotten password: the server e-mails a code to the account's address, and the code
 * sets a new password. Back to the sign-in screen when the password has changed.
 */
public class MobileEmailCodeFragment extends AbstractMobileFragment implements View.OnClickListener
{
    private EditText email;
    private Button sendCodeButton;
    /**
     * Holds the code field, password field and reset button, and is shown only after a code has
     * been sent.
     */
    private View resetWrapper;
    private EditText code;
    private EditText password;
    private Button resetButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_email_code_fragment, container, false);
        UIUtils.updateBackground(view, getActivity());

        email = (EditText) view.findViewById(R.id.mobile_email_code_email);
        sendCodeButton = (Button) view.findViewById(R.id.mobile_email_code_send_btn);
        sendCodeButton.setOnClickListener(this);

        resetWrapper = view.findViewById(R.id.mobile_email_code_reset_wrapper);
        code = (EditText) view.findViewById(R.id.mobile_email_code_code);
        password = (EditText) view.findViewById(R.id.mobile_email_code_password);
        resetButton = (Button) view.findViewById(R.id.mobile_email_code_reset_btn);
        resetButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The two buttons share this fragment as their listener, so they are told apart by id.
        if (v.getId() == sendCodeButton.getId())
        {
            sendCode();
        }
        else if (v.getId() == resetButton.getId())
        {
            resetPassword();
        }
    }

    private void sendCode() {
        final String address = email.getText().toString().trim();
        // An invalid address never reaches the server.
        if (!AppConsts.isEmailValid(address)) {
            AppConsts.simpleAlertOK(getActivity(), null, getString(R.string.inapp_invalid_email));
            return;
        }
        showProgress(true);
        Channel.getInstance().getEmailCode(address, new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj result, Exception e) {
                // The reply may arrive after the user has left. getString() and getActivity() need
                // an attached fragment, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                showProgress(false);
                if (OmsObj.isApiSuccess(result)) {
                    resetWrapper.setVisibility(View.VISIBLE);
                    code.requestFocus();
                    // The alert names the address the code was sent to.
                    AppConsts.simpleAlertOK(getActivity(), null, getString(R.string.mobile_email_code_sent, address));
                } else {
                    showError(result, e);
                }
            }
        });
    }

    private void resetPassword() {
        // These are emptiness checks only; the code's format is left to the server.
        if (code.getText().length() == 0) {
            AppConsts.simpleAlertOK(getActivity(), null, getString(R.string.check_otp_input));
            return;
        }
        if (password.getText().length() == 0) {
            AppConsts.simpleAlertOK(getActivity(), null, getString(R.string.password_empty));
            return;
        }
        showProgress(true);
        // The address is read from its field again here and trimmed. The code is trimmed too, but
        // the password is sent exactly as typed, so any spaces in it count.
        Channel.getInstance().resetPassword(email.getText().toString().trim(), code.getText().toString().trim(),
                password.getText().toString(), new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj result, Exception e) {
                if (!isAdded()) {
                    return;
                }
                showProgress(false);
                if (OmsObj.isApiSuccess(result)) {
                    AppConsts.simpleAlertOK(getActivity(), null, getString(R.string.mobile_email_code_password_changed));
                    getFragmentManager().popBackStack();
                } else {
                    showError(result, e);
                }
            }
        });
    }

    private void showError(OmsObj result, Exception e) {
        String msg = null;
        // Messages are chosen in this order: the server's "data" text, then a network message for
        // an IOException or the exception's own text, then a generic message.
        if (result != null) {
            msg = result.getString("data");
        }
        if ((msg == null || msg.isEmpty()) && (e != null)) {
            // An exception message that is null falls through to the generic message below.
            msg = (e instanceof IOException) ? getString(R.string.network_error) : e.getMessage();
        }
        if (msg == null) {
            msg = getString(R.string.general_error);
        }
        ErrorUtils.displayError(getActivity(), null, msg, null);
    }
}

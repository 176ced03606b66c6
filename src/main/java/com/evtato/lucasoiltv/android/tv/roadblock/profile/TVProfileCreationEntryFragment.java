/*
 * Shows one step of the TV profile form: email entry, new password with confirmation, or password
 * for an existing account. The step is chosen by the TYPE ordinal stored in the arguments.
 * onCreateView finds the views and wires listeners. onResume applies that step's title, message,
 * hints, input types and D-pad focus chain, using remote option strings and falling back to
 * built-in strings. The done button passes the primary field's text to the parent fragment through
 * ProfileCreationDataEntryMonitor, with local checks first on the new-password step. The parent
 * can call displayError, and any later key press fades the message out.
 */
package com.evtato.lucasoiltv.android.tv.roadblock.profile;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.Html;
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
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;

public class TVProfileCreationEntryFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, View.OnKeyListener {
    /**
     * Holds TYPE's ordinal, so reordering the enum constants would change which screen a stored
     * value opens.
     */
    private static final String STATE_TYPE = TVProfileCreationEntryFragment.class.getSimpleName() + "_TYPE";
    private TYPE type;
    private EditText dataEntryPrimaryTextView;
    /**
     * Used only on the new-password step, as the confirmation field. The other steps hide it.
     */
    private EditText dataEntrySecondayTextView;
    protected TextView pageTitle;
    protected TextView pageMessage;
    protected TextView errorMessage;
    private Button doneButton;
    /**
     * When the done button gains focus, the soft keyboard is hidden so it does not cover the
     * button. The button is then restyled for its new focus state.
     */
    private final View.OnFocusChangeListener BUTTON_FOCUS_HANDLER = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(
                View v,
                boolean hasFocus
        ) {
            if (hasFocus) {
                InputMethodManager inputManager =
                        (InputMethodManager)
                                getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                );
            }
            UIUtils.formatAccountButton((Button) v, getContext());
        }
    };


    /**
     * Stores only the type's ordinal, which onCreateView turns back into a TYPE.
     */
    public static TVProfileCreationEntryFragment create(
            TYPE type,
            String args
    ) {
        TVProfileCreationEntryFragment fragment = new TVProfileCreationEntryFragment();
        fragment.setArguments(new Bundle());
        fragment.getArguments().putInt(STATE_TYPE, type.ordinal());
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.tv_create_profile_entry, container, false);
        // Example: a stored 2 decodes to PASSWORD_EXISTING_ACCOUNT.
        type = TYPE.values()[getArguments().getInt(STATE_TYPE)];
        dataEntryPrimaryTextView = (EditText) v.findViewById(R.id.tv_create_profile_data_entry_primary_text);
        dataEntrySecondayTextView = (EditText) v.findViewById(R.id.tv_create_profile_data_entry_secondary_text);
        pageTitle = (TextView) v.findViewById(R.id.tv_create_profile_data_entry_title);
        pageMessage = (TextView) v.findViewById(R.id.tv_create_profile_data_entry_message);
        errorMessage = (TextView) v.findViewById(R.id.tv_create_profile_data_entry_error_message);
        doneButton = (Button) v.findViewById(R.id.tv_create_profile_data_entry_continue_button);
        doneButton.setOnFocusChangeListener(BUTTON_FOCUS_HANDLER);
        doneButton.setOnClickListener(this);
        dataEntryPrimaryTextView.setOnEditorActionListener(this);
        // Baseline focus links for the D-pad. Each setup method in onResume then adjusts them for
        // its own step.
        dataEntrySecondayTextView.setNextFocusDownId(doneButton.getId());
        dataEntryPrimaryTextView.setNextFocusForwardId(doneButton.getId());
        // The root and both fields share one key listener, so a key press in any of them clears a
        // shown error.
        v.setOnKeyListener(this);
        dataEntryPrimaryTextView.setOnKeyListener(this);
        dataEntrySecondayTextView.setOnKeyListener(this);
        return v;
    }

    @Override
    public boolean onKey(
            View v,
            int keyCode,
            KeyEvent event
    ) {
        // Returns false so the key is still handled normally, for example typed into the field.
        // The fade only hides the error.
        errorMessage.animate().alpha(0);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The setup runs on every resume, not just once. Each setup method also hides the error by
        // resetting its alpha to zero.
        switch (type) {
            case EMAIL:
                setupEmailEntry();
                break;
            case PASSWORD:
                setupPasswordEntry();
                break;
            case PASSWORD_EXISTING_ACCOUNT:
                setupPasswordExistingAccount();
                break;
        }
        UIUtils.formatAccountButton(doneButton, getActivity());
        // Focus goes to the primary field after setup, so on a TV remote the user starts at the
        // text entry.
        dataEntryPrimaryTextView.requestFocus();
    }

    /**
     * Called by the parent after a failed check or request. Focus returns to the primary field so
     * the user can retype right away.
     */
    public void displayError(String error) {
        errorMessage.setText(error);
        errorMessage.animate().alpha(1);
        dataEntryPrimaryTextView.requestFocus();
    }

    private void setupEmailEntry() {
        String title = Channel.getInstance().getOptionString("inapp_profile_creation_email_screen_title");
        String message = Channel.getInstance().getOptionString("inapp_profile_creation_email_screen_message");
        // Empty or missing options fall back to built-in strings. For example, no configured title
        // gives the create_profile text.
        if (title == null || title.isEmpty()) {
            title = getString(R.string.create_profile);
        }
        if (message == null || message.isEmpty()) {
            message = getString(R.string.enter_email);
        }
        pageTitle.setText(title);
        pageMessage.setText(message);
        dataEntryPrimaryTextView.setHint(Html.fromHtml("<small>" + getString(R.string.username) + "</small>"));
        // Email input variation, so the keyboard offers an email layout.
        dataEntryPrimaryTextView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        doneButton.setNextFocusUpId(dataEntryPrimaryTextView.getId());
        dataEntryPrimaryTextView.setNextFocusDownId(doneButton.getId());
        dataEntrySecondayTextView.setNextFocusForwardId(doneButton.getId());
        // Hidden with GONE, so the layout collapses around the unused field on this step.
        dataEntrySecondayTextView.setVisibility(View.GONE);
        errorMessage.setAlpha(0);
    }

    private void setupPasswordEntry() {
        String title = Channel.getInstance().getOptionString("inapp_profile_creation_password_screen_title");
        String message = Channel.getInstance().getOptionString("inapp_profile_creation_password_screen_message");
        if (title == null || title.isEmpty()) {
            title = getString(R.string.create_profile);
        }
        if (message == null || message.isEmpty()) {
            message = getString(R.string.create_password);
        }
        pageTitle.setText(title);
        pageMessage.setText(message);
        dataEntryPrimaryTextView.setHint(Html.fromHtml("<small>" + getString(R.string.password) + "</small>"));
        dataEntrySecondayTextView.setHint(Html.fromHtml("<small>" + getString(R.string.confirm_password) + "</small>"));
        // Both fields mask their input as passwords.
        dataEntryPrimaryTextView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        dataEntrySecondayTextView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // The chain runs primary, then confirmation, then done. Moving up from done returns to the
        // confirmation field.
        dataEntryPrimaryTextView.setNextFocusForwardId(dataEntrySecondayTextView.getId());
        dataEntryPrimaryTextView.setNextFocusDownId(dataEntrySecondayTextView.getId());
        dataEntrySecondayTextView.setNextFocusForwardId(doneButton.getId());
        dataEntrySecondayTextView.setNextFocusDownId(doneButton.getId());
        doneButton.setNextFocusUpId(dataEntrySecondayTextView.getId());
        dataEntrySecondayTextView.setVisibility(View.VISIBLE);
        errorMessage.setAlpha(0);
    }

    private void setupPasswordExistingAccount() {
        String title = Channel.getInstance().getOptionString("inapp_existing_profile_password_screen_title");
        String message = Channel.getInstance().getOptionString("inapp_existing_profile_password_screen_message");
        if (title == null || title.isEmpty()) {
            // Unlike the other two steps, the fallback title here is the password label, not the
            // create-profile text.
            title = getString(R.string.password);
        }
        if (message == null || message.isEmpty()) {
            message = getString(R.string.enter_password);
        }
        pageTitle.setText(title);
        pageMessage.setText(message);
        dataEntryPrimaryTextView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        dataEntryPrimaryTextView.setHint(Html.fromHtml("<small>" + getString(R.string.password) + "</small>"));
        dataEntryPrimaryTextView.setNextFocusDownId(doneButton.getId());
        dataEntryPrimaryTextView.setNextFocusForwardId(doneButton.getId());
        doneButton.setNextFocusUpId(dataEntryPrimaryTextView.getId());
        dataEntrySecondayTextView.setVisibility(View.GONE);
        errorMessage.setAlpha(0);
    }

    @Override
    public boolean onEditorAction(
            TextView v,
            int actionId,
            KeyEvent event
    ) {
        boolean handled = false;
        // Handles only the previous action while the primary field has focus. It hides the
        // keyboard and keeps focus on that field. The result is true only when the focus request
        // succeeds, which marks the action as consumed.
        if (actionId == EditorInfo.IME_ACTION_PREVIOUS && dataEntryPrimaryTextView.hasFocus()) {
            InputMethodManager imm =
                    (InputMethodManager)
                            getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dataEntryPrimaryTextView.getWindowToken(), 0);
            handled = dataEntryPrimaryTextView.requestFocus();
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Does nothing unless the parent fragment implements the monitor, so this screen only
        // reports inside a host such as the profile-creation fragment.
        if (getParentFragment() instanceof ProfileCreationDataEntryMonitor) {
            if (type == TYPE.PASSWORD) {
                // The new-password step blocks an empty password and a mismatch. For example,
                // "abc" against "abd" shows the mismatch error and sends nothing.
                if (dataEntryPrimaryTextView.getText().toString().isEmpty()) {
                    displayError(getString(R.string.password_empty));
                } else if (!dataEntryPrimaryTextView.getText().toString().equals(dataEntrySecondayTextView.getText().toString())) {
                    displayError(getString(R.string.password_does_not_match));
                } else {
                    ((ProfileCreationDataEntryMonitor) getParentFragment()).dataEntered(dataEntryPrimaryTextView.getText().toString(), type);
                }
            } else {
                ((ProfileCreationDataEntryMonitor) getParentFragment()).dataEntered(dataEntryPrimaryTextView.getText().toString(), type);
            }
        }
    }

    /**
     * Constant order is part of the stored argument format, because instances are saved and
     * restored by ordinal.
     */
    public enum TYPE {
        EMAIL, PASSWORD, PASSWORD_EXISTING_ACCOUNT;
    }

    /**
     * Implemented by the hosting parent fragment, which receives the entered text together with
     * the step it came from.
     */
    public interface ProfileCreationDataEntryMonitor {
        void dataEntered(String data, TYPE type);
    }
}

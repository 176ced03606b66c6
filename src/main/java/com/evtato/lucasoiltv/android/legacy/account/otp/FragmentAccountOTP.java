/*
 * Shows the one-time-password screen for the mobile number passed in the fragment arguments, and
 * logs in with it. The password field and both buttons share one key listener that moves focus on
 * remote d-pad keys, and each move keeps setCurrSysView in step. Resend asks doGetOtpLogin for a
 * new code. Verify sends the number and the typed code to Channel.logIn; if that fails, the field
 * is cleared and gets focus back.
 */
package com.evtato.lucasoiltv.android.legacy.account.otp;

import android.content.Context;
import android.os.Bundle;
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
import com.evtato.lucasoiltv.android.AbstractLegacyFragment;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.legacy.account.FragmentBase;

/**
 * Fragment that lets the user log in with a one-time password sent to their mobile number.
 *
 */
public class FragmentAccountOTP extends FragmentBase {
	private TextView benefitsText;
	private EditText otpPassword;
	private Button resendBtn;
	private Button verifyBtn;
	/**
	 * Read from the "mobile_no" argument and used for both resend and verify; it is null if the
	 * arguments lack that key.
	 */
	private String otpLoginMobileNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.tv_user_otp_login, container, false);

		this.otpLoginMobileNumber = getArguments().getString("mobile_no");
		this.otpPassword = (EditText) mRoot.findViewById(R.id.otpPassword);
		this.verifyBtn = (Button) mRoot.findViewById(R.id.verifyBtn);
		this.resendBtn = (Button) mRoot.findViewById(R.id.resendBtn);

		// One listener serves all three views, so it acts on which view currently has focus rather
		// than on v.
		this.otpPassword.setOnKeyListener(verifyKeyListener);
		this.verifyBtn.setOnKeyListener(verifyKeyListener);
		this.resendBtn.setOnKeyListener(verifyKeyListener);

		this.otpPassword.requestFocus();
		setCurrSysView(otpPassword);

		// The benefits message stays hidden unless a non-empty text is configured, and
		// benefitsText is only looked up in that case.
		if (AppConsts.getBenefitsText() != null && !"".equals(AppConsts.getBenefitsText())) {
			benefitsText = (TextView) mRoot.findViewById(R.id.verify_benefit_message);
			benefitsText.setVisibility(View.VISIBLE);
			benefitsText.setText(AppConsts.getBenefitsText());
		}

		resendBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				CustomColorUtils.setTvButtonColor(resendBtn, hasFocus);
			}
		});

		verifyBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				CustomColorUtils.setTvButtonColor(verifyBtn, hasFocus);

			}
		});

		resendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button first means further presses produce no clicks until
				// something enables it again.
				resendBtn.setEnabled(false);
				doGetOtpLogin(otpLoginMobileNumber, resendBtn,true);
			}
		});

		verifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogIn();
			}
		});
		// Paints both buttons in their unfocused colour at start, since the focus listeners only
		// run on later focus changes.
		CustomColorUtils.setTvButtonColor(verifyBtn,false);
		CustomColorUtils.setTvButtonColor(resendBtn,false);
		otpPassword.setOnEditorActionListener(new OtpPinKeyBoardTextListener());
		otpPassword.requestFocus();

		return mRoot;
	}

	/**
	 * Moves focus between the password field, the buttons and the menu drawer on remote control keys.
	 */
	View.OnKeyListener verifyKeyListener = new View.OnKeyListener() {

		// Only key-down events are handled. Every d-pad case returns true even when no branch
		// matched, so the system's own focus search never runs for these keys.
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						getFragmentManager().popBackStackImmediate();
						return true;
					case KeyEvent.KEYCODE_DPAD_UP:
						if (resendBtn.hasFocus() || verifyBtn.hasFocus()) {
							setCurrSysView(otpPassword);
							otpPassword.requestFocus();
						}
						return true;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						if (otpPassword.isFocused()) {
							setCurrSysView(resendBtn);
							resendBtn.requestFocus();
						}
						return true;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						if (verifyBtn.hasFocus()) {
							setCurrSysView(resendBtn);
							resendBtn.requestFocus();
						} else if ((resendBtn.hasFocus() || otpPassword.hasFocus()) && isDrawerOpen()) {
							mTxtSizeAnimator.setSysTextToggleFocus(getSelectedMenuItem(), true);
							resendBtn.clearFocus();
							otpPassword.setCursorVisible(false);
							setCurrSysView(null);
						}
						return true;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						if (resendBtn.hasFocus()) {
							setCurrSysView(verifyBtn);
							verifyBtn.requestFocus();
						} else if (otpPassword.hasFocus()) {
							// Right from the field turns the menu item's toggle off and shows the
							// cursor again, undoing the move to the drawer.
							mTxtSizeAnimator.setSysTextToggleFocus(getSelectedMenuItem(), false);
							otpPassword.setCursorVisible(true);
							setCurrSysView(otpPassword);
							otpPassword.requestFocus();
						}
						return true;
				}
			}
			return false;
		}
	};

	private void doLogIn() {
		String password = otpPassword.getText().toString();
		// An empty code only shows an alert and sends nothing. Otherwise a progress dialog covers
		// the request until the callback dismisses it.
		if (password.isEmpty()) {
			AppConsts.simpleAlertOK(getActivity(), null, getActivity().getResources().getString(R.string.check_otp_input));
		} else {
			showProgress("","");
			Channel.getInstance().logIn(otpLoginMobileNumber,password, new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(com.cisco.infinitevideo.api.OmsObj obj, Exception fatal) {
					dismissProgress();
					onAsyncTaskComplete(obj, fatal, true);
					// On failure, the entered code is cleared and focus returns to the field so a
					// new code can be typed at once.
					if (!OmsObj.isApiSuccess(obj)) {
						otpPassword.setText("");
						setCurrSysView(otpPassword);
						otpPassword.requestFocus();
					}
				}
			});
		}
	}

	private class OtpPinKeyBoardTextListener implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// PREVIOUS hides the soft keyboard if an EditText has focus. NEXT and DONE move focus
			// from the field to Verify rather than submitting. Returning true for every action
			// skips the editor's default handling.
			if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
				View lastFocused = getActivity().getCurrentFocus();
				if (lastFocused != null && lastFocused instanceof EditText) {
					InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.hideSoftInputFromWindow(lastFocused.getWindowToken(), 0);
				}
				getActivity().getCurrentFocus().requestFocus();
			} else if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
				if (otpPassword.isFocused()) {
					setCurrSysView(verifyBtn);
					verifyBtn.requestFocus();
				}
			}
			return true;
		}
	}
}

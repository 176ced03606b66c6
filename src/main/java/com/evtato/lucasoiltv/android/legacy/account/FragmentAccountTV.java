/*
 * Builds a TV-remote login screen with username and password fields and, when
 * AppConsts.isShowOtpLogin() is true, a country-code plus mobile-number box for requesting a
 * one-time-password login. onCreateView looks up the views, sets initial focus, colors and
 * listeners. onStart can stop the soft keyboard from opening on focus, but only if
 * setForceFocus(true) was called first. onDestroyView detaches listeners. D-pad keys move focus
 * through acctFragKeyListener, keyboard actions through KeyBoardTextListener, and
 * contentKeyEventHandler handles back/left by moving focus or opening the drawer. Most focus moves
 * pair setCurrSysView with requestFocus so the base class's current view follows real focus. A
 * nested fragment shows terms-of-service text and, on accept, swaps in a new login fragment.
 */
package com.evtato.lucasoiltv.android.legacy.account;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.utils.SystemUtils;
import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;

import java.lang.reflect.Method;

public class FragmentAccountTV extends FragmentBase {
	
	private static final String TAG = FragmentAccountTV.class.getName();
	
	private EditText userText;
	private EditText passwordText;
	private EditText mobileNumberText;
	private EditText mobileCountryCodeText;
	private Button loginButton;
	private Button loginOtpButton;
	/**
	 * Read only in onStart, so it has to be set before the fragment starts to have any effect.
	 */
	private boolean forceFocus = false;
	/**
	 * Stays null unless a non-empty benefits text is configured.
	 */
	private TextView benefitsText = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mRoot = inflater.inflate(R.layout.user_account_tv_main, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		
		View otpBoxHolder = mRoot.findViewById(R.id.otp_box);
		View otpBoxSeperator = mRoot.findViewById(R.id.otpBoxSeperator);
		
		// Null and empty text both skip the message, leaving the view at its layout visibility.
		if(AppConsts.getBenefitsText() != null&& !"".equals(AppConsts.getBenefitsText())) {
			benefitsText = (TextView) mRoot.findViewById(R.id.benefits_message);
			benefitsText.setVisibility(View.VISIBLE);
			benefitsText.setText(AppConsts.getBenefitsText());
		}
		
		//Make sure we have all our layout controls handy.
		userText = (EditText) mRoot.findViewById(R.id.editUser);
		passwordText = (EditText) mRoot.findViewById(R.id.editPassword);
		loginButton = (Button) mRoot.findViewById(R.id.loginBtn);
		// The OTP controls are looked up inside the otp_box holder rather than the root, so they
		// must live inside that container in the layout.
		loginOtpButton = (Button) otpBoxHolder.findViewById(R.id.loginOtpBtn);
		mobileCountryCodeText = (EditText) otpBoxHolder.findViewById(R.id.otpCountryCode);
		mobileNumberText = (EditText) otpBoxHolder.findViewById(R.id.otpMobileNumber);
		
		/**
		 * Verify if OTP login is enabled: if not hide the OTP controls
		 */
		if (!AppConsts.isShowOtpLogin()) {
			// GONE rather than INVISIBLE so the hidden controls take no space. Their listeners are
			// still attached further down even when hidden.
			otpBoxHolder.setVisibility(View.GONE);
			otpBoxSeperator.setVisibility(View.GONE);
			loginOtpButton.setVisibility(View.GONE);
			mobileCountryCodeText.setVisibility(View.GONE);
			mobileNumberText.setVisibility(View.GONE);
		}
		
		// requestMenuFocus dereferences getCurrSysView(), so it may only run inside this non-null
		// branch. Key listeners are skipped when hosted by UserAccountActivity, leaving default
		// focus handling there.
		if (getCurrSysView() != null) {
			
			if (!(getActivity() instanceof UserAccountActivity)) {
				//Setup our key handlers
				mobileNumberText.setOnKeyListener(acctFragKeyListener);
				userText.setOnKeyListener(acctFragKeyListener);
				mobileCountryCodeText.setOnKeyListener(acctFragKeyListener);
				passwordText.setOnKeyListener(acctFragKeyListener);
				loginButton.setOnKeyListener(acctFragKeyListener);
				loginOtpButton.setOnKeyListener(acctFragKeyListener);
			}
			
			requestMenuFocus();
			if (AppConsts.isShowOtpLogin()) {
				setCurrSysView(mobileNumberText);
				mobileNumberText.requestFocus();
			}
			else {
				setCurrSysView(userText);
				userText.requestFocus();
			}
			
			
		} else {
			
			// Without a current view, the username field takes focus only when no menu item is
			// selected, so a selected menu item keeps focus.
			if (getSelectedMenuItem() == null) {
				setCurrSysView(userText);
				userText.requestFocus();
			}
		}
		
		/**
		 * This watcher monitors the country code field constantly to ensure the prepended + is not deleted
		 */
		mobileCountryCodeText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Setting text here fires this watcher again, but "+" passes the check, so it
				// recurses only once. Example: deleting the plus from "+44" leaves "44", which is
				// replaced by "+" alone, discarding the digits, with the cursor moved to the end.
				if (!s.toString().startsWith("+"))
				{
					mobileCountryCodeText.setText("+");
					Selection.setSelection(mobileCountryCodeText.getText(), mobileCountryCodeText.getText().length());

				}

			}
		});
		
		/**
		 * Setup the login button border
		 */
		loginButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Hides the soft keyboard as focus reaches the button so it no longer covers
					// the screen.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().getBaseContext().INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					CustomColorUtils.setTvButtonColor(loginButton, true);
				} else {
					CustomColorUtils.setTvButtonColor(loginButton, false);
				}
			}
		});
		
		loginOtpButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				CustomColorUtils.setTvButtonColor(loginOtpButton, hasFocus);
			}
		});
		
		//Setup our onclick handlers
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			//Login basic
			@Override
			public void onClick(View v) {
				// Fields are read at click time and passed on unchecked, even when empty. Focus
				// then returns to the username field.
				String username = userText.getText().toString();
				String password = passwordText.getText().toString();
				doLogIn(username, password);
				setCurrSysView(userText);
				userText.requestFocus();
			}
		});
		
		//Handle OTP Login
		loginOtpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The watcher keeps the country code starting with "+", so for example "+44" and
				// "7700900" join into "+447700900".
				String mobileNumber = mobileCountryCodeText.getText().toString() + mobileNumberText.getText().toString();

				//Disable the button so it can't be pressed twice
				loginOtpButton.setEnabled(false);
				// The disabled button is handed to doGetOtpLogin together with false, so any
				// re-enabling is up to that call.
				doGetOtpLogin(mobileNumber,loginOtpButton,false);
				setCurrSysView(loginOtpButton);
				loginOtpButton.requestFocus();
			}
		});

		//Set button colors via this helper util
		CustomColorUtils.setTvButtonColor(loginButton, false);
		CustomColorUtils.setTvButtonColor(loginOtpButton, false);

		// Each field gets its own listener instance. The listener holds no state, so behaviour is
		// identical for all four.
		mobileCountryCodeText.setOnEditorActionListener(new KeyBoardTextListener());
		mobileNumberText.setOnEditorActionListener(new KeyBoardTextListener());
		userText.setOnEditorActionListener(new KeyBoardTextListener());
		passwordText.setOnEditorActionListener(new KeyBoardTextListener());

		return mRoot;
	}
	
	@Override
	public void onDestroyView() {
		//Clear our references to avoid memory leaks
		mobileNumberText.setOnKeyListener(null);
		userText.setOnKeyListener(null);
		mobileCountryCodeText.setOnKeyListener(null);
		passwordText.setOnKeyListener(null);
		loginButton.setOnKeyListener(null);
		loginOtpButton.setOnKeyListener(null);
		mobileCountryCodeText.setOnEditorActionListener(null);
		mobileNumberText.setOnEditorActionListener(null);
		userText.setOnEditorActionListener(null);
		passwordText.setOnEditorActionListener(null);
		loginButton.setOnClickListener(null);
		loginButton.setOnClickListener(null);
		loginOtpButton.setOnClickListener(null);
		
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		// Reflection calls EditText.setShowSoftInputOnFocus(false). getMethod only finds public
		// methods, and any failure is logged, after which the click listeners and focus below are
		// still set up.
		if (forceFocus) {
			try {
				final Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus"
						, boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				
				//Keep the soft keyboard from popping up on focus: username box without OTP, otherwise mobile number
				if (!AppConsts.isShowOtpLogin()) {
					// OR-ing in NO_SUGGESTIONS keeps the field's existing input type bits.
					userText.setInputType(userText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					setShowSoftInputOnFocus.invoke(userText, false);
				} else {
					mobileNumberText.setInputType(mobileNumberText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					setShowSoftInputOnFocus.invoke(mobileNumberText, false);
				}
			} catch (Exception e) {
				Log.e(TAG, "onStart()", e);
			}
			
			// With the keyboard suppressed on focus, a click is the way to open it. It first turns
			// the drawer's selected item highlight off when the drawer is open, then shows the
			// cursor and the keyboard.
			userText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isDrawerOpen()) {
						mTxtSizeAnimator.setSysTextToggleFocus(getSelectedMenuItem(), false);
					}

					userText.setCursorVisible(true);
					InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
					keyboard.showSoftInput(userText,0);
				}
			});
			
			mobileNumberText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isDrawerOpen()) {
						mTxtSizeAnimator.setSysTextToggleFocus(getSelectedMenuItem(), false);
					}

					mobileNumberText.setCursorVisible(true);
					InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
					keyboard.showSoftInput(mobileNumberText,0);
				}
			});
			
			//Focus the first input field
			if (AppConsts.isShowOtpLogin()) {
				mobileNumberText.requestFocus();
			}
			else {
				userText.requestFocus();
			}
			
		}
		super.onStart();
	}
	
	public void setForceFocus(boolean forceFocus) {
		this.forceFocus = forceFocus;
	}
	
	/**
	 * handles key presses on the account fragment. this will allow us to shift focus when arrow right and left are pressed
	 */
	View.OnKeyListener acctFragKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Only key-down is handled. Key-up events reach the final return false and pass on.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch (keyCode){
					// Restores the menu item's highlight and drops focus from this screen before
					// letting the key through.
					case KeyEvent.KEYCODE_BACK:
						//returns false so the key is still processed elsewhere
						mTxtSizeAnimator.setSysTextToggleFocus(getSelectedMenuItem(), true);
						getActivity().getCurrentFocus().clearFocus();
						return false;

					/**
					 * This passes focus up for the fields in this order:
					 *
					******************************************************
					 * 	1. USERNAME		 -> MOBILE NUMBER (OTP only)
					 * 	2. PASSWORD		 -> USERNAME
					 * 	3. SIGN IN		 -> PASSWORD
					 *****************************************************
					 */
					case KeyEvent.KEYCODE_DPAD_UP:
						// Up from username with OTP off, or from the OTP row, moves nothing, yet
						// the key is still consumed by the return true below.
						if (userText.isFocused() && AppConsts.isShowOtpLogin()) {
							setCurrSysView(mobileNumberText);
							mobileNumberText.requestFocus();
						} else if (passwordText.isFocused())
						{
							setCurrSysView(userText);
							userText.requestFocus();
						} else if (loginButton.isFocused())
						{
							setCurrSysView(passwordText);
							passwordText.requestFocus();
						}
						return true;

					/**
					 * This handles focus down for the fields in this order:
					 *
					******************************************************
					 * 	1. COUNTRY CODE / MOBILE NUM / SEND	-> USERNAME
					 * 	2. USERNAME 		-> PASSWORD
					 * 	3. PASSWORD 		-> SIGN IN
					 *****************************************************
					 */
					case KeyEvent.KEYCODE_DPAD_DOWN:
						// Any control in the OTP row jumps down to username. Down is consumed even
						// when no listed field has focus.
						if (mobileNumberText.isFocused()
								|| mobileCountryCodeText.isFocused()
								|| loginOtpButton.isFocused()){
							setCurrSysView(userText);
							userText.requestFocus();
							return true;
						} else if (userText.isFocused())
						{
							setCurrSysView(passwordText);
							passwordText.requestFocus();
						} else if (passwordText.isFocused())
						{
							setCurrSysView(loginButton);
							loginButton.requestFocus();
						}
						return true;

					/**
					 * This handles focus right for the following fields in this order:
					 *
					******************************************************
					 * 	1. COUNTRY CODE -> MOBILE NUMBER
					 * 	2. MOBILE NUMBER -> SEND MOBILE PHONE NUMBER
					 * 	3. USERNAME -> show cursor
					 * *****************************************************
					 */
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						//Focus on mobile number being dialed
						if (mobileCountryCodeText.isFocused()) {
							// Country code and mobile number step right through the OTP row. On
							// username, right only shows the cursor. Any other control consumes
							// the key without moving.
							setCurrSysView(mobileNumberText);
							mobileNumberText.requestFocus();
							mobileNumberText.setCursorVisible(true);
							return true;
						} else if (mobileNumberText.isFocused()) {
							setCurrSysView(loginOtpButton);
							loginOtpButton.requestFocus();
						} else if (userText.isFocused()) {
                            mTxtSizeAnimator.setSysTextToggleFocus(getSelectedMenuItem(), false);
                                userText.setCursorVisible(true);
						}


						return true;

					/**
					 * Handles the left button for the following order:
					 *
					******************************************************
					 *  1. MOBILE NUMBER -> COUNTRY CODE
					 *  2. LOGIN OTP	-> MOBILE NUMBER
					 *  3. USERNAME / PASSWORD / COUNTRY CODE / SIGN IN -> SIDE MENU
					 ******************************************************
					 */
					case KeyEvent.KEYCODE_DPAD_LEFT:
						// Left walks back through the OTP row and consumes the key. The four
						// controls in the last branch hand focus to the side menu, and break then
						// reaches return false so the drawer can act. With none of these focused,
						// control falls into default and also returns false.
						if (mobileNumberText.isFocused()) {
							setCurrSysView(mobileCountryCodeText);
							mobileCountryCodeText.requestFocus();
							return true;
						} else if (loginOtpButton.isFocused()) {
							setCurrSysView(mobileNumberText);
							mobileNumberText.requestFocus();
							return true;
						} else if (userText.isFocused()
								|| passwordText.isFocused()
								|| mobileCountryCodeText.isFocused()
								|| loginButton.isFocused()) {
							mTxtSizeAnimator.setSysTextToggleFocus(getSelectedMenuItem(), true);
                            // Resets the cursor to the start of the text before focus is cleared.
                            if (getActivity().getCurrentFocus() instanceof EditText) {
                                ((EditText) getActivity().getCurrentFocus()).setSelection(0);
                            }

							getActivity().getCurrentFocus().clearFocus();
							setCurrSysView(null);
							break;
						}
					default:
						// let drawer transfer focus if needed

				}
			}
			return false;
		}
	};

	private class KeyBoardTextListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// PREVIOUS closes the keyboard only when an EditText has focus, then re-requests focus
			// on that same view so the user stays in place.
			if (actionId == EditorInfo.IME_ACTION_PREVIOUS)
			{
				//close the keyboard and keep the current focus
				View lastFocused = getActivity().getCurrentFocus();
				if (lastFocused != null &&lastFocused instanceof EditText) {
					InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
					keyboard.hideSoftInputFromWindow(lastFocused.getWindowToken(), 0);
				}

				getActivity().getCurrentFocus().requestFocus();
			} else if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
			{
				/**
				 * handles KeyboardTextListener
				 * =========== =======================
				 *  1. COUNTRY CODE -> MOBILE NUM
				 *  2. MOBILE NUM -> SEND OTP
				 *  3. USERNAME -> PASSWORD
				 *  4. PASSWORD -> LOGIN BUTTON
				 */

				if (mobileCountryCodeText.isFocused()) {
					// Next/Done walk the same order as D-pad down/right. Re-setting a non-empty
					// country code passes it back through the plus-keeping watcher.
					if (!mobileCountryCodeText.getText().toString().isEmpty()) {
						mobileCountryCodeText.setText(mobileCountryCodeText.getText().toString());
					}
					setCurrSysView(mobileNumberText);
					mobileNumberText.requestFocus();
				} else if (mobileNumberText.isFocused()) {
					setCurrSysView(loginOtpButton);
					loginOtpButton.requestFocus();

				} else if (passwordText.isFocused()) {
					// The keyboard is shown here, but the login button's focus listener hides it
					// again as soon as the button takes focus.
					InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
					keyboard.showSoftInput(passwordText,0);
					setCurrSysView(loginButton);
					loginButton.requestFocus();
				} else if (userText.isFocused())
				{
					InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
					keyboard.showSoftInput(userText,0);
					setCurrSysView(passwordText);
					passwordText.requestFocus();
				}
			}

			// Every editor action is consumed, including ones not handled above, so the default
			// IME handling never runs.
			return true;
		}
		
	}
	
	/**
	 * Requires getCurrSysView() to be non-null. It clears the menu item's highlight, then makes
	 * the current view focusable, attaches the key listener and focuses it.
	 */
	public void requestMenuFocus ()
	{

		if (getSelectedMenuItem() != null)
		{
			mTxtSizeAnimator.setSysTextToggleFocus(getSelectedMenuItem(), false);
		}

		getCurrSysView().setFocusable(true);
		getCurrSysView().setOnKeyListener(acctFragKeyListener);
		getCurrSysView().requestFocus();
	}
	
	@Override
	public boolean contentKeyEventHandler (KeyEvent event)
	{
		// Back and left count as processed even when no branch acts, for example with the drawer
		// already open. Every other key is reported unhandled.
		boolean processed = true;

		switch (event.getKeyCode())
		{

			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Mirrors the D-pad left steps inside the OTP row, so back also walks from the OTP
				// button to the mobile number and then the country code.
				if (mobileNumberText.isFocused()) {
					setCurrSysView(mobileCountryCodeText);
					mobileCountryCodeText.requestFocus();
				} else if (loginOtpButton.isFocused()) {
					setCurrSysView(mobileNumberText);
					mobileNumberText.requestFocus();
				} else {

					// Opens the drawer only when it is closed and the host is not
					// UserAccountActivity, clearing the current view as focus leaves this screen.
					if (!isDrawerOpen() && !(getActivity() instanceof UserAccountActivity))
					{
						mTxtSizeAnimator.setSysTextToggleFocus(getSelectedMenuItem(), true);
						doDrawer (true);
						setCurrSysView(null);
					}
				}
				break;

			default:
				processed = false;
				break;
		}
			
		return processed;
	}
	
	/**
	 * Terms-of-service screen whose accept button replaces it with the login fragment.
	 */
	public static class FragmentAccountTOS extends FragmentBase
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			mRoot = inflater.inflate(R.layout.user_account_tv_tos, container, false);
			super.onCreateView(inflater, container, savedInstanceState);
			
			// Without a terms-of-service category, the layout is returned with no text and no
			// button handlers.
			Category cat = Channel.getInstance().getSystemCategory(Category.SYSCAT_TERM_OF_SERVICE);
			if(cat != null) {
				TextView tv = (TextView)mRoot.findViewById(R.id.textView1);
				tv.setText(cat.getCategoryData());
				
				tv = (TextView)mRoot.findViewById(R.id.textTitle);
				tv.setText(cat.getLabel());
				
				Button btn = (Button)mRoot.findViewById(R.id.detailBtnAccept);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Replaces the container's content with a fresh login fragment tagged
						// "Frgmt". It is not added to the back stack, so back does not return
						// here.
						getFragmentManager().beginTransaction().replace(R.id.container, new FragmentAccountTV(), "Frgmt").commit();
						
					}
				});
				btn.setOnFocusChangeListener(mFocusChanged);
				// Accept starts highlighted and focused, decline unhighlighted. The base class's
				// mFocusChanged listener updates both as focus moves.
				CustomColorUtils.setTvButtonColor(btn, true);
				btn.requestFocus();
				
				btn = (Button)mRoot.findViewById(R.id.detailBtnDecline);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SystemUtils.suicide();
					}
				});
				btn.setOnFocusChangeListener(mFocusChanged);
				CustomColorUtils.setTvButtonColor(btn, false);
			}
			
			return mRoot;
		}
	}
}

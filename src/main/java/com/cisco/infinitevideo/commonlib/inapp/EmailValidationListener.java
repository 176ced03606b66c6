/*
 * Callback interface with one method for a passed and one for a failed email validation.
 */
package com.cisco.infinitevideo.commonlib.inapp;

public interface EmailValidationListener {
	void onEmailValidationPassed();
	void onEmailValidationFailed();
}

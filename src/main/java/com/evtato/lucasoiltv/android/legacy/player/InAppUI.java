/*
 * Runs an in-app purchase for a clip. onCreate stores the listener and reports it initialised on a
 * later turn of the calling thread's loop. displayInApp replaces any earlier InAppHandler with a
 * new one; once that handler reports it is ready, it is started with the clip's SKUs. When a SKU
 * must be chosen or confirmed, a dialog lists the SKUs, and purchases, cancels and errors reach
 * the listener. onCreate must come before any callback, and displayInApp before the handler
 * callbacks that read mActivity and mClip.
 */
package com.evtato.lucasoiltv.android.legacy.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.inapp.EmailValidationListener;
import com.cisco.infinitevideo.commonlib.inapp.InAppHandler;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.evtato.lucasoiltv.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app purchase prompt of the legacy player: displayInApp() asks the device's app store for the
 * clip's SKUs and lets the user buy one of them.
 */
public class InAppUI implements InAppHandler.InAppHandlerListener {

	private static final String TAG = InAppUI.class.getName();

	public interface OnInAppUIListener {
		void onInitialized();

		void onPurchased();

		void onError(boolean isCancel, String error);
	}

	private OnInAppUIListener mListener;
	private InAppHandler mHandler;
	private Activity mActivity;
	private MovieClip mClip;
	private Drawable mLogo;

	public void onCreate(OnInAppUIListener listener) {
		mListener = listener;
		// A Handler created here uses the looper of the calling thread, so onCreate needs a thread
		// with a looper; the listener is told only after onCreate has returned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mListener.onInitialized();
			}
		});
	}

	public void displayInApp(Activity activity, MovieClip clip, Drawable logo) {
		mActivity = activity;
		mClip = clip;
		mLogo = logo;
		// The old handler is destroyed before the new one is made.
		if (mHandler != null) {
			mHandler.onDestroy();
		}
		mHandler = InAppHandler.create(this, activity, true);
	}

	public static void verifyEmail(Activity activity, final EmailValidationListener listener) {
		Channel.getInstance().postInAppEmailVerification(activity, new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				// Any result that isApiSuccess rejects reports a failed validation.
				if (OmsObj.isApiSuccess(obj)) {
					listener.onEmailValidationPassed();
				} else {
					listener.onEmailValidationFailed();
				}
			}
		});
	}

	public static void displayEmailValidationFailed(Activity activity, MovieClip clip) {
		// Without a clip, the error has no title.
		ErrorUtils.displayError(activity, clip == null ? null : clip.getTitle(), activity.getString(R.string.inapp_invalid_email), null);
	}

	@Override
	public void onInitialized() {
		mHandler.start(mClip.getSkus(true));
	}

	@Override
	public void onError(boolean canceled, String reason) {
		Log.d(TAG, "onError() " + reason);
		mListener.onError(canceled, reason);
	}

	@Override
	public void onSkuSelectionRequired(final List<PurchasableSku> skus) {
		// Each label is the title and price joined by two spaces. The label list is in the same
		// order as skus, so the dialog's index picks the matching SKU.
		List<String> items = new ArrayList<String>();
		for (PurchasableSku sku : skus) {
			items.add(sku.getTitle() + "  " + sku.getPrice());
		}
		new AlertDialog.Builder(mActivity)
				.setIcon(mLogo)
				.setTitle(mClip.getTitle())
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						skus.get(which).purchaseSku();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing the dialog is reported as a cancel, with no reason.
						mListener.onError(true, null);
					}
				})
				.show();
	}

	@Override
	public void onSkuReadyForPurchase(PurchasableSku sku) {
		// A single SKU is shown in the same dialog, so the user still confirms it.
		List<PurchasableSku> skus = new ArrayList<PurchasableSku>();
		skus.add(sku);
		onSkuSelectionRequired(skus);
	}

	@Override
	public void onPurchased() {
		mListener.onPurchased();
	}
}

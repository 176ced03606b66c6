/*
 * Shows error dialogs, at most one at a time, through the shared static mDlg, which each display
 * path checks and replaces only when no dialog is showing. The exception-based paths pick generic
 * or network text, and when fatal they call SystemUtils.suicide on the Ok press. The string-based
 * path lets the caller react when the dialog is dismissed. The post variants hand the work to a
 * Handler, so initInstance must run first on a thread with a Looper, and the dialogs then appear
 * on that thread.
 */
package com.cisco.infinitevideo.commonlib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.internal.utils.SystemUtils;

public class ErrorUtils {
	private static Handler sHandler = null;

	private ErrorUtils() {
	}

	public static void initInstance() {
		sHandler = new Handler();
	}

	private static void displayError(boolean fatal, final Context activity,
			Exception e) {

		// A dialog already on screen wins, and later errors are dropped rather than queued.
		if (mDlg == null || !mDlg.isShowing()) {

			Resources res = activity.getResources();
			OnClickListener listener = null;

			if (fatal) {
				listener = new OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						SystemUtils.suicide();
					}
				};
			} else {
				listener = new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			}

			String msg = fatal ? res.getString(R.string.general_error_fatal)
					: res.getString(R.string.general_error);
			String title = res.getString(R.string.general_error_dialog_title);

			// Exceptions whose package name contains "net", such as
			// java.net.SocketTimeoutException in package java.net, switch to the network title and
			// message. This overrides the fatal text, although the listener stays the fatal one.
			Package pack = e.getClass().getPackage();
			if (pack.getName().contains("net")) {
				msg = res.getString(R.string.network_error);
				title = res.getString(R.string.network_error_dialog_title);
			}

			mDlg = new AlertDialog.Builder(activity).setTitle(title)
					.setMessage(msg).setPositiveButton("Ok", listener).show();
		}
	}

	static private AlertDialog mDlg;

	static public void displayError(Context ctx, String title, String msg,
			final DialogInterface.OnClickListener listener) {
		if (mDlg == null || !mDlg.isShowing()) {
			
			mDlg = new AlertDialog.Builder(ctx)
				    .setTitle(title)
					.setMessage(msg)
			
			.setPositiveButton(ctx.getString(R.string.ok), null)
					.create();
			// No-title mode must be requested before show, while the message view only exists
			// after show, so it is centred and bolded afterwards.
			if(title == null || "null".equals(title) || title.isEmpty()){
				mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mDlg.show();
				TextView messageText = (TextView)mDlg.findViewById(android.R.id.message);
				if(messageText != null){
					messageText.setGravity(Gravity.CENTER_HORIZONTAL);
					messageText.setTypeface(null, Typeface.BOLD);
				}
				
			} else {
				mDlg.show();
			}
			
			if (listener != null) {
				// The caller's listener runs on any dismissal, including the Ok button, and
				// receives 0 as its button argument.
				mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						listener.onClick(dialog, 0);
					}
				});
			}

		}
	}

	static public void displayGeneralError(Context ctx,
			DialogInterface.OnClickListener listener) {
		Resources res = ctx.getResources();
		String title = res.getString(R.string.general_error_fatal);
		String msg = res.getString(R.string.general_error);
		displayError(ctx, title, msg, listener);
	}

	static public void fatalError(Context ctx, Exception e) {
		if (e != null) {
			displayError(true, ctx, e);
		}
	}

	static public void warnError(Context ctx, Exception e) {
		if (e != null) {
			displayError(false, ctx, e);
		}
	}

	static public void postFatalError(final Context ctx, final Exception e) {
		sHandler.post(new Runnable() {
			public void run() {
				displayError(true, ctx, e);
			}
		});
	}

	static public void postWarnError(final Context ctx, final Exception e) {
		sHandler.post(new Runnable() {
			public void run() {
				displayError(false, ctx, e);
			}
		});
	}
}

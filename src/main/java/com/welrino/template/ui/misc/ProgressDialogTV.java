/*
 * Implements the delayed progress dialog for TV as a DialogFragment added to the activity's
 * FragmentManager under the tag DLG. The fragment is a transparent, undimmed overlay that takes
 * neither touch nor focus, so key handling stays with the screen underneath.
 */
package com.welrino.template.ui.misc;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evtato.lucasoiltv.android.R;

public class ProgressDialogTV extends ProgressDialog<DialogFragment> {
    /**
     * Public and static so the framework can re-create the fragment by itself.
     */
    public static class ProgressDialogTVFragment extends DialogFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.progress_dialog_tv, container);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // These window flags let touches and focus pass through the spinner to the activity
            // behind it.
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getDialog().getWindow().setDimAmount(0);
            return view;
        }
    }

    @Override
    protected void showInternal() {

        // Fragment transactions can throw IllegalStateException once the activity has saved its
        // state; such a failure is only logged.
        try {
            if (context != null && !context.isActivityDestroyed()) {
                mDlg = new ProgressDialogTVFragment();
                FragmentManager fm = context.getFragmentManager();
                mDlg.show(fm, "DLG");
            }
        } catch (IllegalStateException ex) {
            Log.v(ProgressDialogTV.class.getName(), "showInternal HANDLED:", ex);
        }
    }

    @Override
    protected void dismissIinternal() {
        try {
            // The fragment is dismissed only while the activity is alive, and the exception is
            // caught for the same reason as in showInternal.
            if (context != null && !context.isActivityDestroyed()) {
                mDlg.dismiss();
            }
        } catch (IllegalStateException ex) {
            Log.v(ProgressDialogTV.class.getName(), "showInternal HANDLED:", ex);
        }
    }

}

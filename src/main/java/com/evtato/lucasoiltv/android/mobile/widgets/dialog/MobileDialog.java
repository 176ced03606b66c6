/*
 * Builds alert dialogs whose theme and window background follow the app's dialog background color.
 * It keeps the last dialog created so onDestroy can dismiss it, and it can hide the soft keyboard.
 * Callers get a builder from createDialogBuilder, configure it, then pass it to createDialog.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import androidx.appcompat.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;

import com.evtato.lucasoiltv.android.CustomColorUtils;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;

public class MobileDialog {

    private static final String TAG = MobileDialog.class.getName();
    private AlertDialog dialog;
    private Context context;

    public MobileDialog(Context context) {
        this.context = context;
    }

    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        context = null;
    }

    public AlertDialog.Builder createDialogBuilder() {
        // A dark background color selects the dark theme; any other color selects the light one.
        int THEME = CustomColorUtils.isColorDark(UIUtils.getDialogBackgroundColor()) ?
                R.style.MobileDialogThemeDark :
                R.style.MobileDialogThemeLight;
        AlertDialog.Builder builder = new AlertDialog.Builder(context,THEME);
        return builder;
    }

    public AlertDialog createDialog( AlertDialog.Builder builder){
        AlertDialog retVal = builder.create();
        retVal.getWindow().setBackgroundDrawable(new ColorDrawable(UIUtils.getDialogBackgroundColor()));
        // Only the most recent dialog is kept, and onDestroy dismisses that one alone.
        dialog = retVal;
        return retVal;
    }

    public void hideKeyBoard(final Activity activity) {
        // The no-argument Handler posts to the calling thread's looper. The focus check therefore
        // runs after messages already queued, not immediately.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                IBinder windowToken = activity.getCurrentFocus() == null ? null : activity.getCurrentFocus().getWindowToken();

                if (windowToken != null) {
                    // Uses the stored context, so this must run before onDestroy clears it.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(windowToken, 0);
                }
            }
        });
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}

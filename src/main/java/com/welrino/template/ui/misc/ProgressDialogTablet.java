/*
 * Implements the delayed progress dialog with the platform ProgressDialog. It uses a custom
 * transparent layout when the new mobile layout applies outside the leanback-like theme, and the
 * standard titled indeterminate dialog otherwise.
 */
package com.welrino.template.ui.misc;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;

public class ProgressDialogTablet extends ProgressDialog<android.app.ProgressDialog> {
    @Override
    protected void showInternal() {
        if (AppConsts.getGUITheme() != AppConsts.eGUITheme.eLeanbackLike && App.useNewMobileLayout(context)) {
            mDlg = new android.app.ProgressDialog(context);
            mDlg.setCancelable(true);
            mDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDlg.show();
            // Set after show() so the custom layout replaces the content the dialog builds when
            // first shown; title and msg are not used on this path.
            mDlg.setContentView(R.layout.mobile_progress_dialog);
        } else {
            mDlg = android.app.ProgressDialog.show(context, title, msg, true);
        }
    }

    @Override
    protected void dismissIinternal() {
        mDlg.dismiss();
    }
}

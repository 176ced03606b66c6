/*
 * Shows a frameless, full-screen dialog with a title, a message and an accept button, all taking
 * their text from AppConsts. The title and button fall back to app string resources when the
 * configured text is empty. Tapping accept notifies the optional listener and then dismisses the
 * dialog. Pressing back while the dialog is visible finishes the hosting activity instead. The
 * listener has to be set with addListener before the user taps accept, or the acceptance is not
 * reported.
 */
package com.evtato.lucasoiltv.android.common.splash;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;

public class GDPRDialog extends DialogFragment {
    /**
     * Holds a single listener; a later addListener call replaces the earlier one, and null leaves
     * acceptance unreported.
     */
    private OnClickListener listener;

    public GDPRDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_dialog, container, false);
        TextView title = (TextView) view.findViewById(R.id.messageTitleTxt);
        TextView message = (TextView) view.findViewById(R.id.messageTxt);
        Button acceptBtn = (Button) view.findViewById(R.id.btnAccept);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the dialog run without a listener; it is dismissed either
                // way.
                if (listener != null)
                    listener.onAccept();
                dismiss();
            }
        });
        // The Dialog already exists here because DialogFragment creates it before onCreateView.
        // Returning false leaves the key unconsumed, so the dialog's own back handling still runs
        // after the activity is asked to finish.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && isVisible())
                    getActivity().finish();
                return false;
            }
        });
        // An empty configured string selects the resource fallback; the message body has no
        // fallback, so an empty configured message shows an empty text view.
        acceptBtn.setText(AppConsts.getAppMessageAccept().isEmpty() ? getString(R.string.ok) : AppConsts.getAppMessageAccept());
        title.setText(AppConsts.getAppMessageTitle().isEmpty() ? getString(R.string.user_message) : AppConsts.getAppMessageTitle());
        message.setText(AppConsts.getAppMessage());
        return view;
    }

    public void addListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onAccept();
    }
}

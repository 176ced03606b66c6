/*
 * Builds a full-screen terms panel that shows a Category's label as its title and its data as the
 * agreement text. The accept and decline buttons forward their clicks to listeners supplied by the
 * caller. The up and down keys scroll the agreement instead of moving focus between the buttons.
 */
package com.evtato.lucasoiltv.android.tv.roadblock;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;

public class TVTermsOfServiceWidget extends RelativeLayout {

    private static final int SCROLL_DISTANCE = 30;
    private final View.OnClickListener acceptListener;
    private final View.OnClickListener dismissListener;
    private final Category category;
    TextView agreement;


    /**
     * Either listener may be null, in which case that button's click does nothing.
     */
    public TVTermsOfServiceWidget(Context context, final Category category, final View.OnClickListener acceptListener, final View.OnClickListener dismissListener) {
        super(context);
        this.acceptListener = acceptListener;
        this.dismissListener = dismissListener;
        this.category = category;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_terms_of_service, this);
        agreement = (TextView) findViewById(R.id.tv_terms_of_service_agreement);
        // The panel fixes its own size to the full screen from UIUtils, so those dimensions must
        // be initialised first.
        RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams((int)UIUtils.getScreenWidth(), (int)UIUtils.getScreenHeight());
        this.setLayoutParams(params);
        TextView title = (TextView) findViewById(R.id.tv_terms_of_service_title);

        title.setText(category.getLabel());
        agreement.setText(category.getCategoryData());

        findViewById(R.id.tv_terms_of_service_accept).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            if (acceptListener != null) {
                acceptListener.onClick(v);
            }
            }
        });
        findViewById(R.id.tv_terms_of_service_decline).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    dismissListener.onClick(v);
                }
            }
        });
        // The scrolling movement method lets the text view scroll on its own key events. Because
        // the text is not focusable, focus stays on the buttons and scrolling arrives only through
        // dispatchKeyEvent.
        agreement.setMovementMethod(new ScrollingMovementMethod());
        agreement.setFocusable(false);
    }


    /**
     * Both the press and release of up and down go only to the agreement text, and its result is
     * returned. Those keys therefore never reach the parent, even at the ends of the text, while
     * every other key is handled normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

                // Up/down scroll the agreement text instead of moving focus
                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
                    return agreement.dispatchKeyEvent(event);
                else
                 return super.dispatchKeyEvent(event);

    }
}

/*
 * Shows a block of text for a settings entry. It starts unfocusable, and after it is attached and
 * laid out it becomes focusable only if the text needs more lines than the view allows.
 * TVSettingWidget.focusSearch therefore moves RIGHT into it only when there is text to scroll.
 */
package com.evtato.lucasoiltv.android.tv.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtato.lucasoiltv.android.R;

public class TVSettingsTextAccountWidget extends FrameLayout {

    private TextView infoTextView;

    public TVSettingsTextAccountWidget(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TVSettingsTextAccountWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TVSettingsTextAccountWidget(@NonNull Context context, @Nullable AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.tv_settings_account_text_widget, this, true);
        infoTextView = (TextView)findViewById(R.id.tv_setting_info_textview);
        // The scrolling movement method lets the text view scroll with the keys when it has focus.
        infoTextView.setMovementMethod(new ScrollingMovementMethod());
        //default for text is not focusable
        setFocusable(false);
        infoTextView.setFocusable(false);
    }


    public void setText(String text){
        // The scroll is reset first so new text starts at the top rather than at the previous
        // offset.
        infoTextView.scrollTo(0,0);
        infoTextView.setText(text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //As soon as we attach to the window, lets post a runnable on the message queue. Then
        //wait for attaching and calculating layout to be done and enable/disable scrolling
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The check runs after layout so that getLineCount reflects the text set;
                // getMaxLines is the limit set on the text view.
                if( infoTextView.getLineCount() > infoTextView.getMaxLines() ){
                    infoTextView.setFocusable(true);
                    setFocusable(true);
                    // FOCUS_AFTER_DESCENDANTS lets the inner text view take focus before this
                    // container does.
                    setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
                }else{
                    setFocusable(false);
                    infoTextView.setFocusable(false);
                    // Text that fits stays unfocusable and is drawn in white.
                    infoTextView.setTextColor(Color.WHITE);
                }
            }
        });
    }
}

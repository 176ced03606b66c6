/*
 * Inflates widget_more_text_indicator and shows or hides itself to match a TvEllipsizedTextView.
 * It tints its text, arrow and two spacers with a focused or an unfocused color. setup stores the
 * colors and registers a listener on the text view. The indicator becomes visible when the text is
 * ellipsized and is then toggled by whether the text can scroll down. focused applies whichever
 * color matches the given state.
 */
package com.welrino.template.ui.tv.fix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.lucasoiltv.android.R;

/**
 * <p>
 * A widget to indicate where a TvEllipsizedTextView content can be scrolled to.
 * Indicates the longer Static text fields can be scrolled.
 * </p>
 * To follow a text view, call
 * {@link #setup(int, int, com.welrino.template.ui.tv.fix.TvEllipsizedTextView)}
 */
public class WidgetMoreTextIndicator extends LinearLayout {

    /**
     * Default colors, as Android ARGB ints, used until setup supplies others.
     */
    private int focusedColor = 0xFFFFFFFF;
    private int unFocusedColor = 0x70FFFFFF;

    private TextView text;
    private LinearLayout spacerLeft;
    private LinearLayout spacerRight;
    private TextView arrow_holder;

    public WidgetMoreTextIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_more_text_indicator, this, true);

        text = (TextView) findViewById(R.id.widget_more_indicator_text);
        spacerLeft = (LinearLayout) findViewById(R.id.widget_more_indicator_spacer_left);
        spacerRight = (LinearLayout) findViewById(R.id.widget_more_indicator_spacer_right);
        arrow_holder = (TextView) findViewById(R.id.widget_more_arrow_below);

        // Runs after the view lookups because it tints all four views. The indicator starts in the
        // unfocused color.
        focused(false);

    }

    /**
     * The new colors take effect on the next call to focused, not immediately.
     */
    public void setup(int focused, int unFocused, TvEllipsizedTextView textView) {
        this.focusedColor = focused;
        this.unFocusedColor = unFocused;

        textView.addEllipsesListener(new TvEllipsizedTextView.TvEllipsizedTextViewListener() {
            @Override
            public void ellipsisStateChanged(boolean ellipses) {
                // INVISIBLE keeps the indicator's space, so surrounding views don't shift when it
                // toggles.
                int i = ellipses ? View.VISIBLE : View.INVISIBLE;
                setVisibility(i);
            }

            @Override
            public void scrollStateChanged(boolean canScrollDown, boolean canScrollUp) {
                int i = canScrollDown ? View.VISIBLE : View.INVISIBLE;
                // Whichever of the two callbacks fires last sets the visibility.
                if (getVisibility() != i) {
                    setVisibility(i);
                }
            }
        });
    }

    public void focused(boolean focused) {
        // Applies the same color to the text and arrow text and to both spacer backgrounds.
        int color = focused ? this.focusedColor : this.unFocusedColor;
        text.setTextColor(color);
        arrow_holder.setTextColor(color);
        spacerLeft.setBackgroundColor(color);
        spacerRight.setBackgroundColor(color);
    }

}

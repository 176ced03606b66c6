/*
 * Shows up to three action buttons for a program guide entry and sends the chosen action for that
 * program. setProgram decides which buttons show and what they say, onClick turns the pressed
 * label into a details or full-screen playback request for the stored program, and onFocusChange
 * switches each button between normal and highlight colors and typefaces. The widget starts
 * unfocusable and needs enable(true) before its buttons can take focus.
 */
package com.evtato.lucasoiltv.android.tv.epg;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.evtato.lucasoiltv.android.tv.TvIntent;

public class GridActionBarWidget extends FrameLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private Button actionOne;
    private Button actionTwo;
    private Button actionThree;
    /**
     * Light typeface for unfocused buttons and black for the focused one; both are created once
     * per widget and reused on every focus change.
     */
    private final Typeface sans_serif = Typeface.create("sans-serif-light", Typeface.NORMAL);
    private final Typeface sans_serif_highlight = Typeface.create("sans-serif-black", Typeface.NORMAL);
    private EpgProgram program;

    public GridActionBarWidget(Context context) {
        super(context);
        init(context);
    }

    public GridActionBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridActionBarWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tv_grid_action_widget, this, true);

        actionOne = (Button) findViewById(R.id.grid_action_button_one);
        actionTwo = (Button) findViewById(R.id.grid_action_button_two);
        actionThree = (Button) findViewById(R.id.grid_action_button_three);

        // Each button background must be a GradientDrawable for these casts; all three start with
        // a 1 pixel stroke in the primary text color over the primary fill, the same look
        // onFocusChange restores when a button loses focus.
        GradientDrawable actionOneDrawable = (GradientDrawable) actionOne.getBackground();
        actionOneDrawable.setStroke(1, UIUtils.getGridTextColorPrimary());
        actionOneDrawable.setColor(UIUtils.getGridColorPrimary());

        GradientDrawable actionTwoDrawable = (GradientDrawable) actionTwo.getBackground();
        actionTwoDrawable.setStroke(1, UIUtils.getGridTextColorPrimary());
        actionTwoDrawable.setColor(UIUtils.getGridColorPrimary());

        GradientDrawable actionThreeDrawable = (GradientDrawable) actionThree.getBackground();
        actionThreeDrawable.setStroke(1, UIUtils.getGridTextColorPrimary());
        actionThreeDrawable.setColor(UIUtils.getGridColorPrimary());

        actionOne.setTextColor(UIUtils.getGridTextColorPrimary());
        actionTwo.setTextColor(UIUtils.getGridTextColorPrimary());
        actionThree.setTextColor(UIUtils.getGridTextColorPrimary());

        actionOne.setOnFocusChangeListener(this);
        actionTwo.setOnFocusChangeListener(this);
        actionThree.setOnFocusChangeListener(this);

        actionOne.setOnClickListener(this);
        actionTwo.setOnClickListener(this);
        actionThree.setOnClickListener(this);

        // Buttons begin unfocusable, so the bar cannot take focus until a caller enables it.
        enable(false);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus landing on the container is handed to the first button when it is showing,
                // so navigation enters the bar at its first action.
                if (hasFocus && actionOne.getVisibility() != View.GONE) {
                    actionOne.requestFocus();
                }
            }
        });
    }

    public void enable(boolean enable) {
        this.setFocusable(enable);
        actionOne.setFocusable(enable);
        actionTwo.setFocusable(enable);
        actionThree.setFocusable(enable);
    }

    /**
     * Both non-null branches show two buttons and hide the third; they differ only in the first
     * label, the watch string for a program on air and the watch-channel string otherwise. A null
     * program hides all three.
     */
    public void setProgram(EpgProgram program) {
        this.program = program;
        if (program != null) {
            if (program.isAiring()) {
                actionOne.setVisibility(VISIBLE);
                actionTwo.setVisibility(VISIBLE);

                actionOne.setText(getContext().getString(R.string.watch));
                actionTwo.setText(getContext().getString(R.string.details));

                actionThree.setVisibility(View.GONE);
            } else {
                actionOne.setVisibility(VISIBLE);
                actionTwo.setVisibility(VISIBLE);

                actionTwo.setText(getContext().getString(R.string.details));
                actionOne.setText(getContext().getString(R.string.watch_channel));

                actionThree.setVisibility(View.GONE);
            }
        } else {
            actionOne.setVisibility(View.GONE);
            actionTwo.setVisibility(View.GONE);
            actionThree.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The action is chosen by comparing the pressed button's text with the details string, so
        // the labels set in setProgram decide it: the details label opens DETAILS, and either
        // watch label starts full-screen playback of the stored program.
        if (getContext().getString(R.string.details).equals(((TextView) v).getText())) {
            TvIntent.sendMovieClipSelected(getContext(), this.program, MovieClipClickHandler.ACTION.DETAILS);
        } else {
            TvIntent.sendMovieClipSelected(getContext(), this.program, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The cast holds because this listener is registered only on the three buttons; the
        // container has its own listener.
        Button button = (Button) v;


        GradientDrawable drawable = (GradientDrawable) v.getBackground();
        if (hasFocus) {
            drawable.setStroke(1, UIUtils.getGridHighlightTextColor());
            drawable.setColor(UIUtils.getGridHighlightColor());
            button.setTextColor(UIUtils.getGridHighlightTextColor());
            button.setTypeface(sans_serif_highlight);
        } else {
            drawable.setStroke(1, UIUtils.getGridTextColorPrimary());
            drawable.setColor(UIUtils.getGridColorPrimary());
            button.setTypeface(sans_serif);
            button.setTextColor(UIUtils.getGridTextColorPrimary());
        }
    }
}

/*
 * Shows the highlighted programme's title, channel, times and description, and toggles an action
 * bar that starts hidden at zero alpha. Opening and closing change the state only when it differs;
 * they move focus to the frame when the bar held it, fade or snap the alpha, and tell the monitor.
 * While the bar is open, Back closes it and Up/Down are swallowed. While it is closed, every key
 * goes through the normal dispatch.
 */
package com.evtato.lucasoiltv.android.tv.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;

/*
 *  The banner above the TV guide's grid: the details of the highlighted programme and, when
 *  opened, its actions (watch, details).
 */
public class TVGridDetailsView extends FrameLayout {

    /**
     * Called after each real change of the bar's state, with the new state.
     */
    public interface TVDetailsViewActionBarStateMonitor {
        void onActionBarStatusChange(boolean isOpen);
    }

    private static final String TAG = TVGridDetailsView.class.getSimpleName();

    private TextView title;
    private TextView time;
    private TextView description;
    private GridActionBarWidget actionBar;
    /**
     * The rest of the class follows this flag, and the bar's alpha and enable() state mirror it.
     */
    private boolean isActionBarOpen = false;
    private TVDetailsViewActionBarStateMonitor actionBarStateMonitor;

    public TVGridDetailsView(Context context) {
        super(context);
        init(context);
    }

    public TVGridDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TVGridDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tv_grid_details_view, this, true);

        title = (TextView) findViewById(R.id.tv_grid_details_title);
        time = (TextView) findViewById(R.id.tv_grid_details_time);
        description = (TextView) findViewById(R.id.tv_grid_details_description);
        // Colours are read from the channel options once, when the view is inflated.
        title.setTextColor(UIUtils.getGridTextColorPrimary());
        time.setTextColor(UIUtils.getGridTextColorPrimary());
        description.setTextColor(UIUtils.getGridTextColorPrimary());

        actionBar = (GridActionBarWidget) findViewById(R.id.tv_grid_details_action_bar);
        actionBar.setAlpha(0.0f);

        // keeps the focus when the action bar closes
        setFocusable(true);
        // Children get the focus first; the frame takes it itself only when none of them can.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    public void setActionBarStateMonitor(TVDetailsViewActionBarStateMonitor monitor) {
        this.actionBarStateMonitor = monitor;
    }

    public void updateDetailsInfo(EpgProgram program) {
        // a gap in the schedule has no channel
        boolean hasChannel = program != null && program.getChannel() != null;
        title.setText(hasChannel ? program.title() : "");
        // The time line reads: channel title, three spaces, start time, " - ", end time.
        time.setText(hasChannel ? program.getChannel().getTitle() + "   " + program.getShortStartTime() + " - " + program.getShortEndTime() : "");
        description.setText(hasChannel ? program.getDescription() : "");
        // The action bar gets null whenever the fields are cleared.
        actionBar.setProgram(hasChannel ? program : null);
    }

    public boolean isActionBarOpen() {
        return isActionBarOpen;
    }

    public void openActionBar(boolean animate) {
        setActionBarOpen(true, animate);
    }

    public void closeActionBar(boolean animate) {
        setActionBarOpen(false, animate);
    }

    private void setActionBarOpen(boolean open, boolean animate) {
        // A repeated call does nothing, so the monitor hears of each change only once.
        if (open == isActionBarOpen) {
            return;
        }
        isActionBarOpen = open;
        // Read before enable() so that the value reflects the focus as it was before the bar
        // changes.
        boolean hadFocus = actionBar.hasFocus();
        actionBar.enable(open);
        if (hadFocus) {
            requestFocus();
        }
        // An animated fade runs from the current alpha; without animation the alpha is set at
        // once.
        if (animate) {
            actionBar.animate().alpha(open ? 1.0f : 0.0f);
        } else {
            actionBar.setAlpha(open ? 1.0f : 0.0f);
        }
        if (actionBarStateMonitor != null) {
            actionBarStateMonitor.onActionBarStatusChange(open);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isActionBarOpen) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Both the down and the up event are consumed, but only the up closes the bar.
                    // One press therefore closes it once, and Back never reaches the normal
                    // dispatch while the bar is open.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        closeActionBar(true);
                    }
                    return true;

                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // the focus stays on the actions
                    return true;

                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}

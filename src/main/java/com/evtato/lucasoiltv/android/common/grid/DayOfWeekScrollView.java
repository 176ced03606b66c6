package com.evtato.lucasoiltv.android.common.grid;

import android.content.Context;
import androidx.appcompat.widget.AppCompatSpinner;
import android.util.AttributeSet;

/*
 *  This just represents a Spinner that lists the dates of the epg grid.
 */
public class DayOfWeekScrollView extends AppCompatSpinner {

    public DayOfWeekScrollView(Context context) {
        super(context);
    }

    public DayOfWeekScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayOfWeekScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
   }

    /**
     * This marks the date at the given position as the current date
     *
     * @param position int which represents the date.
     */

    public void positionDayOfWeekView(int position)
    {
        DayOfWeekAdapter dayOfWeekAdapter = (DayOfWeekAdapter) getAdapter();

        if(dayOfWeekAdapter == null)
        {
            return;
        }

        dayOfWeekAdapter.selectPosition(position);
    }
}

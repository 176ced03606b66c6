package com.evtato.lucasoiltv.android.common.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 *  This represents the day of week as a weekday and as a short month date.
 *      This is used to provide a way for the user to select a day of week to target the grid.
 */
public class DayOfWeekAdapter extends ArrayAdapter {

    // class used for TAG of any errors
    @SuppressWarnings("unused")
    private static final String TAG = DayOfWeekAdapter.class.getSimpleName();

    public DayOfWeekAdapter(Context context, Date startTime, int weekAdd)
    {
        // Each entry is one day, stepped 24 hours from startTime, and the first entry starts
        // marked as the current date.
        super(context, R.layout.day_of_week, R.id.day_of_week_text, populateDays(startTime, weekAdd));

        populateDays(startTime, weekAdd);
    }

    /**
     * weekAdd must be at least 1, or get(0) below throws IndexOutOfBoundsException.
     */
    private static DayOfWeekItem[] populateDays(Date startTime, int weekAdd)
    {
        List<DayOfWeekItem> timeDates = new ArrayList<>();
        Date newDate = (startTime);

        Calendar cal = Calendar.getInstance();
        cal.setTime(newDate);
        cal.add(Calendar.MINUTE, 0);
        newDate = cal.getTime();

        for(int count = 0; count < weekAdd; count++) {
            timeDates.add(new DayOfWeekItem(newDate));
            cal.setTime(newDate);
            // Each step adds 24 hours to the previous entry's time, not midnight-to-midnight days.
            cal.add(Calendar.HOUR, 24);
            newDate = cal.getTime();
        }
        timeDates.get(0).setIsCurrentDate(true);

        return timeDates.toArray(new DayOfWeekItem[timeDates.size()]);
    }

    /**
     * This get the position for the date in the dropdown. It also marks the date as the current
     * date.
     *
     * @param date figures out the Calendar date of an EPG timestamp and retuns that position
     * @return int of the position
     */
    public int getPositionForDate(Date date)
    {
        int calValue = 0;
        for(int position = 0; position < this.getCount(); position++) {
            DayOfWeekItem item = this.getItemAtPosition(position);
            item.setIsCurrentDate(false);
            Date currentDate = item.getDateTime();
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(date);

            Calendar objCal = Calendar.getInstance();
            objCal.setTime(currentDate);

            if (currentCal.get(Calendar.DAY_OF_YEAR) == objCal.get(Calendar.DAY_OF_YEAR)) {
                calValue = position;
                item.setIsCurrentDate(true);
            }
        }

        return calValue;
    }

    /**
     * Get Current item for a given position in the dropdown list
     *
     * @param position index of the required dropdown date
     * @return DayOfWeekItem representing the object
     */
    public DayOfWeekItem getItemAtPosition(int position)
    {
        // Returns null for positions at or past the end. Negative positions still go to getItem.
        return position < this.getCount() ?  (DayOfWeekItem) this.getItem(position)  : null;
    }

    /**
     * Set The current date for a given position in the dropdown list
     *
     * @param position index of the required dropdown date
     */
    public void selectPosition(int position)
    {
        // Leaves exactly one entry marked, or none when position is out of range.
        for(int x = 0; x <  this.getCount(); x++)
        {
            getItemAtPosition(x).setIsCurrentDate(false);
            if (x == position)
            {
                getItemAtPosition(x).setIsCurrentDate(true);
            }
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.day_of_week, parent, false);

            // The background is set only when the row is first inflated. Recycled rows keep it.
            convertView.setBackgroundColor(UIUtils.getGridSecondayColor());
        }
        TextView dayOfWeekTextLeft = (TextView) convertView.findViewById(R.id.day_of_week_text_left);
        TextView dayOfWeekTextRight = (TextView) convertView.findViewById(R.id.day_of_week_text_right);

        dayOfWeekTextLeft.setTextColor(UIUtils.getGridTextSecondayColor());
        // Clearing the top bit halves the alpha. For example, opaque 0xFF becomes 0x7F, so the
        // date is drawn at about half opacity.
        dayOfWeekTextRight.setTextColor(UIUtils.getGridTextSecondayColor() & 0x7FFFFFFF);

        View currentView = convertView.findViewById(R.id.day_of_week_text_selected);

        // Visibility is set on every bind because a recycled row may still show another day's
        // marker.
        if(getItemAtPosition(position).getIsCurrentDate())
        {
            currentView.setVisibility(View.VISIBLE);
        } else {
            currentView.setVisibility(View.INVISIBLE);
        }

        DayOfWeekItem item = getItemAtPosition(position);

        dayOfWeekTextLeft.setText(item.getDayOfWeek());
        dayOfWeekTextRight.setText(item.getLongDate());

        if(position == this.getCount()) {
            convertView.findViewById(R.id.day_of_week_seperator).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The closed spinner shows the short weekday of the selected entry. The icon is shown for
     * every theme except eLeanbackLike.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.day_of_week_selected, parent, false);
        }

        TextView dayOfWeekTextLeft = (TextView) convertView.findViewById(R.id.day_of_week_text);
        if(AppConsts.getGUITheme() != AppConsts.eGUITheme.eLeanbackLike)
        {
            convertView.findViewById(R.id.day_of_week_icon_mobile).setVisibility(View.VISIBLE);
        }
        dayOfWeekTextLeft.setTextColor(UIUtils.getGridTextSecondayColor());

        DayOfWeekItem item = getItemAtPosition(position);

        dayOfWeekTextLeft.setText(item.getWeekdayShort());

        return convertView;
    }

}

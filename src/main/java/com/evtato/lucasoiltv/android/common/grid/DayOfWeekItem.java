/*
 * Holds one day of the programme grid's date picker and formats it as a weekday name, a short
 * weekday with day number, or a month and day. A day matching the device's current date is shown
 * with the app's "today" string instead of a weekday. isCurrentDate marks the day the adapter
 * treats as current and is switched on and off by DayOfWeekAdapter.
 */
package com.evtato.lucasoiltv.android.common.grid;

import android.content.Context;

import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/*
 *  This represents one particular day of week from the EPG grid and how to present it.
 */
public class DayOfWeekItem {

    private Date dateTime;
    private boolean isCurrentDate;

    DayOfWeekItem(Date dateTime)
    {
        this.dateTime = dateTime;
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime);
        int minAdd = cal.get(Calendar.MINUTE);
        minAdd = minAdd % 59;
        cal.add(Calendar.MINUTE, minAdd * -1);
        int hourAdd = cal.get(Calendar.HOUR);
        hourAdd = hourAdd % 23;
        cal.add(Calendar.HOUR, hourAdd * -1);
        int secAdd = cal.get(Calendar.SECOND);
        secAdd = secAdd % 59;
        cal.add(Calendar.SECOND, secAdd * -1);

        isCurrentDate = false;

    }

    public String getDayOfWeek()
    {
        // Needs a current activity for the string lookup; it is only used when the day is today.
        Context ctx = App.getsCurrentActivity().getApplicationContext();

        Calendar today = Calendar.getInstance();
        Calendar objCal = Calendar.getInstance();
        objCal.setTime(dateTime);

        if(isSameDay(today.getTime(), objCal.getTime()))
        {
            return ctx.getString(R.string.epg_today_string);
        } else {
            // "EEEE" is the full weekday name in the default locale, such as "Wednesday".
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.getDefault());
            return formatter.format(dateTime);
        }
    }

    public String getWeekdayShort()
    {
        Context ctx = App.getsCurrentActivity().getApplicationContext();

        Calendar today = Calendar.getInstance();
        Calendar objCal = Calendar.getInstance();
        objCal.setTime(dateTime);

        if(isSameDay(today.getTime(), objCal.getTime()))
        {
            return ctx.getString(R.string.epg_today_string);
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("EEE dd", Locale.getDefault());

            // "EEE dd" upper-cased; in an English locale a Monday the 5th gives "MON 05".
            return formatter.format(dateTime).toUpperCase();
        }
    }

    public String getLongDate()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd", Locale.getDefault());
        // Unlike the weekday getters, this has no "today" case; in an English locale the 5th of
        // March gives "MAR 05".
        return formatter.format(dateTime).toUpperCase();
    }

    public Date getDateTime() {
        return dateTime;
    }

    public boolean getIsCurrentDate() {
        return isCurrentDate;
    }

    public void setIsCurrentDate(boolean isCurrentDate) {
        this.isCurrentDate = isCurrentDate;
    }

    /**
     * Compares calendar year and day of year in the default time zone, so 23:59 and 00:01 on the
     * next day count as different days.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        boolean sameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        boolean sameDay = calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);

        return (sameDay && sameYear);
    }

    @Override
    public String toString() {
        // Returns the weekday text, which is what an ArrayAdapter shows when it renders this item
        // as text.
        return getDayOfWeek();
    }

}

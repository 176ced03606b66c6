/*
 * Presents the days of a DayOfWeekScrollView as a vertical drawer list and reports the clicked
 * day's position to a listener. The drawer has no data of its own: its adapter reads count, items
 * and labels straight from the scroll view's adapter, so setup must run before the list is shown
 * or focused. The selected field tracks the row last highlighted, so only the most recently
 * selected row shows its day name in the bold typeface. When the widget itself gains focus it
 * hands focus to the list and moves it to the day the scroll view currently has selected.
 */
package com.evtato.lucasoiltv.android.tv.epg;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.common.grid.DayOfWeekItem;
import com.evtato.lucasoiltv.android.common.grid.DayOfWeekScrollView;
import com.evtato.lucasoiltv.android.mobile.UIUtils;

public class TVGridDayOfWeekDrawerWidget extends FrameLayout {

    private ListView dayList;
    private DayOfWeekScrollView dayOfWeekScrollView;
    private TimeSlotSelectedListener listener;
    private final Typeface sans_serif_light = Typeface.create("sans-serif-light", Typeface.NORMAL);
    private final Typeface sans_serif_black = Typeface.create("sans-serif-black", Typeface.NORMAL);
    /**
     * Row view last given the bold typeface, or null; kept so its day name can be set back to
     * light when another row is selected or the selection is cleared.
     */
    View selected = null;

    public TVGridDayOfWeekDrawerWidget(Context context) {
        super(context);
        init(context);
    }

    public TVGridDayOfWeekDrawerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TVGridDayOfWeekDrawerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tv_grid_day_of_week_selector_widget, this, true);
        this.dayList = (ListView) view.findViewById(R.id.tv_grid_dayselector_drawer_list);
        this.dayList.setBackgroundColor(UIUtils.getGridSecondayColor());
        // Divider of 1 pixel between day rows.
        this.dayList.setDividerHeight(1);
        this.dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Clicks pass the list position straight through; it matches the scroll view's
                    // positions because both read the same adapter.
                    listener.dateSelected(position);
                }
            }
        });

        this.dayList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The previous row is reset first, so moving from one day to the next leaves only
                // the newly selected day bold.
                if (selected != null) {
                    TextView dayOfWeekLeft = (TextView) selected.findViewById(R.id.day_of_week_text_left);
                    TextView dayOfWeekRight = (TextView) selected.findViewById(R.id.day_of_week_text_right);
                    dayOfWeekLeft.setTypeface(sans_serif_light);
                }
                TextView dayOfWeekLeft = (TextView) view.findViewById(R.id.day_of_week_text_left);
                TextView dayOfWeekRight = (TextView) view.findViewById(R.id.day_of_week_text_right);
                dayOfWeekLeft.setTypeface(sans_serif_black);

                selected = view;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (selected != null) {
                    TextView dayOfWeekLeft = (TextView) selected.findViewById(R.id.day_of_week_text_left);
                    TextView dayOfWeekRight = (TextView) selected.findViewById(R.id.day_of_week_text_right);
                    dayOfWeekLeft.setTypeface(sans_serif_light);
                }
                selected = null;
            }
        });

        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dayList.requestFocus();
                    // Mirrors the scroll view's current day each time focus enters, so the drawer
                    // opens on that day rather than on the last one browsed in it.
                    dayList.setSelection(dayOfWeekScrollView.getSelectedItemPosition());
                }
            }
        });
    }

    public void setup(DayOfWeekScrollView dayOfWeekScrollView, TimeSlotSelectedListener listener) {
        // The listener is cleared while the adapter, choice mode, selection and selector are
        // replaced and set only at the end, so no dateSelected call can reach it during setup.
        this.listener = null;
        this.dayOfWeekScrollView = dayOfWeekScrollView;
        dayList.setAdapter(new DrawerAdaptor());
        dayList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        dayList.setSelection(dayOfWeekScrollView.getSelectedItemPosition());
        dayList.setSelector(new ColorDrawable(UIUtils.getGridHighlightColor()));
        this.listener = listener;
    }

    private class DrawerAdaptor extends BaseAdapter {

        @Override
        public int getCount() {
            // Count and items come live from the scroll view's adapter, so the drawer lists the
            // same days in the same order.
            return dayOfWeekScrollView.getAdapter().getCount();
        }

        @Override
        public Object getItem(int position) {
            return dayOfWeekScrollView.getAdapter().getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the item's hashCode, so two items that hash alike share an id.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are, so every text, color and marker below is set
            // again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_grid_day_of_week_selector_widget_item, parent, false);
            }


            TextView dayOfWeekLeft = (TextView) convertView.findViewById(R.id.day_of_week_text_left);
            TextView dayOfWeekRight = (TextView) convertView.findViewById(R.id.day_of_week_text_right);
            dayOfWeekLeft.setTextColor(UIUtils.getGridTextSecondayColor());
            dayOfWeekRight.setTextColor(UIUtils.getGridTextSecondayColor());

            ImageView selected = (ImageView) convertView.findViewById(R.id.day_of_week_text_selected);
            // The marker shows only on the current date; INVISIBLE rather than GONE keeps its
            // space in the row layout on other days.
            if (((DayOfWeekItem) dayOfWeekScrollView.getAdapter().getItem(position)).getIsCurrentDate()) {
                selected.setVisibility(View.VISIBLE);
            } else {
                selected.setVisibility(View.INVISIBLE);
            }

            DayOfWeekItem item = (DayOfWeekItem) dayOfWeekScrollView.getAdapter().getItem(position);
            dayOfWeekLeft.setText(item.getDayOfWeek());
            dayOfWeekRight.setText(item.getLongDate());

            return convertView;
        }
    }

    public interface TimeSlotSelectedListener {
        void dateSelected(int position);
    }
}

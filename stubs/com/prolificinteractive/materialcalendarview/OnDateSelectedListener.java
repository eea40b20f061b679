// Stand-in for the material-calendarview library (not usable here: it needs the old android.support
// ViewPager). Called when the user selects (or deselects) a day.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}

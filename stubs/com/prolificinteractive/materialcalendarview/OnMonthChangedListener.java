// Stand-in for the material-calendarview library (not usable here: it needs the old android.support
// ViewPager). Called when the shown month (or week) changes.
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}

// Stand-in for the material-calendarview library (not usable here: it needs the old android.support
// ViewPager). Whether the calendar shows a whole month or a single week.
package com.prolificinteractive.materialcalendarview;

public enum CalendarMode {
    MONTHS(6),
    WEEKS(1);

    final int visibleWeeksCount;

    CalendarMode(int visibleWeeksCount) {
        this.visibleWeeksCount = visibleWeeksCount;
    }
}

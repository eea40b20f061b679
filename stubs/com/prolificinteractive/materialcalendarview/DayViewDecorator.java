// Stand-in for the material-calendarview library (not usable here: it needs the old android.support
// ViewPager). Decides which days a decorator applies to and decorates them through a DayViewFacade.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    /** Whether this decorator applies to the given day. */
    boolean shouldDecorate(CalendarDay day);

    /** Sets the decoration of the matching days on the facade. */
    void decorate(DayViewFacade view);
}

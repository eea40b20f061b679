// Stand-in for the material-calendarview library (not usable here: it needs the old android.support
// ViewPager). Collects what a DayViewDecorator sets on a day (disabled, text spans); MaterialCalendarView
// applies it.
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DayViewFacade {
    private boolean daysDisabled;
    private final List<Object> spans = new ArrayList<>();

    /** Marks the decorated days as not selectable. */
    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    boolean areDaysDisabled() {
        return daysDisabled;
    }

    /** Adds a text span (e.g. ForegroundColorSpan) to the decorated days' labels. */
    public void addSpan(Object span) {
        if (span != null) {
            spans.add(span);
        }
    }

    List<Object> getSpans() {
        return Collections.unmodifiableList(spans);
    }

    void reset() {
        daysDisabled = false;
        spans.clear();
    }
}

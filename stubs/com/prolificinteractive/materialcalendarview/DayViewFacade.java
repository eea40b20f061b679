// Stand-in for the material-calendarview library (not usable here: it needs the old android.support
// ViewPager). Collects what a DayViewDecorator sets on a day; MaterialCalendarView applies it.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DayViewFacade {
    private boolean daysDisabled;
    private Drawable backgroundDrawable;
    private Drawable selectionDrawable;
    private final List<Object> spans = new ArrayList<>();

    /** Marks the decorated days as not selectable. */
    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    public boolean areDaysDisabled() {
        return daysDisabled;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        this.backgroundDrawable = drawable;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public void setSelectionDrawable(Drawable drawable) {
        this.selectionDrawable = drawable;
    }

    public Drawable getSelectionDrawable() {
        return selectionDrawable;
    }

    /** Adds a text span (e.g. ForegroundColorSpan) to the decorated days' labels. */
    public void addSpan(Object span) {
        if (span != null) {
            spans.add(span);
        }
    }

    public List<Object> getSpans() {
        return Collections.unmodifiableList(spans);
    }

    void reset() {
        daysDisabled = false;
        backgroundDrawable = null;
        selectionDrawable = null;
        spans.clear();
    }
}

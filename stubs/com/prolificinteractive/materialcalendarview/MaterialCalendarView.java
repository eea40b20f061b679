// Stand-in for the material-calendarview library (not usable here: it needs the old android.support
// ViewPager). A working calendar view: it shows a month (or one week) as a grid of days with a top
// bar to page between months, holds the selected day and the minimum/maximum dates, applies
// DayViewDecorators (disabled days cannot be picked) and calls its date and month listeners.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A calendar view built from plain LinearLayouts and TextViews, with no paging or animation. Each
 * render() discards the grid and rebuilds every cell from currentDate, the display mode, the
 * minimum and maximum dates and the decorators. The top bar buttons, setCurrentDate and taps on
 * days change currentDate, and they report a new month or week only when the shown span changes.
 */
public class MaterialCalendarView extends LinearLayout {

    private static final int SELECTED_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int DISABLED_TEXT_COLOR = Color.rgb(0x9E, 0x9E, 0x9E);

    private final LinearLayout topBar;
    private final TextView title;
    private final LinearLayout grid;

    private CalendarMode calendarMode = CalendarMode.MONTHS;
    private CalendarDay minimumDate;
    private CalendarDay maximumDate;
    private CalendarDay selectedDate;
    /** Any day of the shown month (MONTHS) or week (WEEKS). */
    private CalendarDay currentDate = CalendarDay.today();
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangedListener monthChangedListener;
    private State state = new State(new StateBuilder());

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        topBar = new LinearLayout(context);
        topBar.setOrientation(HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(v -> goToPrevious());
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> goToNext());
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        topBar.addView(previous, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        topBar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        topBar.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekDays = new LinearLayout(context);
        weekDays.setOrientation(HORIZONTAL);
        for (String name : new String[]{"S", "M", "T", "W", "T", "F", "S"}) {
            TextView label = new TextView(context);
            label.setText(name);
            label.setGravity(Gravity.CENTER);
            weekDays.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        render();
    }

    public State state() {
        return state;
    }

    public void setTopbarVisible(boolean visible) {
        topBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(CalendarDay date) {
        selectedDate = date;
        render();
    }

    /** Shows the month (or week) holding the given day; animation is not drawn here. */
    public void setCurrentDate(CalendarDay day, boolean useSmoothScroll) {
        if (day == null) {
            return;
        }
        boolean changed = !sameSpan(currentDate, day);
        currentDate = day;
        render();
        if (changed) {
            dispatchMonthChanged();
        }
    }

    /** Decorators may be null (a caller passes a nullable decorator); nulls are skipped. */
    public void addDecorators(DayViewDecorator... newDecorators) {
        if (newDecorators == null) {
            return;
        }
        for (DayViewDecorator decorator : newDecorators) {
            if (decorator != null) {
                decorators.add(decorator);
            }
        }
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthChangedListener = listener;
    }

    private void goToPrevious() {
        Calendar calendar = currentDate.getCalendar();
        if (calendarMode == CalendarMode.WEEKS) {
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
        }
        moveTo(CalendarDay.from(calendar));
    }

    private void goToNext() {
        Calendar calendar = currentDate.getCalendar();
        if (calendarMode == CalendarMode.WEEKS) {
            calendar.add(Calendar.DAY_OF_MONTH, 7);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 1);
        }
        moveTo(CalendarDay.from(calendar));
    }

    private void moveTo(CalendarDay day) {
        if (minimumDate != null && day.isBefore(minimumDate) && !sameSpan(day, minimumDate)) {
            return;
        }
        if (maximumDate != null && day.isAfter(maximumDate) && !sameSpan(day, maximumDate)) {
            return;
        }
        currentDate = day;
        render();
        dispatchMonthChanged();
    }

    private void dispatchMonthChanged() {
        if (monthChangedListener != null) {
            monthChangedListener.onMonthChanged(this, currentDate);
        }
    }

    /** Called when a day cell is tapped: it becomes the single selected day. */
    void onDayClicked(CalendarDay day) {
        selectedDate = day;
        if (!sameSpan(day, currentDate)) {
            currentDate = day;
            dispatchMonthChanged();
        }
        render();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(this, day, true);
        }
    }

    private boolean sameSpan(CalendarDay a, CalendarDay b) {
        if (calendarMode == CalendarMode.WEEKS) {
            return firstDayOfWeek(a).equals(firstDayOfWeek(b));
        }
        return a.getYear() == b.getYear() && a.getMonth() == b.getMonth();
    }

    /**
     * Weeks here always start on Sunday, and the header labels are fixed English single letters.
     * The library instead takes the first day of the week from the default locale unless one is
     * set.
     */
    private static CalendarDay firstDayOfWeek(CalendarDay day) {
        Calendar calendar = day.getCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return CalendarDay.from(calendar);
    }

    private boolean inRange(CalendarDay day) {
        return (minimumDate == null || !day.isBefore(minimumDate))
                && (maximumDate == null || !day.isAfter(maximumDate));
    }

    private void render() {
        if (grid == null) {
            return;
        }
        grid.removeAllViews();
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentDate.getDate()));

        Calendar cursor;
        if (calendarMode == CalendarMode.WEEKS) {
            cursor = firstDayOfWeek(currentDate).getCalendar();
        } else {
            Calendar first = currentDate.getCalendar();
            first.set(Calendar.DAY_OF_MONTH, 1);
            cursor = firstDayOfWeek(CalendarDay.from(first)).getCalendar();
        }
        DayViewFacade facade = new DayViewFacade();
        for (int week = 0; week < calendarMode.visibleWeeksCount; week++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int i = 0; i < 7; i++) {
                CalendarDay day = CalendarDay.from(cursor);
                row.addView(dayCell(day, facade), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                cursor.add(Calendar.DAY_OF_MONTH, 1);
            }
            grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View dayCell(CalendarDay day, DayViewFacade facade) {
        facade.reset();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                decorator.decorate(facade);
            }
        }
        // Days outside the shown month or the minimum and maximum range are still drawn here, in
        // grey. Out-of-range days cannot be tapped, but out-of-month days inside the range can be.
        // The library's default display settings leave both kinds out.
        boolean outOfMonth = calendarMode == CalendarMode.MONTHS && day.getMonth() != currentDate.getMonth();
        boolean enabled = inRange(day) && !facade.areDaysDisabled();

        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 16, 0, 16);
        SpannableString label = new SpannableString(String.valueOf(day.getDay()));
        for (Object span : facade.getSpans()) {
            label.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        cell.setText(label);
        if (day.equals(selectedDate)) {
            cell.setBackgroundColor(SELECTED_COLOR);
            cell.setTextColor(Color.WHITE);
        } else if (!enabled || outOfMonth) {
            cell.setTextColor(DISABLED_TEXT_COLOR);
        } else {
            cell.setTextColor(Color.BLACK);
        }
        cell.setEnabled(enabled);
        if (enabled) {
            cell.setOnClickListener(v -> onDayClicked(day));
        }
        cell.setContentDescription(day.toString());
        return cell;
    }

    /** The calendar's settings; edit() starts a StateBuilder that commit() applies. */
    public class State {
        private final CalendarMode calendarMode;
        private final CalendarDay minimumDate;
        private final CalendarDay maximumDate;

        State(StateBuilder builder) {
            calendarMode = builder.calendarMode;
            minimumDate = builder.minimumDate;
            maximumDate = builder.maximumDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(this);
        }
    }

    public class StateBuilder {
        private CalendarMode calendarMode = CalendarMode.MONTHS;
        private CalendarDay minimumDate;
        private CalendarDay maximumDate;

        StateBuilder() {
        }

        StateBuilder(State state) {
            calendarMode = state.calendarMode;
            minimumDate = state.minimumDate;
            maximumDate = state.maximumDate;
        }

        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            calendarMode = mode == null ? CalendarMode.MONTHS : mode;
            return this;
        }

        public StateBuilder setMinimumDate(Date date) {
            minimumDate = date == null ? null : new CalendarDay(date);
            return this;
        }

        public StateBuilder setMaximumDate(Date date) {
            maximumDate = date == null ? null : new CalendarDay(date);
            return this;
        }

        public void commit() {
            state = new State(this);
            MaterialCalendarView.this.calendarMode = calendarMode;
            MaterialCalendarView.this.minimumDate = minimumDate;
            MaterialCalendarView.this.maximumDate = maximumDate;
            render();
        }
    }
}

/*
 * Marks the calendar days before today. shouldDecorate picks those days, and decorate disables
 * them and colours their text with the hint grey.
 */
package com.dalredex.patient.commons.helper

import android.content.Context
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.dalredex.patient.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

/**
 * Greys out the days before today on a calendar and makes them unselectable.
 */
class PastDayDecorator(private val context: Context) : DayViewDecorator {

    /**
     * Today is not before today, so it stays selectable.
     */
    override fun shouldDecorate(day: CalendarDay): Boolean = day.isBefore(CalendarDay.today())

    override fun decorate(view: DayViewFacade) {
        view.setDaysDisabled(true)
        view.addSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey_texthint)))
    }
}

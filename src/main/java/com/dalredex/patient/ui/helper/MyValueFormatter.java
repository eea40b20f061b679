/*
 * Formats chart numbers with thousands grouping and exactly one decimal place, for point values
 * and for axis labels; every branch of getAxisLabel uses this same pattern.
 */
package com.dalredex.patient.ui.helper;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class MyValueFormatter extends ValueFormatter {
    /**
     * Uses default-locale symbols; in an English locale 1234.56 becomes "1,234.6".
     */
    private final DecimalFormat mFormat = new DecimalFormat("###,###,###,##0.0");

    public String getFormattedValue(float value) {
        return this.mFormat.format(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return axis instanceof XAxis?this.mFormat.format(value):(value > 0.0F?this.mFormat.format(value):this.mFormat.format(value));
    }
}

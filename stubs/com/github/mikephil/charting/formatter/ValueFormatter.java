// Stand-in for MPAndroidChart (chart renderer, not served): a plain stand-in with only what the
// app's chart helpers (XYMarkerView, MyValueFormatter) extend or call.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns chart values into the text shown for them. */
public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}

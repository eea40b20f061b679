// Stand-in for MPAndroidChart (chart renderer, not served): a plain stand-in with only what the
// app's chart helpers (XYMarkerView, MyValueFormatter) extend or call.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}

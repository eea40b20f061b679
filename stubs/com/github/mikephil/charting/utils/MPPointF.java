// Stand-in for MPAndroidChart (chart renderer, not served): a plain stand-in with only what the
// app's chart helpers (XYMarkerView, MyValueFormatter) extend or call.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

// Stand-in for MPAndroidChart (chart renderer, not served): a plain stand-in with only what the
// app's chart helpers (XYMarkerView, MyValueFormatter) extend or call.
package com.github.mikephil.charting.data;

/** One chart value: x, y and the data object attached to it. */
public class Entry {
    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}

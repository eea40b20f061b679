/*
 * Popup shown over a highlighted chart entry: the entry's x value indexes a caller-supplied list
 * of date labels, and the text joins that date, the entry's attached data and its y value.
 */
package com.dalredex.patient.ui.helper;

import android.content.Context;
import android.widget.TextView;

import com.dalredex.patient.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class XYMarkerView extends MarkerView {
    private final TextView tvContent;
    private final DecimalFormat format;
    private final ArrayList<String> values;

    public XYMarkerView(Context context, ArrayList<String> values) {
        super(context, R.layout.custom_marker_view);
        this.values = values;
        this.tvContent = (TextView)this.findViewById(R.id.tvContent);
        // No integer digit is required, so 0.5 shows as ".5" while 12.34 shows as "12.3".
        this.format = new DecimalFormat("###.0");

    }

    public void refreshContent(Entry e, Highlight highlight) {
        // x is truncated to an index, so x=2.7 reads element 2; when x is past the end of the list
        // the text keeps its previous content.
        if (this.values.size() > e.getX()) {
            String date = values.get((int) e.getX());
            this.tvContent.setText(String.format("Date: %s, %s : %s", date, e.getData().toString(), this.format.format(e.getY())));
        }
        super.refreshContent(e, highlight);
    }

    public MPPointF getOffset() {
        // Moves the marker left by half its width and up by its full height, so it sits centered
        // above the touched point.
        return new MPPointF(-(this.getWidth() / 2.0F), -this.getHeight());
    }
}

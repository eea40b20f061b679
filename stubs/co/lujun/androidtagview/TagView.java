// Stand-in for the androidtagview library (co.lujun, not served). One tag: its text, shown in a
// rounded box, and a cross that is shown while the container has a click listener.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TagView extends LinearLayout {

    /** Tag events, as the library declares them. */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    private final TextView label;
    private final TextView cross;
    private final String text;

    TagView(Context context, String text) {
        super(context);
        this.text = text;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        setPadding(padding, dp(4), padding, dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xE3, 0xF2, 0xFD));
        background.setStroke(dp(1), Color.rgb(0x90, 0xCA, 0xF9));
        background.setCornerRadius(dp(14));
        setBackground(background);

        label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        addView(label);

        cross = new TextView(context);
        cross.setText("\u00D7");
        cross.setTextColor(Color.rgb(0x42, 0x42, 0x42));
        cross.setPadding(dp(6), 0, 0, 0);
        cross.setVisibility(GONE);
        addView(cross);
    }

    String getText() {
        return text;
    }

    void setTagTypeface(Typeface typeface) {
        label.setTypeface(typeface);
    }

    void bind(int position, OnTagClickListener listener) {
        if (listener == null) {
            setOnClickListener(null);
            setOnLongClickListener(null);
            cross.setOnClickListener(null);
            cross.setVisibility(GONE);
            setClickable(false);
            setLongClickable(false);
            return;
        }
        setOnClickListener(v -> listener.onTagClick(position, text));
        setOnLongClickListener(v -> {
            listener.onTagLongClick(position, text);
            return true;
        });
        // The cross shows only while a listener is bound, and a null listener hides it. In the
        // library its visibility follows the container's enable-cross setting, whatever the
        // listener.
        cross.setVisibility(VISIBLE);
        cross.setOnClickListener(v -> listener.onTagCrossClick(position));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

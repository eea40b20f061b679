// Stand-in for the Tooltip library (com.tooltip, not served): a working tooltip, a popup holding a
// text below its anchor view, with the text's colour, size and typeface, tap listener and
// cancel-on-outside-touch taken from the Builder.
package com.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Builder gathers the options, and show() builds the popup at once and drops it below the anchor,
 * aligned to the anchor's end edge. setTextSize reads the dimension through the anchor's context
 * when it is called, and an unset size keeps the TextView default. Taps on the text reach the
 * listener only when one was set. Cancel-on-outside-touch also makes the popup focusable.
 */
public class Tooltip {

    private final PopupWindow popup;
    private final View anchor;

    private Tooltip(Builder builder) {
        anchor = builder.anchor;
        Context context = anchor.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(8 * density);

        TextView text = new TextView(context);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        if (builder.textSizePx > 0) text.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.textSizePx);
        if (builder.typeface != null) text.setTypeface(builder.typeface);
        text.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(4 * density);
        text.setBackground(background);

        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.cancelable);
        popup.setFocusable(builder.cancelable);

        final OnClickListener listener = builder.onClickListener;
        text.setOnClickListener(v -> {
            if (listener != null) listener.onClick(Tooltip.this);
        });
    }

    private Tooltip showBelowAnchor() {
        popup.showAsDropDown(anchor, 0, 0, Gravity.END);
        return this;
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        private final View anchor;
        private CharSequence text = "";
        private int textColor = Color.WHITE;
        private int backgroundColor = Color.DKGRAY;
        private float textSizePx;
        private Typeface typeface;
        private boolean cancelable;
        private OnClickListener onClickListener;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setText(String text) {
            this.text = text == null ? "" : text;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        /** Takes a dimension resource id, as the library does. */
        public Builder setTextSize(int dimenRes) {
            this.textSizePx = anchor.getContext().getResources().getDimension(dimenRes);
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        public Tooltip show() {
            return new Tooltip(this).showBelowAnchor();
        }
    }
}

// Stand-in for the Tooltip library (com.tooltip, not served): told when the shown tooltip is tapped.
package com.tooltip;

public interface OnClickListener {
    void onClick(Tooltip tooltip);
}

// Stand-in for the OpenTok Android SDK (com.opentok.android, not served): the renderer of a video
// view. It only keeps the style keys and values it is given; there is no video to render.
package com.opentok.android;

import java.util.HashMap;
import java.util.Map;

public class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";
    public static final String STYLE_VIDEO_FIT = "STYLE_VIDEO_FIT";

    private final Map<String, String> styles = new HashMap<>();

    BaseVideoRenderer() {
    }

    public void setStyle(String key, String value) {
        styles.put(key, value);
    }

    public String getStyle(String key) {
        return styles.get(key);
    }
}

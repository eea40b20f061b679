// Stand-in for Facebook's SoLoader: a plain stand-in. The app loads no native library through it,
// and the real init() scans native-library folders, which a JVM host (Robolectric) does not have.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private SoLoader() {
    }

    public static void init(Context context, boolean nativeExopackage) {
    }
}

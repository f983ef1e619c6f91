// Stand-in for MPAndroidChart's Utils (shrunk name j.h, d() = getSDKInt).
// MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.j;

import android.os.Build;

/**
 * Chart helpers.
 */
public class h {

    /** The platform's SDK level. */
    public static int d() {
        return Build.VERSION.SDK_INT;
    }
}

// Stand-in for MPAndroidChart's Utils. MPAndroidChart is not served by a registry here.
package com.github.mikephil.charting.utils;

import android.os.Build;

/**
 * Chart helpers.
 */
public class Utils {

    /** The platform's SDK level. */
    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}

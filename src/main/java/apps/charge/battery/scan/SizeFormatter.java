/*
 * Turns a count into short text with two decimals below 10, one below 100 and none above, after
 * scaling by steps of 1024. formatBytes adds a KB, MB or GB unit, while formatNumber adds no unit
 * and swaps a comma decimal separator for a dot.
 */
package apps.charge.battery.scan;

import java.text.DecimalFormat;

public class SizeFormatter {
    public static String formatBytes(double bytes) {
        String value = null;
        // Everything under 1 MiB, including values under 1024, is shown in KB: 1536 bytes gives
        // 1.5 KB.
        if (bytes < 1048576) {
            bytes /= 1024;
            // Decimals shrink as the value grows: 1.234 gives 1.23, 12.34 gives 12.3, 123.4 gives
            // 123.
            if (bytes < 10)
                value = new DecimalFormat("#.##").format(bytes);
            else if (bytes < 100)
                value = new DecimalFormat("#.#").format(bytes);
            else
                value = new DecimalFormat("#").format(bytes);
            value += " KB";
        } else if (bytes < 1073741824) {
            // 5,242,880 bytes divides to 5 and prints 5 MB, since the # patterns drop trailing
            // zeros.
            bytes /= 1048576;
            if (bytes < 10)
                value = new DecimalFormat("#.##").format(bytes);
            else if (bytes < 100)
                value = new DecimalFormat("#.#").format(bytes);
            else
                value = new DecimalFormat("#").format(bytes);
            value += " MB";
        } else {
            // There is no unit beyond GB, so large values keep growing in GB: 2,199,023,255,552
            // bytes gives 2048 GB.
            bytes /= 1073741824;
            if (bytes < 10)
                value = new DecimalFormat("#.##").format(bytes);
            else if (bytes < 100)
                value = new DecimalFormat("#.#").format(bytes);
            else
                value = new DecimalFormat("#").format(bytes);
            value += " GB";
        }
        return value;
    }

    public static String formatNumber(double bytes) {
        String value = null;
        // Below 1024 the value is printed unscaled; from 1024 up it is divided by 1024 or 1048576,
        // with no suffix to show which.
        if (bytes < 1024) {
            if (bytes < 10)
                value = new DecimalFormat("#.##").format(bytes);
            else if (bytes < 100)
                value = new DecimalFormat("#.#").format(bytes);
            else
                value = new DecimalFormat("#").format(bytes);
        } else if (bytes < 1048576) {
            bytes /= 1024;
            if (bytes < 10)
                value = new DecimalFormat("#.##").format(bytes);
            else if (bytes < 100)
                value = new DecimalFormat("#.#").format(bytes);
            else
                value = new DecimalFormat("#").format(bytes);
        } else {
            bytes /= 1048576;
            if (bytes < 10)
                value = new DecimalFormat("#.##").format(bytes);
            else if (bytes < 100)
                value = new DecimalFormat("#.#").format(bytes);
            else
                value = new DecimalFormat("#").format(bytes);
        }
        // DecimalFormat follows the default locale's separator; these patterns have no grouping,
        // so only a decimal comma is replaced.
        value = value.replace(',', '.');
        return value;
    }
}

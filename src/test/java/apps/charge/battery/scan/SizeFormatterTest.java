/*
 * Checks SizeFormatter's texts for byte sizes and plain numbers, setting the default locale
 * because the output depends on it.
 */
package apps.charge.battery.scan;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import org.junit.Test;

/** The sizes the junk and app screens show. */
public class SizeFormatterTest {

    @Test
    public void bytesGetTheirUnitAndFewerDecimalsAsTheyGrow() {
        Locale.setDefault(Locale.US);
        assertEquals("0.5 KB", SizeFormatter.formatBytes(512));
        assertEquals("42.3 KB", SizeFormatter.formatBytes(42.34 * 1024));
        // 150.6 KB has three whole digits and is shown as 151 with no decimals, and 2 GB drops a
        // trailing zero.
        assertEquals("151 KB", SizeFormatter.formatBytes(150.6 * 1024));
        assertEquals("1.5 MB", SizeFormatter.formatBytes(1.5 * 1048576));
        assertEquals("2 GB", SizeFormatter.formatBytes(2.0 * 1073741824));
    }

    @Test
    public void numbersKeepADotInEveryLocale() {
        Locale.setDefault(Locale.GERMANY);
        try {
            // 12345 divided by 1024 is about 12.06, shown as 12.1 with a dot although the German
            // locale uses a comma; 999 stays undivided.
            assertEquals("12.1", SizeFormatter.formatNumber(12345));
            assertEquals("2", SizeFormatter.formatNumber(2048));
            assertEquals("999", SizeFormatter.formatNumber(999));
        } finally {
            // The locale is a JVM-wide default, so it is restored for later tests even when an
            // assertion fails.
            Locale.setDefault(Locale.US);
        }
    }
}

package apps.charge.battery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.support.v4.content.ContextCompat;
import apps.charge.battery.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** load fills the theme colours from resources and the drawable ids the charts and stages use. */
@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {

    @Test
    public void loadReadsColoursAndDrawables() {
        Application app = RuntimeEnvironment.getApplication();
        ThemeColors.load(app);
        assertEquals(app.getResources().getColor(R.color.color_primary), ThemeColors.primaryColor);
        assertEquals(0x661E88E5, ThemeColors.FILL_COLOR);
        assertNotNull(ContextCompat.getDrawable(app, ThemeColors.FILL_DRAWABLE));
        assertNotNull(ContextCompat.getDrawable(app, ThemeColors.chargingBackgroundRes));
    }
}

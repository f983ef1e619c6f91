/*
 * Sets the static level and plug that SmartLockActivity reads, then builds it. The test checks the
 * window flag that shows it over the lock screen, the level and state texts, and that the close
 * button finishes it.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.TextView;
import apps.charge.battery.R;
import apps.charge.battery.util.ThemeColors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The charging screen over the lock screen: level and state from the service, closed by the user. */
@RunWith(RobolectricTestRunner.class)
public class SmartLockActivityTest {

    @Test
    public void showsLevelAndChargingStateOverTheLockScreenUntilClosed() {
        // These are set before the activity is built, since its texts come from these static
        // fields. A plugged value of 2 is nonzero, which the screen shows as Charging.
        ThemeColors.batteryLevel = 57;
        ThemeColors.plugged = 2;
        Activity activity = Robolectric.buildActivity(SmartLockActivity.class).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals("57%", ((TextView) activity.findViewById(R.id.tv_smart_lock_level)).getText().toString());
        assertEquals("Charging", ((TextView) activity.findViewById(R.id.tv_smart_lock_state)).getText().toString());

        activity.findViewById(R.id.btn_smart_lock_close).performClick();
        assertTrue(activity.isFinishing());
    }
}

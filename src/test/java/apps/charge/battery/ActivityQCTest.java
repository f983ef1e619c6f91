/*
 * Starts the main activity in Robolectric and checks that it shows MainFragment and starts
 * MyService. It then opens the navigation drawer and taps each of its rows in turn. tap finds a
 * row by its title and checks the next started intent, and slidOpen advances the drawer animation
 * by hand so its open state can be asserted.
 */
package apps.charge.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import apps.charge.battery.activity.*;
import apps.charge.battery.myservice.MyService;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen: the service and the home screen at start, the drawer its menu button opens. */
@RunWith(RobolectricTestRunner.class)
public class ActivityQCTest {

    private ActivityQC activity;

    /** Taps the drawer row with the given title and returns what it started. */
    private Intent tap(int title, Class<?> screen) {
        ArrayList<View> found = new ArrayList<>();
        // Every view showing the title is collected; the last one in tree order is taken and its
        // parent, the row, is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(title), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(found.size() - 1).getParent()).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A null screen means the row starts an intent without a component, such as a view action
        // on an address.
        assertEquals(screen == null ? null : new ComponentName(activity, screen), started.getComponent());
        return started;
    }

    /** Lets the drawer slide; Robolectric draws no frames, so it is stepped by hand. */
    private static boolean slidOpen(DrawerLayout drawer) {
        // Thirty steps of 20 ms give the drawer 600 ms of simulated time; computeScroll moves it
        // on after each step.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void startsTheServiceShowsHomeAndTheMenuButtonOpensTheDrawerWhoseItemsOpenTheirScreens() {
        activity = Robolectric.buildActivity(ActivityQC.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof MainFragment);
        assertEquals(new ComponentName(activity, MyService.class), shadowOf(activity).getNextStartedService().getComponent());
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        activity.findViewById(R.id.btn_menu).performClick();
        assertTrue(slidOpen(drawer));

        tap(R.string.saving_mode, BatterySaverActivity.class);
        // The KILL extra must be sent and be false here; with no extra, the default of true would
        // fail the check.
        assertFalse(tap(R.string.clean_up, CleanJunkActivity.class).getBooleanExtra("KILL", true));
        assertFalse(tap(R.string.device_cooler, CoolDownCPUActivity.class).getBooleanExtra("KILL", true));
        tap(R.string.bt_main_AppManager, MonitorActivity.class);
        tap(R.string.device_info, BatteryInfoActivity.class);
        tap(R.string.action_settings, SettingActivity.class);
        // Uninstall opens the device-admin screen with UNINSTALL set to true.
        assertTrue(tap(R.string.uninstall, DeviceAdminActivity.class).getBooleanExtra("UNINSTALL", false));
        tap(R.string.about_us_privacy_policy, PolicyView.class);
        Intent more = tap(R.string.more_app, null);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", more.getDataString());
        assertEquals(more.getDataString(), tap(R.string.battery_doctor_studio, null).getDataString());
        // After the two external links, the drawer has closed.
        assertFalse(slidOpen(drawer));
    }
}

/*
 * Checks IgnoreAppActivity against two fake installed apps, Alpha and Beta. It covers moving apps
 * between the ignored list and the candidate list, and a case-insensitive name search that cancel
 * undoes. The open helper routes the screen's AsyncTask work through a paused executor and then
 * drains it, so the lists are loaded before any assert. Each test shares one SettingsStore with
 * the screen's data, and close releases it after every test.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.schedule.AppInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The ignored-apps screen lists the installed apps, adds and removes them, and searches. */
@RunWith(RobolectricTestRunner.class)
public class IgnoreAppActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own store, closed by close.
     */
    private final SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());

    @Before
    public void installApps() {
        // Each label maps to the package com.example.<label in lower case>, which is how the tests
        // find the rows.
        for (String name : new String[]{"Alpha", "Beta"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name.toLowerCase();
            info.versionName = "1";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    @After
    public void close() {
        store.close();
    }

    private IgnoreAppActivity open() {
        // AsyncTask work is queued on a paused executor instead of running at once, so runAll can
        // finish it at a known point.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        IgnoreAppActivity activity = Robolectric.buildActivity(IgnoreAppActivity.class).setup().get();
        background.runAll();
        // Idling the main looper delivers the loaded lists to the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int positionOf(ListView list, String packageName) {
        // Returns -1 when the package is absent, which the tests use to show an app has left a
        // list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AppInfo) list.getAdapter().getItem(i)).getPackageName().equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void addsAndRemovesIgnoredApps() {
        store.addIgnoredPackage("com.example.alpha");
        IgnoreAppActivity activity = open();
        ListView ignored = (ListView) activity.findViewById(R.id.list_view);
        ListView others = (ListView) activity.findViewById(R.id.list_view_app);
        // Only the pre-stored Alpha is ignored, so exactly one row is shown.
        assertEquals(1, ignored.getAdapter().getCount());
        assertEquals("Alpha", ((TextView) ignored.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());

        // The add button switches the screen to the list of candidate apps.
        activity.findViewById(R.id.btn_add).performClick();
        // The item is clicked by position, with no row view needed.
        others.performItemClick(null, positionOf(others, "com.example.beta"), 0);
        // Picking Beta stores it as ignored and drops it from the candidates.
        assertTrue(store.getWhitelist().contains("com.example.beta"));
        assertEquals(-1, positionOf(others, "com.example.beta"));

        // Back returns to the ignored list, which now holds Alpha and Beta.
        activity.onBackPressed();
        assertEquals(2, ignored.getAdapter().getCount());
        ignored.performItemClick(null, positionOf(ignored, "com.example.alpha"), 0);
        // A click on Alpha in the ignored list removes it, leaving Beta as the only stored
        // package.
        assertEquals("[com.example.beta]", store.getWhitelist().toString());
    }

    @Test
    public void searchFiltersTheShownListByNameAndCancelRestoresIt() {
        IgnoreAppActivity activity = open();
        ListView others = (ListView) activity.findViewById(R.id.list_view_app);
        // The count is read rather than fixed, so the check holds whatever else the package
        // manager lists.
        int all = others.getAdapter().getCount();
        activity.findViewById(R.id.btn_add).performClick();
        activity.findViewById(R.id.btn_search).performClick();
        ((EditText) activity.findViewById(R.id.edt_search)).setText("BET");
        assertEquals(1, others.getAdapter().getCount());

        // Cancel clears the filter and restores the full candidate count.
        activity.findViewById(R.id.icon_cancel).performClick();
        assertEquals(all, others.getAdapter().getCount());
    }

    @Test
    public void addingWhileTheIgnoredListIsSearchedOffersTheCandidates() {
        store.addIgnoredPackage("com.example.alpha");
        IgnoreAppActivity activity = open();
        ListView others = (ListView) activity.findViewById(R.id.list_view_app);
        EditText search = (EditText) activity.findViewById(R.id.edt_search);
        activity.findViewById(R.id.btn_search).performClick();
        // The search starts on the ignored list before add is pressed.
        search.setText("ALP");
        // Add is pressed while that search is still open.
        activity.findViewById(R.id.btn_add).performClick();
        activity.findViewById(R.id.btn_search).performClick();
        search.setText("BET");
        // The new search filters the candidates and finds Beta alone.
        assertEquals(1, others.getAdapter().getCount());

        activity.findViewById(R.id.icon_cancel).performClick();
        // After cancel, Alpha stays out of the candidates because it is ignored.
        assertEquals(-1, positionOf(others, "com.example.alpha"));
    }
}

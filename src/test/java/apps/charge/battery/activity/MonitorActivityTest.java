/*
 * Drives the app manager screen end to end under Robolectric. install and RunningAppsShadow.run
 * register packages and running services. open routes the screen's AsyncTask work onto a paused
 * executor, so load can release that work and then drain the main looper. rows flattens a list
 * into one string that the assertions compare. choose and the receiveResult calls play the part of
 * the system screens the app starts, feeding RESULT_OK or RESULT_CANCELED back so each test can
 * check what the screen does with them.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import apps.charge.battery.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app manager as a user runs it: tabs, installed apps with their options, running apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningAppsShadow.class)
public class MonitorActivityTest {
    /**
     * Robolectric's package manager for the test application; packages installed here are what the
     * installed list reads.
     */
    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

    /** Installs an app of codeSize bytes, as a system app when system is set. */
    private void install(String pkg, String label, boolean system, long codeSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Without FLAG_SYSTEM the app lands among the user apps; with it, the app is listed under
        // the "System apps" group, as the expected row order shows.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        // The size is attached through PackageStats so the shadow's size query can report
        // codeSize; for example 3 << 20 = 3145728 bytes, which the row shows as "3 MB".
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = codeSize;
        shadowOf(pm).addPackage(info, stats);
    }

    /**
     * Holds the screen's background tasks until load runs them, so a test decides when the lists
     * fill and can deliver results before they do.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActivityController<MonitorActivity> screen;

    /** Opens the screen and lets both lists load. */
    private MonitorActivity open() {
        // Must be set before the activity is built, or its AsyncTasks would not be queued on
        // background.
        ShadowPausedAsyncTask.overrideExecutor(background);
        screen = Robolectric.buildActivity(MonitorActivity.class).setup();
        return load();
    }

    /** Lets the screen's lists load. */
    private MonitorActivity load() {
        // Background work runs first and the main looper second, so results the tasks post back to
        // the UI thread are applied before screen.get() is read.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** The text of every row of a list, as shown. */
    private static String rows(ListView list) {
        // A ListView has no child rows until laid out; populateItems creates them so that
        // getChildAt works.
        shadowOf(list).populateItems();
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row type has only some of these views and missing ids are skipped, so an app
            // row reads "Notes 3 MB " and a group header reads "System apps (1) ".
            for (int id : new int[]{R.id.tv_group_name, R.id.tv_app_name, R.id.tv_app_size,
                    R.id.tv_app_memory}) {
                if (row.findViewById(id) != null) {
                    rows += ((TextView) row.findViewById(id)).getText() + " ";
                }
            }
            // Only running-app rows have the checkbox; its state ends the row text with no space
            // before the bar, as in "Music 4.0MB true|".
            if (row.findViewById(R.id.cb_app_selected) != null) {
                rows += ((CheckBox) row.findViewById(R.id.cb_app_selected)).isChecked();
            }
            rows += "|";
        }
        return rows;
    }

    /** Taps a row and then the dialog's first button; returns what it started for a result. */
    private static ShadowActivity.IntentForResult choose(Activity activity, View row) {
        row.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work may be posted; idling lets it start the activity before the shadow is
        // asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void tabsAndPagerFollowEachOtherAndBackCloses() {
        MonitorActivity activity = open();
        TabHost tabs = activity.findViewById(R.id.tab_host);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Monitor", ((TextView) tabs.getTabWidget().getChildTabViewAt(1)
                .findViewById(R.id.tv_title_tab)).getText().toString());
        // Moving the pager must move the tab host, and clicking a tab must move the pager back, so
        // the two stay in step both ways.
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getCurrentTab());
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        activity.findViewById(R.id.icon_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uninstallRemovesTheRowOnlyOnceThePackageIsGone() {
        // 3 << 20 bytes is 3 MB and 512 << 10 bytes is 512 KB, which matches the sizes expected in
        // the rows.
        install("com.user.notes", "Notes", false, 3 << 20);
        install("com.android.clock", "Clock", true, 512 << 10);
        MonitorActivity activity = open();
        ListView list = activity.findViewById(R.id.expandableListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Rows before these are not checked; the last three are the user app, the system group
        // header with its count, and the system app.
        assertTrue(rows(list), rows(list).endsWith(
                "Notes 3 MB |System apps (1) |Clock 512 KB |"));

        // Child 2 is the Notes row; the first button of its dialog asks the system to uninstall
        // it, with request code 1.
        ShadowActivity.IntentForResult uninstall = choose(activity, list.getChildAt(2));
        assertEquals(1, uninstall.requestCode);
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.user.notes", uninstall.intent.getDataString());
        // A cancelled uninstall, with the package still installed, must leave the row in place.
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        assertTrue(rows(list).contains("Notes"));

        // A RESULT_OK removes the row only once the package manager no longer has the package;
        // indexOf returning -1 means no row mentions Notes.
        shadowOf(pm).deletePackage("com.user.notes");
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals(-1, rows(list).indexOf("Notes"));
    }

    @Test
    public void appInfoOpensTheSystemAppsDetails() {
        install("com.android.clock", "Clock", true, 512 << 10);
        MonitorActivity activity = open();
        ListView list = activity.findViewById(R.id.expandableListView);
        // The last child is the system app's row; its first button opens the system details page
        // with request code 2 rather than an uninstall.
        ShadowActivity.IntentForResult info = choose(activity, list.getChildAt(list.getChildCount() - 1));
        assertEquals(2, info.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.intent.getAction());
        assertEquals("package:com.android.clock", info.intent.getDataString());
    }

    @Test
    public void stopOpensTheAppsDetailsAndTheRowShowsWhetherItStillRuns() {
        // services is static in RunningAppsShadow and outlives a test, so it is emptied before
        // this test registers its processes.
        RunningAppsShadow.services.clear();
        RunningAppsShadow.run("com.maps", "Maps", 21, 1024);
        // The process name carries a ":play" suffix, yet the stop intent below names only the
        // package com.music.
        RunningAppsShadow.run("com.music:play", "Music", 22, 4096);
        MonitorActivity activity = open();
        ListView list = activity.findViewById(R.id.list_view);
        // 4096 kB shows as 4.0MB and 1024 kB as 1.0MB; Music is expected first even though Maps
        // was run first.
        assertEquals("Music 4.0MB true|Maps 1.0MB true|", rows(list));

        // Tapping a running row starts the app's details page at once with request code 4, with no
        // dialog in between.
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult stop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, stop.requestCode);
        assertEquals("package:com.music", stop.intent.getDataString());
        // A cancelled result leaves Music listed as running while its service is still reported.
        shadowOf(activity).receiveResult(stop.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Music 4.0MB true|Maps 1.0MB true|", rows(list));

        list.getChildAt(1).performClick();
        stop = shadowOf(activity).getNextStartedActivityForResult();
        // Index 0 is Maps, the first service added. Pushing the shortened list into the shadow
        // means Maps no longer runs when its result returns, so its row reads 0.0MB with an
        // unchecked box.
        RunningAppsShadow.services.remove(0);
        shadowOf(activity.getSystemService(android.app.ActivityManager.class))
                .setServices(RunningAppsShadow.services);
        shadowOf(activity).receiveResult(stop.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Music 4.0MB true|Maps 0.0MB false|", rows(list));
    }

    /** The size query as newer platforms answer an app of an old target: no sizes. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class NoSizesShadow extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(String pkg, int userId, Object observer) {
            // Answers with null stats and a failed flag; the app's row must still appear, showing
            // 0 KB.
            try {
                ((IPackageStatsObserver) observer).onGetStatsCompleted(null, false);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    @Config(shadows = NoSizesShadow.class)
    public void theAppsShowWhenTheirSizesCannotBeRead() {
        install("com.user.notes", "Notes", false, 3 << 20);
        ListView list = open().findViewById(R.id.expandableListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(rows(list), rows(list).contains("Notes 0 KB |"));
    }

    @Test
    public void aRecreatedScreenTakesItsResultsAndOffersItsOwnRows() {
        RunningAppsShadow.services.clear();
        RunningAppsShadow.run("com.maps", "Maps", 21, 1024);
        RunningAppsShadow.run("com.music:play", "Music", 22, 4096);
        // Opening Maps' details page from row 1 leaves request code 4 pending when the screen is
        // recreated.
        MonitorActivity activity = open();
        ((ListView) activity.findViewById(R.id.list_view)).getChildAt(1).performClick();

        // Rotated while the app's info page was open: the results reach the recreated screen
        // before its lists have loaded again.
        activity = screen.recreate().get();
        // Both results reach the new screen while its tasks are still held in background, so its
        // handlers must cope with lists that have not loaded yet.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.onActivityResult(4, Activity.RESULT_CANCELED, null);
        // Releases the recreated screen's tasks; both running apps must still be listed as
        // running.
        load();
        assertEquals("Music 4.0MB true|Maps 1.0MB true|", rows((ListView) activity.findViewById(R.id.list_view)));
        ListView installed = activity.findViewById(R.id.expandableListView);
        // Child 2 of the new installed list is its own first app row, here Maps, installed by
        // RunningAppsShadow.run; the uninstall request names that package.
        assertEquals("package:com.maps", choose(activity, installed.getChildAt(2)).intent.getDataString());
    }
}

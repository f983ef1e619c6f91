/*
 * Drives the clean-junk screen through scan, result list, ticking, cleaning and the done button.
 * It works on real files written into the app cache and mounted external storage. Each test writes
 * its files and opens the screen with KILL false. It takes Boost becoming clickable as the end of
 * the scan, then reads the size labels and result rows. Cleaning starts with Boost and counts as
 * finished once the done bar becomes visible.
 */
package apps.charge.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import apps.charge.battery.R;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The clean-junk screen: scan, result list, ticks, clean and done, on files under test storage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CleanJunkActivityTest {

    private File root;
    private Activity activity;
    private ActivityController<CleanJunkActivity> controller;

    @Before
    public void mountStorage() {
        // Marks external storage as mounted before any test writes under it or opens the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
    }

    private static File write(File dir, String path, int bytes) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        // The file holds `bytes` zero bytes, so a size of 0 leaves an empty file.
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    /** Lets the looper's clock and the background tasks run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Runs at most 400 rounds, each with 20 ms of real time for background threads and 50 ms
        // of looper time. That is about 8 s real and 20 s virtual before giving up.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more, so a timeout fails the test instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the screen as the drawer's "Clean up" does and waits for the scan to end. */
    private void openAndScan() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CleanJunkActivity.class);
        // KILL is set to false here as the drawer does; rotationKeepsTheAppRunning opens the
        // screen without it.
        controller = Robolectric.buildActivity(CleanJunkActivity.class, intent.putExtra("KILL", false)).setup();
        activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.btn_boost).isClickable());
    }

    private String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The result list's row whose view viewId shows title. */
    private View row(int viewId, String title) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.expandableListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Rows without viewId are skipped, such as group rows when looking for a child title.
            // The first match wins, and no match fails with the title as the message.
            if (child.findViewById(viewId) != null && text(child, viewId).equals(title)) {
                return child;
            }
        }
        throw new AssertionError(title);
    }

    /** Presses Boost and waits for the cleaning to end. */
    private void clean() throws Exception {
        activity.findViewById(R.id.btn_boost).performClick();
        waitFor(() -> activity.findViewById(R.id.ll_btn_done).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scanShowsGroupSizesAndCleanDeletesOnlyTickedGroups() throws Exception {
        // Expected groups: 1024 bytes of app cache, 2048 of APK, two 512-byte ad-cache files and
        // 4096 in Download. notes.tmp gives bin its 100 bytes. empty.txt adds nothing yet is
        // deleted all the same, while keep.txt is left alone.
        File cache = write(RuntimeEnvironment.getApplication().getCacheDir(), "thumbs/a.dat", 1024);
        File apk = write(root, "Download/game.apk", 2048);
        File ad1 = write(root, "Movies/.adcache/1", 512);
        File ad2 = write(root, "Movies/.adcache/2", 512);
        File song = write(root, "Download/song.mp3", 4096);
        File tmp = write(root, "notes.tmp", 100);
        File empty = write(root, "Documents/empty.txt", 0);
        File keep = write(root, "Documents/keep.txt", 300);
        openAndScan();

        assertEquals("1 KB", text(R.id.tv_size_system_cache));
        assertEquals("2 KB", text(R.id.tv_size_apk));
        assertEquals("1 KB", text(R.id.tv_size_ad_cache));
        assertEquals("4 KB", text(R.id.tv_size_download));
        // 100 bytes is 100 / 1024 ≈ 0.098 KB, shown rounded to one decimal.
        assertEquals("0.1 KB", text(R.id.tv_size_bin));
        // The total is 1024 + 2048 + 1024 + 4096 + 100 = 8292 bytes, and 8292 / 1024 ≈ 8.098,
        // shown as 8.1 with its unit in a separate label.
        assertEquals("8.1", text(R.id.tv_ram_scan_finish));
        assertEquals("KB", text(R.id.tv_ram_unit));

        // An item opens its files; "Download" is unticked.
        row(R.id.junk_child_title, "Download/game.apk").performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Download/game.apk", shadowOf(dialog).getTitle().toString());
        assertEquals("2 KB", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // One click on a group's box unticks it, so all of Download, song.mp3 included, is left
        // out of the clean.
        row(R.id.junk_group_title, "Download").findViewById(R.id.junk_group_check).performClick();
        clean();

        for (File file : new File[] {cache, apk, ad1, ad2, tmp, empty}) {
            assertFalse(file.getPath(), file.exists());
        }
        assertTrue(song.exists());
        assertTrue(keep.exists());
        // 8292 − 4096 = 4196 bytes, about 4.098 KB, shown as 4.1.
        assertEquals("Cleaned 4.1 KB", text(R.id.tv_boost_complete_info));

        activity.findViewById(R.id.ll_btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(11, shadowOf(activity).getResultIntent().getIntExtra("RESULT_MODE", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nothingTickedDeletesNothing() throws Exception {
        File apk = write(root, "game.apk", 2048);
        File tmp = write(root, "notes.tmp", 100);
        openAndScan();
        // Every group starts ticked, so one click on each unticks all five.
        for (String group : new String[] {"system cache", "APK", "Ad Cache", "Download", "bin"}) {
            row(R.id.junk_group_title, group).findViewById(R.id.junk_group_check).performClick();
        }
        clean();

        assertTrue(apk.exists());
        assertTrue(tmp.exists());
        assertEquals("Cleaned 0 KB", text(R.id.tv_boost_complete_info));
    }

    @Test
    public void aRecreatedScreenScansAgainAndCleans() throws Exception {
        File apk = write(root, "game.apk", 2048);
        openAndScan();
        // recreate gives a new activity instance whose scan starts over, so the wait repeats
        // before cleaning.
        activity = controller.recreate().get();
        waitFor(() -> activity.findViewById(R.id.btn_boost).isClickable());
        clean();
        assertFalse(apk.exists());
        assertEquals("Cleaned 2 KB", text(R.id.tv_boost_complete_info));
    }

    @Test
    public void rotationKeepsTheAppRunning() {
        // Clears earlier records, so only a kill during this recreate would be seen.
        ShadowProcess.clearKilledProcesses();
        Robolectric.buildActivity(CleanJunkActivity.class).setup().recreate();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void emptyStorageShowsNoJunkAndEnds() throws Exception {
        openAndScan();
        // With no files the total is a bare 0, and the scanning label reads Clean.
        assertEquals("0", text(R.id.tv_ram_scan_finish));
        assertEquals("0 KB", text(R.id.tv_size_apk));
        assertEquals("0 KB", text(R.id.tv_size_bin));
        assertEquals("Clean", text(R.id.tv_scanning));
    }
}

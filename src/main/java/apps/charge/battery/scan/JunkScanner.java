/*
 * Fills three collections on an AsyncTask pool thread and passes them, uncopied, to the callback
 * on the UI thread. System cache is gathered first through the package manager; then a recursive
 * walk of external storage sorts each file into one of the other four groups. Progress updates
 * reveal group rows on ScanFragment: system cache right after the app pass, and the other four
 * together once the walk ends, so every size shown is final. The volatile stop flag is polled
 * between apps and between folder entries, and it is checked again before the callback, so a
 * stopped scan reports nothing.
 */
package apps.charge.battery.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import apps.charge.battery.circularprogress.CircularProgressView;
import apps.charge.battery.schedule.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Scans storage for junk in the five groups ResultFragment lists, showing each group's size on
 * ScanFragment as it is known, and hands the result to the callback on the UI thread. The scan
 * starts as soon as the scanner is made.
 * <p>
 * The result: a map of group name to item name to the item's file paths, a map of sizes in bytes
 * by group name and by item name, and the apps whose cache holds files.
 */
public class JunkScanner {

    /**
     * These names serve as keys in both maps and as row titles; JunkExpandableAdapter picks out
     * the system cache group with equals against this one.
     */
    static final String SYSTEM_CACHE = "system cache";
    static final String APK = "APK";
    static final String AD_CACHE = "Ad Cache";
    static final String DOWNLOAD = "Download";
    static final String BIN = "bin";
    /** The groups in ScanFragment's row order. */
    private static final String[] GROUPS = {SYSTEM_CACHE, APK, AD_CACHE, DOWNLOAD, BIN};

    private Context context;
    private ScanFragment scanFragment;
    private CleanCallback callback;
    /**
     * Volatile because the UI thread sets it while the background thread reads it.
     */
    private volatile boolean stopped;

    /**
     * Written only by the background thread; the UI thread reads it only after that thread has
     * published.
     */
    private HashMap<String, HashMap<String, ArrayList<String>>> junkMap = new HashMap<>();
    /**
     * Group totals and item sizes share one key space; item keys are app labels or paths relative
     * to the storage root.
     */
    private HashMap<String, Double> sizes = new HashMap<>();
    private ArrayList<AppInfo> junkItems = new ArrayList<>();

    /**
     * Starts the scan. resultFragment is not used: the callback builds the result screen.
     */
    public JunkScanner(Context context, ScanFragment scanFragment, ResultFragment resultFragment) {
        this.context = context;
        this.scanFragment = scanFragment;
        // Seeding every group with an empty map and 0.0 means addItem never gets a null, and a
        // group with no junk still shows 0.
        for (String group : GROUPS) {
            junkMap.put(group, new HashMap<String, ArrayList<String>>());
            sizes.put(group, 0.0);
        }
        // The pool executor keeps this long scan from queueing behind other AsyncTasks on the
        // default serial executor.
        new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Sets who receives the result; it must be set before the scan ends. */
    public void setCallback(CleanCallback callback) {
        this.callback = callback;
    }

    /** Stopping ends the scan early and drops its result. */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /** Walks storage off the UI thread, then reports on it. */
    private class ScanTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The quicker package pass runs first so the system cache row can finish before the
            // storage walk.
            scanAppCaches();
            publishProgress(0);
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File root = Environment.getExternalStorageDirectory();
                // Passing the root's length plus one strips the root and its slash from keys; e.g.
                // "/storage/emulated/0" is 19 characters, giving 20, so ".../0/Download/a.apk"
                // becomes "Download/a.apk".
                scanFolder(root.getAbsolutePath().length() + 1, root);
            }
            // Runs even when storage is unmounted or the scan was stopped, so those four rows
            // still reach their final state, at 0 when nothing was added.
            for (int i = 1; i < GROUPS.length; i++) {
                publishProgress(i);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            showGroup(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // A stopped scan never calls back, even though its maps are filled.
            if (!stopped) {
                callback.onScanned(junkMap, sizes, junkItems);
            }
        }
    }

    /** Shows a scanned group's size on its ScanFragment row and swaps its ring for the tick. */
    private void showGroup(int index) {
        // The three arrays follow GROUPS order, so one index picks the size text, ring and tick of
        // the same row.
        TextView[] sizeTexts = {scanFragment.getSystemCacheSize(), scanFragment.getApkSize(),
                scanFragment.getAdCacheSize(), scanFragment.getDownloadSize(), scanFragment.getBinSize()};
        CircularProgressView[] rings = {scanFragment.getSystemCacheProgress(), scanFragment.getApkProgress(),
                scanFragment.getAdCacheProgress(), scanFragment.getDownloadProgress(), scanFragment.getBinProgress()};
        ImageView[] ticks = {scanFragment.getSystemCacheImage(), scanFragment.getApkImage(),
                scanFragment.getAdCacheImage(), scanFragment.getDownloadImage(), scanFragment.getBinImage()};
        sizeTexts[index].setText(SizeFormatter.formatBytes(sizes.get(GROUPS[index])));
        rings[index].setVisibility(View.GONE);
        ticks[index].setVisibility(View.VISIBLE);
    }

    /**
     * System cache: the files in each installed app's cache folders, internal and on external
     * storage, one item per app, named by its label.
     */
    private void scanAppCaches() {
        PackageManager pm = context.getPackageManager();
        File root = Environment.getExternalStorageDirectory();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            // Checked once per app, so a stop takes effect after at most one more app's cache
            // listing.
            if (stopped) {
                return;
            }
            ArrayList<String> files = new ArrayList<>();
            // Internal and external caches are merged into one item with one combined size; an
            // unreadable folder adds no paths and 0 bytes.
            long size = listFiles(new File(app.dataDir, "cache"), files)
                    + listFiles(new File(root, "Android/data/" + app.packageName + "/cache"), files);
            // An app counts only if at least one file was found; a cache holding only empty
            // subfolders is skipped.
            if (!files.isEmpty()) {
                AppInfo info = new AppInfo();
                info.setPackageName(app.packageName);
                info.setLabel(pm.getApplicationLabel(app));
                info.setIcon(pm.getApplicationIcon(app));
                junkItems.add(info);
                // Keyed by the label text, the same text JunkExpandableAdapter matches to find the
                // icon.
                addItem(SYSTEM_CACHE, info.getLabel().toString(), files, size);
            }
        }
    }

    /**
     * Sorts the files under folder into the other groups, each item named by its path under the
     * storage root: a folder named like an ad cache is one Ad Cache item; an .apk file is APK; any
     * other file under Download is Download; an empty or temp file is bin. Android/data is left
     * out, as its caches are system cache.
     */
    private void scanFolder(int rootLength, File folder) {
        // listFiles returns null for an unreadable folder, which ends this branch with nothing
        // added.
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (stopped) {
                return;
            }
            // A path relative to the storage root, used as the item name and in the prefix checks
            // below.
            String key = child.getAbsolutePath().substring(rootLength);
            // Lowercased with Locale.US so suffix and name checks don't change with the device
            // language.
            String name = child.getName().toLowerCase(Locale.US);
            ArrayList<String> files = new ArrayList<>();
            if (child.isDirectory()) {
                // A matching folder becomes a single item with all its files and is not walked
                // further.
                if (name.contains("adcache") || name.contains("ad_cache")) {
                    long size = listFiles(child, files);
                    if (!files.isEmpty()) {
                        addItem(AD_CACHE, key, files, size);
                    }
                } else if (!key.equals("Android/data")) {
                    scanFolder(rootLength, child);
                }
                // Folders never fall through to the file checks below.
                continue;
            }
            files.add(child.getAbsolutePath());
            // Check order decides the group: an .apk file inside Download is APK, and an empty
            // .tmp file under Download is Download.
            if (name.endsWith(".apk")) {
                addItem(APK, key, files, child.length());
            } else if (key.startsWith(Environment.DIRECTORY_DOWNLOADS + "/")) {
                addItem(DOWNLOAD, key, files, child.length());
            } else if (child.length() == 0 || name.endsWith(".tmp") || name.endsWith(".temp")) {
                addItem(BIN, key, files, child.length());
            }
        }
    }

    /** Adds the paths of all files under folder to files and returns their total size in bytes. */
    private long listFiles(File folder, ArrayList<String> files) {
        // Recursion adds every nested file; unreadable folders add 0 bytes and no paths.
        long size = 0;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    size += listFiles(child, files);
                } else {
                    files.add(child.getAbsolutePath());
                    size += child.length();
                }
            }
        }
        return size;
    }

    /** Records an item under its group and adds its size to the group's total. */
    private void addItem(String group, String key, ArrayList<String> files, long size) {
        // put replaces any earlier item under the same key, while the group total below still adds
        // the new size.
        junkMap.get(group).put(key, files);
        sizes.put(key, (double) size);
        sizes.put(group, sizes.get(group) + size);
    }
}

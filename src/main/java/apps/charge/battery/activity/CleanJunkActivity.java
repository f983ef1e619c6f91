/*
 * Measures the data partition (plus non-emulated external storage), runs a junk scan through
 * JunkScanner, and cleans when the user taps the boost button. onCreate sets up views, theme, ads
 * and a reflective freeStorageAndNotify handle, then adds ScanFragment and starts the scanner. The
 * scanner's CleanCallback adds ResultFragment, shows the junk total and enables the button.
 * setCleanTargets must supply the paths, the system-cache flag and the label before cleaning
 * starts. CacheCleanTask then deletes and drops caches off the UI thread, driving progressCount
 * and the ProgressWheel up to 360. Its onPostExecute shows the finished state and may show an
 * interstitial.
 */
package apps.charge.battery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.charge.battery.AdListenerAdapter;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.schedule.AppInfo;
import apps.charge.battery.scan.CleanCallback;
import apps.charge.battery.scan.JunkScanner;
import apps.charge.battery.scan.ResultFragment;
import apps.charge.battery.scan.ScanFragment;
import apps.charge.battery.scan.SizeFormatter;
import apps.charge.battery.util.ProgressWheel;
import apps.charge.battery.util.PurchaseManager;
import apps.charge.battery.util.ThemeColors;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class CleanJunkActivity extends android.support.v7.app.AppCompatActivity {

    private TextView tvScanFinish;
    private TextView tvRamCurrent;
    private TextView tvRamTotal;
    private TextView tvRamUnit;
    private TextView tvScanning;
    private TextView tvBoostCompleteInfo;
    private ImageView imgBoostingDone;
    private ProgressWheel progressWheel;
    /**
     * Holds PackageManager.freeStorageAndNotify(long, IPackageDataObserver), found by reflection
     * in onCreate. It stays null if the lookup throws NoSuchMethodException.
     */
    private Method freeStorageMethod;
    private LinearLayout actionBarFrame;
    private FrameLayout batteryInfoButton;
    private RelativeLayout ramInfoLayout;
    private SettingsStore settings;
    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private ImageView ramBoostImage;

    /**
     * Absolute file paths removed one by one by CacheCleanTask.deleteFiles. They are set only
     * through setCleanTargets.
     */
    private ArrayList<String> pathsToDelete;
    private String cleanedLabel;

    ScanFragment scanFragment;
    ResultFragment resultFragment;
    JunkScanner scanner;
    android.support.v4.app.FragmentTransaction fragmentTransaction;

    private FrameLayout iconBackLayout;
    private LinearLayout btnBoost;
    private LinearLayout llBtnDone;
    private FrameLayout viewBoost;

    /**
     * Shared count of progress steps taken by CacheCleanTask. Cleaning ends by topping it up to
     * 360, and the boost button resets it to 0 before each run.
     */
    int progressCount = 0;
    public ArrayList<AppInfo> junkItems = new ArrayList<>();
    public ArrayList<AppInfo> selectedJunkItems = new ArrayList<>();

    /**
     * Byte totals summed by updateStorageInfo over the data partition and, when separate, external
     * storage.
     */
    long freeBytes = 0;
    long totalBytes = 0;
    /**
     * Read from the "KILL" extra in onCreate. With no extras it stays true, but extras lacking
     * that key give false through Bundle.getBoolean.
     */
    private boolean killOnExit = true;
    /**
     * When true, CacheCleanTask also asks the system to free app caches before deleting
     * pathsToDelete.
     */
    private boolean clearSystemCache = true;

    public static boolean canClearCache(Context context) {
        // hasPermission returns true whatever it is given, so this check always passes and the
        // cache request depends only on the API level.
        return hasPermission(context, "android.permission.CLEAR_APP_CACHE");
    }

    private static boolean hasPermission(Context context, String permission) {
        return true;
    }

    private void updateStorageInfo() {
        // Block count times block size is widened to long before multiplying, so partitions over 2
        // GB do not overflow int.
        StatFs stats = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        freeBytes = (long) stats.getAvailableBlocks() * stats.getBlockSize();
        totalBytes = (long) stats.getBlockCount() * stats.getBlockSize();

        // Emulated external storage shares the data partition, so it is added only when it is a
        // separate volume, to avoid counting the same bytes twice.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && !Environment.isExternalStorageEmulated()) {
            StatFs stats2 = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            totalBytes += (long) stats2.getBlockCount() * stats2.getBlockSize();
            freeBytes += (long) stats2.getAvailableBlocks() * stats2.getBlockSize();
        }
        // Example: 34359738368 total bytes gives 32768 MB, which is at least 1024, so the text is
        // "32.00" plus the gb string. 512 MB would show "512" truncated to int with the mb string.
        // The decimal separator follows the default locale.
        double val = (double) totalBytes / (1024 * 1024);
        if (val < 1024) {
            tvRamTotal.setText((int) val + getString(R.string.mb));
        } else {
            tvRamTotal.setText(String.format("%.2f", val / 1024) + getString(R.string.gb));
        }


        // Used space is total minus free, formatted with the same MB/GB rule as the total.
        val = (double) (totalBytes - freeBytes) / (1024 * 1024);
        if (val < 1024) {
            tvRamCurrent.setText((int) val + getString(R.string.mb));
        } else {
            tvRamCurrent.setText(String.format("%.2f", val / 1024) + getString(R.string.gb));
        }
    }

    public void setStatusBarTint(View bar, int color) {
        // Before Lollipop (see onCreate), KitKat can only make the status bar translucent. The bar
        // view is then sized to the status bar height and painted behind it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams lp = bar.getLayoutParams();
            lp.height = statusBarHeight;
            bar.setBackgroundColor(color);
        }
    }

    /**
     * Must run before CacheCleanTask starts. If pathsToDelete is still null, deleteFiles throws,
     * and the outer catch in doInBackground ends the task before the progress fill.
     */
    public void setCleanTargets(ArrayList<String> pathsToDelete, boolean clearSystemCache, String cleanedLabel) {
        this.cleanedLabel = cleanedLabel;
        this.pathsToDelete = pathsToDelete;
        this.clearSystemCache = clearSystemCache;
    }

    @Override
    public void finish() {
        // After finishing, the running scanner is told to stop and the reference dropped, so scan
        // results that arrive later have no scanner to report through.
        super.finish();
        if (scanner != null) {
            scanner.setStopped(true);
        }
        scanner = null;
    }

    /**
     * A method to find height of the status bar
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension. If the resource is absent the
        // id is 0 and the height returned is 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
        // Both overrides only delegate to AdListenerAdapter. Whether the ad is ready is checked
        // later through isLoaded in onPostExecute.
        interstitialAd.setAdListener(new AdListenerAdapter(this) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

        });
        // The request registers the configured test device id, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_id)).build();
        interstitialAd.loadAd(adRequest);
    }

    public void loadFacebookAd() {
        // Built with the application context rather than the activity. The ad is released in
        // onDestroy.
        facebookInterstitial = new com.facebook.ads.InterstitialAd(getApplication(), getString(R.string.facebook_ads_interstitial));
        facebookInterstitial.loadAd();
    }

    public void initViews() {
        Typeface tlWeekdays = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
        Typeface tlWeekdaysBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface tlWeekdaysSemiBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        Typeface tlNumber = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        iconBackLayout = (FrameLayout) findViewById(R.id.icon_back);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_bar_boost_done);
        // The wheel is set up with zero padding here, and CacheCleanTask advances it one step at a
        // time.
        progressWheel.setupWheel();
        progressWheel.setPaddings(0, 0, 0, 0);

        imgBoostingDone = (ImageView) findViewById(R.id.img_boosting_done);
        llBtnDone = (LinearLayout) findViewById(R.id.ll_btn_done);
        batteryInfoButton = (FrameLayout) findViewById(R.id.button_battery_info);
        tvScanFinish = (TextView) findViewById(R.id.tv_ram_scan_finish);
        tvRamCurrent = (TextView) findViewById(R.id.tv_ram_current);
        tvRamTotal = (TextView) findViewById(R.id.tv_ram_total);
        tvRamUnit = (TextView) findViewById(R.id.tv_ram_unit);
        tvScanning = (TextView) findViewById(R.id.tv_scanning);
        tvBoostCompleteInfo = (TextView) findViewById(R.id.tv_boost_complete_info);
        tvScanFinish.setTypeface(tlWeekdays);
        tvRamCurrent.setTypeface(tlNumber, Typeface.BOLD);
        tvRamTotal.setTypeface(tlNumber);
        tvRamUnit.setTypeface(tlNumber);
        tvScanning.setTypeface(tlWeekdaysBold);
        tvBoostCompleteInfo.setTypeface(tlNumber);
        ((TextView) findViewById(R.id.title_name)).setTypeface(tlWeekdaysBold);
        ((TextView) findViewById(R.id.tv_ram_freeable)).setTypeface(tlNumber);
        ((TextView) findViewById(R.id.tv_done)).setTypeface(tlWeekdaysBold);

        btnBoost = (LinearLayout) findViewById(R.id.btn_boost);
        viewBoost = (FrameLayout) findViewById(R.id.view_boost);
        ramBoostImage = (ImageView) findViewById(R.id.img_ram_boost);

        iconBackLayout.setOnClickListener(clickListener);
        btnBoost.setOnClickListener(clickListener);
        llBtnDone.setOnClickListener(clickListener);
        // The boost button stays disabled until onScanned has shown a scan result, so cleaning
        // cannot start before targets exist.
        btnBoost.setClickable(false);

        actionBarFrame = (LinearLayout) findViewById(R.id.frameview_actionbar);
        ramInfoLayout = (RelativeLayout) findViewById(R.id.ll_view_ram_info);
    }

    public void applyTheme() {
        // Loads the theme before its static colors are read. onCreate relies on this order when it
        // later tints the status bar with ThemeColors.primaryColor.
        ThemeColors.load(this);
        actionBarFrame.setBackgroundColor(ThemeColors.primaryColor);
        viewBoost.setBackgroundColor(ThemeColors.primaryColor);
        tvScanning.setTextColor(ThemeColors.textColor);
    }

    @Override
    public void onBackPressed() {

        try {
            // Errors from super.onBackPressed are swallowed, including the IllegalStateException
            // the fragment manager throws when state was already saved. The exit transition is
            // skipped in that case.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
        } catch (IllegalStateException ise) {

        } catch (Exception ex) {

        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_boost:
                    // Disabled at once, so a second tap during the slide-in animation cannot queue
                    // another cleaning task.
                    btnBoost.setClickable(false);
                    viewBoost.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.makeInChildBottomAnimation(getApplicationContext());
                    viewBoost.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            progressCount = 0;
                            progressWheel.resetProgress();
                            // Runs on the thread pool executor, so it does not queue behind other
                            // AsyncTasks such as any the scanner may use.
                            new CacheCleanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            ramBoostImage.setBackgroundResource(R.drawable.animation_boost_ram);
                            ((AnimationDrawable) ramBoostImage.getBackground()).start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    break;
                case R.id.ll_btn_done:
                case R.id.icon_back:
                    // Done and back both return RESULT_OK with RESULT_MODE 11 to the caller, then
                    // leave through onBackPressed.
                    Intent dataIntent = new Intent();
                    dataIntent.putExtra("RESULT_MODE", 11);
                    setResult(RESULT_OK, dataIntent);
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_junk_activity);

        Bundle data = getIntent().getExtras();

        if (data != null) {
            // Read before anything else so onDestroy knows whether to end the process.
            killOnExit = data.getBoolean("KILL");
        }
        settings = new SettingsStore(getApplicationContext());

        // Ads are requested only when in-app ads apply. onPostExecute checks this again before
        // showing one.
        if (PurchaseManager.shouldShowInapp(getApplicationContext())) {
            loadInterstitialAd();
            loadFacebookAd();
        }
        initViews();
        applyTheme();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);
        } else {
            setStatusBarTint(findViewById(R.id.statusBarBackground), ThemeColors.primaryColor);
        }

        // Asks the system to close open system dialogs, such as the notification shade, over this
        // screen.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        try {
            // Reflection is needed because freeStorageAndNotify is not public API. It takes a byte
            // count and an observer that is called when freeing completes.
            freeStorageMethod = getPackageManager().getClass().getMethod("freeStorageAndNotify",
                    long.class, IPackageDataObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        updateStorageInfo();

        scanFragment = new ScanFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.layout_detail, scanFragment);
        fragmentTransaction.commit();
        // resultFragment is still null at this point. onScanned creates the fragment and assigns
        // the field.
        scanner = new JunkScanner(this, scanFragment, resultFragment);
        scanner.setCallback(new CleanCallback() {

            @Override
            public void onScanned(HashMap<String, HashMap<String, ArrayList<String>>> appCachePaths,
                                  HashMap<String, Double> freeableSize, ArrayList<AppInfo> junkItems) {
                // Any exception here is swallowed, and the boost button then stays disabled. This
                // includes a size formatted without a space, which leaves no junkText[1], and a
                // group with no freeableSize entry.
                try {
                    resultFragment = new ResultFragment(CleanJunkActivity.this, freeableSize, appCachePaths, junkItems);
                    if (resultFragment == null) {
                        finish();
                    }
                    getSupportFragmentManager().beginTransaction().add(R.id.layout_detail, resultFragment).commit();
                    // The header shows the junk found, and cleaning may start now.
                    double junkSize = 0;
                    for (String group : appCachePaths.keySet()) {
                        // Sums the freeable size of every scanned group. Example: groups of 1.5 MB
                        // and 2.5 MB make 4 MB, which formatBytes turns into a number and a unit
                        // split on the space.
                        junkSize += freeableSize.get(group);
                    }
                    String[] junkText = SizeFormatter.formatBytes(junkSize).split(" ");
                    tvScanFinish.setText(junkText[0]);
                    tvRamUnit.setText(junkText[1]);
                    tvScanning.setText(R.string.junk_clean);
                    btnBoost.setClickable(true);
                } catch (IllegalStateException ise) {

                } catch (Exception ex) {

                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Lists are cleared and dropped and the ad and settings store released before
        // super.onDestroy.
        interstitialAd = null;
        if (junkItems != null) {
            junkItems.clear();
            junkItems = null;
        }
        if (selectedJunkItems != null) {
            selectedJunkItems.clear();
            selectedJunkItems = null;
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        if (settings != null) {
            settings.close();
            settings = null;
        }
        super.onDestroy();

        // Runs after super.onDestroy so the lifecycle completes before the process ends. Killing
        // the process also stops a CacheCleanTask that is still running. A screen only recreated,
        // as on rotation, does not end it.
        if (killOnExit && isFinishing()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on a pool thread. It may free system caches, deletes pathsToDelete, then tops progress
     * up to 360, and onPostExecute shows the finished state on the UI thread.
     */
    public class CacheCleanTask extends AsyncTask<Void, Void, Void> {

        private void deleteFiles(ArrayList<String> filePaths) {
            File temp = null;

            // Each path becomes a File and is deleted. The boolean result of delete is ignored, so
            // a missing file or a non-empty directory is simply skipped.
            for (String filePath : filePaths) {
                if (filePath != null) {
                    temp = new File(filePath);
                }
                if (temp != null) {
                    temp.delete();
                }
            }
        }

        private boolean isExternalStorageMounted() {
            // Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as unavailable.
            return (Environment.getExternalStorageState() == null ? false : Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
        }

        /**
         * When flag is true, the root is handled only if it is a directory, so a plain file of
         * that name is left alone. Children are always recursed with flag false. It returns false
         * only when external storage is not mounted, which stops the whole walk. Example:
         * Android/data/pkg/cache with files a and b deletes a, then b, then cache.
         */
        private boolean deleteRecursively(File folder, boolean flag) {
            if (!isExternalStorageMounted()) {
                return false;
            }
            if (folder != null && folder.exists()) {
                if (!flag || folder.isDirectory()) {
                    if (folder.isDirectory()) {
                        File[] children = folder.listFiles();
                        if (children != null) {
                            for (File childFile : children) {
                                if (!deleteRecursively(childFile, false)) {
                                    return false;
                                }
                            }
                        }
                    }
                    folder.delete();
                }
            }
            return true;
        }

        protected Void doInBackground(Void... paramArrayOfVoid) {
            try {
                // The latch lets the task wait for the freeStorageAndNotify observer. Every branch
                // that skips that call counts it down itself, so await below does not block
                // forever.
                final CountDownLatch mSignal = new CountDownLatch(1);
                StatFs localStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());

                if (clearSystemCache) {
                    try {
                        // Asking to free the whole data partition makes the system drop app caches
                        if (canClearCache(CleanJunkActivity.this) && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            // The request size is the whole data partition, block count times
                            // block size as long. The observer's onRemoveCompleted releases the
                            // latch whatever it reports.
                            freeStorageMethod.invoke(getPackageManager(), (long) localStatFs.getBlockCount() * localStatFs.getBlockSize(), new IPackageDataObserver.Stub() {
                                @Override
                                public void onRemoveCompleted(String packageName, boolean succeeded) {
                                    mSignal.countDown();
                                }
                            });
                        } else {
                            mSignal.countDown();
                        }

                        // Before M, each app folder under Android/data has its cache subfolder
                        // deleted. Each folder adds one progress step and a 10 ms pause.
                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            if (isExternalStorageMounted()) {
                                File dataDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
                                String urlPackageName = dataDir.getAbsolutePath() + "/%s/cache";

                                if (dataDir.isDirectory()) {
                                    for (File eachFile : dataDir.listFiles()) {
                                        if (!deleteRecursively(new File(String.format(urlPackageName, eachFile.getName())), true)) {
                                            // Returning here ends the task when external storage
                                            // stops being mounted. onPostExecute still shows the
                                            // finished state, but pathsToDelete are not deleted.
                                            return null;
                                        }
                                        progressWheel.incrementProgress();
                                        progressCount++;
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } else {
                            PackageManager pm = getPackageManager();
                            // From M on, the task looks for a declared method named freeStorage.
                            // The first one with two parameters is invoked with 0L and a null
                            // second argument, and the loop stops. Each other freeStorage overload
                            // met before it only adds one progress step.
                            Method[] methods = pm.getClass().getDeclaredMethods();
                            for (Method m : methods) {
                                if (m.getName().equals("freeStorage")) {
                                    if (m.getParameterTypes().length == 2) {
                                        try {
                                            m.invoke(pm, 0L, null);
                                        } catch (Exception e) {
                                        }
                                        break;
                                    } else {
                                        progressWheel.incrementProgress();
                                        progressCount++;
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        mSignal.await();
                    } catch (InvocationTargetException localInvocationTargetException) {
                        return null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                deleteFiles(pathsToDelete);
                // Tops progress up to 360 steps at 10 ms each. Example: after 40 app folders, 320
                // steps remain, about 3.2 seconds. With none done it takes at least 3.6 seconds.
                while (progressCount < 360) {
                    if (progressWheel != null) {
                        progressWheel.incrementProgress();
                    }
                    progressCount++;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {

            }
            return null;
        }

        protected void onPostExecute(Void paramVoid) {
            super.onPostExecute(paramVoid);
            try {
                // Runs on the UI thread once the task ends, however it ended. The done image fades
                // in and the info text is replaced with the cleaned label.
                batteryInfoButton.setVisibility(View.GONE);
                imgBoostingDone.setVisibility(View.VISIBLE);
                Animation imgAnimation = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.fade_in);
                imgBoostingDone.startAnimation(imgAnimation);
                tvBoostCompleteInfo.setVisibility(View.INVISIBLE);
                imgAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                tvBoostCompleteInfo.startAnimation(imgAnimation);
                tvBoostCompleteInfo.setText(getString(R.string.cleaned) + " " + cleanedLabel);
                tvBoostCompleteInfo.setVisibility(View.VISIBLE);
                imgAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                tvBoostCompleteInfo.startAnimation(imgAnimation);
                llBtnDone.setVisibility(View.VISIBLE);
                imgAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                llBtnDone.startAnimation(imgAnimation);

                // The Facebook interstitial is preferred when loaded. Otherwise the Google
                // interstitial is shown if loaded, and nothing is shown if neither has loaded.
                if (interstitialAd != null || facebookInterstitial != null) {
                    if (PurchaseManager.shouldShowInapp(getApplicationContext())) {
                        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                            facebookInterstitial.show();
                        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    }
}

/*
 * Scans the apps running on the device, shows them with their memory use, and lets the user stop
 * the selected ones with a timed "boost" screen. onCreate sets up the views, theme and status bar,
 * shows the RAM totals, loads the whitelist and starts ScanTask. ScanTask builds AppInfo entries
 * in the background (labels, icons, user/system type, PSS memory) and then shows them in the list,
 * which also enables the boost button. Tapping boost kills the selected processes and runs
 * BoostTask, which advances the progress wheel and then shows the result and possibly an
 * interstitial ad. Several fields are shared across threads and callbacks: scannedApps and mApps,
 * selectedMemoryValue (in kB), boostProgress, and bExitAvaliable, which gates back navigation.
 */
package apps.charge.battery.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.charge.battery.AdListenerAdapter;
import apps.charge.battery.DescendingItemComparator;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.circularprogress.CircularProgressView;
import apps.charge.battery.schedule.AppInfo;
import apps.charge.battery.schedule.AppListAdapter;
import apps.charge.battery.util.ProgressWheel;
import apps.charge.battery.util.PurchaseManager;
import apps.charge.battery.util.ThemeColors;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Lifecycle and UI glue for the RAM cleaning screen. The two AsyncTask inner classes reach
 * straight into this activity's fields, so changing a field's type or lifetime affects both tasks.
 */
public class CleanRAMActivity extends Activity {
    private LinearLayout buttonDone;
    private FrameLayout buttonBack, layoutBatteryInfo;
    private SettingsStore _settings;
    private LinearLayout frameActionBar, linearViewRamScanFinish;
    private InterstitialAd mInterstitialAd;
    private ListView lvAppList;
    private com.facebook.ads.InterstitialAd mInterstitialAdFacebook;
    public AppListAdapter mAdapter;
    private FrameLayout layoutBoost;
    private ImageView imgRamBoost, imgDoneBoost;
    private TextView tvScanningInfo, tvTotalRam, tvCurrentRam, tvRamUnit, tvRamScanFinish, tvScanning, tvBoostComplete;
    private ProgressWheel progressWheelBoost;
    private CircularProgressView progressView;
    private RelativeLayout llViewRamInfo;
    /**
     * Filled by ScanTask on a worker thread. onDestroy sets it to null, and the task checks for
     * that to stop early.
     */
    public ArrayList<AppInfo> scannedApps = new ArrayList<AppInfo>();
    /**
     * After the scan this is the same list object as scannedApps. Its indexes are the positions
     * that toggleApp receives and that the boost loop walks.
     */
    public ArrayList<AppInfo> mApps = new ArrayList<AppInfo>();
    private ActivityManager mActivityManager, processListManager;
    private PackageManager mPackageManager;
    /**
     * Both values are in MB. totalMemory is -1 when /proc/meminfo could not be read.
     */
    private long freeMemory = 0, totalMemory = 0;
    private List<ActivityManager.RunningAppProcessInfo> processes;
    /**
     * Sum, in kB, of the PSS of every selected app. For example, two selected apps using 204800 kB
     * and 409600 kB give 614400, which the text shows as 600 MB. ScanTask adds to it, and
     * toggleApp adds or subtracts.
     */
    private long selectedMemoryValue = 0;
    /**
     * The "KILL" extra overrides this default. If the intent has extras but no "KILL" key,
     * getBoolean returns false, so the process is not killed.
     */
    private boolean killOnDestroy = true;
    private boolean bInterstitialShow = false;
    /**
     * Process names that start unselected. They are matched with case-sensitive equals against
     * each scanned process name.
     */
    public ArrayList<String> excludeApps = new ArrayList<String>();
    /**
     * onBackPressed does nothing while this is false. It becomes true when the scan result is
     * shown and again when BoostTask finishes, and BoostTask sets it to false while the wheel
     * runs.
     */
    private boolean bExitAvaliable = false;
    /**
     * One listener serves the back, done and boost buttons. Any exception thrown inside it is
     * swallowed.
     */
    View.OnClickListener lisOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.icon_back:
                    case R.id.ll_btn_done:
                        // Back and done return the same result, RESULT_MODE 11, and then go
                        // through onBackPressed. The screen therefore only closes once
                        // bExitAvaliable is true.
                        Intent intent = new Intent();
                        intent.putExtra("RESULT_MODE", 11);
                        CleanRAMActivity.this.setResult(Activity.RESULT_OK, intent);
                        onBackPressed();
                        break;
                    case R.id.btn_boost:
                        // Disabled at once so a second tap cannot start another kill pass and
                        // BoostTask. Only showScanResult enables it again.
                        buttonBoost.setClickable(false);
                        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        if (mApps != null) {
                            for (int i = 0; i < mApps.size(); i++) {
                                if (mApps.get(i) != null) {
                                    if (mApps.get(i).isSelected()) {
                                        if (activityManager != null) {
                                            // Kills by process name. On the newer scan path that
                                            // name is the package part before any ':'. Entries
                                            // that are unselected or null are skipped.
                                            activityManager.killBackgroundProcesses(mApps.get(i).getProcessName());
                                        }
                                    }
                                }
                            }
                            // The boost overlay slides in from the bottom, and the wheel task
                            // starts only when that animation ends. If mApps is null, nothing is
                            // killed and no overlay appears.
                            layoutBoost.setVisibility(View.VISIBLE);
                            Animation animationShowView = AnimationUtils.makeInChildBottomAnimation(getApplicationContext());
                            layoutBoost.startAnimation(animationShowView);
                            animationShowView.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // BoostTask counts boostProgress up to 360, so it must be
                                    // reset, together with the wheel, before each run.
                                    boostProgress = 0;
                                    progressWheelBoost.resetProgress();
                                    // Runs on the thread pool instead of AsyncTask's default
                                    // serial executor, so it does not queue behind tasks started
                                    // with execute().
                                    new BoostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    imgRamBoost.setBackgroundResource(R.drawable.animation_boost_ram);
                                    // The cast works only if animation_boost_ram is a frame
                                    // animation list. The drawable is set as the background first
                                    // and then read back to start it.
                                    AnimationDrawable animDrawable = (AnimationDrawable) imgRamBoost.getBackground();
                                    animDrawable.start();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    };
    private LinearLayout buttonBoost;

    /**
     * Shows the total and the used RAM
     */
    private void refreshMemoryText() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);

        // availMem is in bytes. Integer division by 1048576 truncates, so 1572864000 bytes gives
        // 1500 MB.
        freeMemory = ((memoryInfo.availMem) / (1024 * 1024));
        totalMemory = readTotalMemory();

        double dbTotalRam = totalMemory;
        if (dbTotalRam < 1024) {
            tvTotalRam.setText((int) dbTotalRam + getString(R.string.mb));
        } else {
            dbTotalRam = dbTotalRam / 1024;
            tvTotalRam.setText(String.format("%.2f" + getString(R.string.gb), dbTotalRam));
        }
        // If the total read failed (-1), this difference is negative and lands in the MB branch.
        double dbCurrentRam = totalMemory - freeMemory;
        if (dbCurrentRam < 1024) {
            tvCurrentRam.setText((int) dbCurrentRam + getString(R.string.mb));
        } else {
            dbCurrentRam = dbCurrentRam / 1024;
            tvCurrentRam.setText(String.format("%.2f" + getString(R.string.gb), dbCurrentRam));
        }
    }

    /**
     * Toggles the app status in list
     */
    public void toggleApp(int position) {
        if (mApps.get(position).isSelected()) {
            mApps.get(position).setSelected(false);
            selectedMemoryValue = selectedMemoryValue - mApps.get(position).getMemoryUsage();
            _settings.addIgnoredPackage(mApps.get(position).getProcessName());
        } else {
            mApps.get(position).setSelected(true);
            selectedMemoryValue = selectedMemoryValue + mApps.get(position).getMemoryUsage();
            _settings.removeIgnoredPackage(mApps.get(position).getProcessName());
        }

        updateBoostText();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. Returns 0 when the resource id
     * is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Creates a tint for status bar at devices with Kitkat and above
     */
    @SuppressLint("InlinedApi")
    public void applyStatusBarTint(View view, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            final int cStatusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = cStatusBarHeight;
            view.setBackgroundColor(color);
        }
    }

    /**
     * Creates and starts loading an interstitial. BoostTask.onPostExecute shows it only if it has
     * finished loading. The listener overrides only pass through to AdListenerAdapter, and the
     * request marks the configured test device.
     */
    public void loadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
        // Set an AdListener.
        mInterstitialAd.setAdListener(new AdListenerAdapter(this) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_id))
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Second interstitial, used only when the first is not loaded when the boost ends. onDestroy
     * destroys it.
     */
    public void loadFacebookAd() {
        /**
         * Create an interstitial ad first
         */
        mInterstitialAdFacebook = new com.facebook.ads.InterstitialAd(this.getApplication(), getString(R.string.facebook_ads_interstitial));
        mInterstitialAdFacebook.loadAd();
    }

    /**
     * Binds every view field and must run before applyTheme, refreshMemoryText and the tasks, all
     * of which use these fields. The four typefaces are created from assets on each call.
     */
    public void initViews() {
        Typeface txFontThin = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
        Typeface txFontBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface txFontNomal = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        Typeface txFontRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        buttonBack = (FrameLayout) findViewById(R.id.icon_back);
        progressView = (CircularProgressView) findViewById(R.id.progress_bar);
        progressWheelBoost = (ProgressWheel) findViewById(R.id.progress_bar_boost_done);
        // The wheel is configured once here, and later resetProgress restarts it for each boost.
        progressWheelBoost.setupWheel();
        progressWheelBoost.setPaddings(0, 0, 0, 0);
        imgDoneBoost = (ImageView) findViewById(R.id.img_boosting_done);
        buttonDone = (LinearLayout) findViewById(R.id.ll_btn_done);
        layoutBatteryInfo = (FrameLayout) findViewById(R.id.button_battery_info);
        linearViewRamScanFinish = (LinearLayout) findViewById(R.id.ll_view_ram_scan_finish);
        lvAppList = (ListView) findViewById(R.id.list_view);
        tvScanningInfo = (TextView) findViewById(R.id.tv_ram_scanning_info);
        tvRamScanFinish = (TextView) findViewById(R.id.tv_ram_scan_finish);
        tvCurrentRam = (TextView) findViewById(R.id.tv_ram_current);
        tvTotalRam = (TextView) findViewById(R.id.tv_ram_total);
        tvRamUnit = (TextView) findViewById(R.id.tv_ram_unit);
        tvScanning = (TextView) findViewById(R.id.tv_scanning);
        tvBoostComplete = (TextView) findViewById(R.id.tv_boost_complete_info);
        tvScanningInfo.setTypeface(txFontThin);
        tvRamScanFinish.setTypeface(txFontThin);
        tvCurrentRam.setTypeface(txFontRegular, Typeface.BOLD);
        tvTotalRam.setTypeface(txFontRegular);
        tvRamUnit.setTypeface(txFontRegular);
        tvScanning.setTypeface(txFontBold);
        tvBoostComplete.setTypeface(txFontRegular);
        ((TextView) findViewById(R.id.title_name)).setTypeface(txFontBold);
        ((TextView) findViewById(R.id.tv_ram_freeable)).setTypeface(txFontRegular);
        ((TextView) findViewById(R.id.tv_done)).setTypeface(txFontBold);
        ((TextView) findViewById(R.id.app_count)).setTypeface(txFontRegular);
        buttonBoost = (LinearLayout) findViewById(R.id.btn_boost);
        layoutBoost = (FrameLayout) findViewById(R.id.view_boost);
        imgRamBoost = (ImageView) findViewById(R.id.img_ram_boost);
        buttonBack.setOnClickListener(lisOnClick);
        buttonBoost.setOnClickListener(lisOnClick);
        buttonDone.setOnClickListener(lisOnClick);
        // The boost button stays unclickable until showScanResult has filled the list.
        buttonBoost.setClickable(false);
        frameActionBar = (LinearLayout) findViewById(R.id.frameview_actionbar);
        llViewRamInfo = (RelativeLayout) findViewById(R.id.ll_view_ram_info);
    }

    public void applyTheme() {
        // ThemeColors is loaded first so the static colors read below are current.
        ThemeColors.load(this);
        frameActionBar.setBackgroundColor(ThemeColors.backgroundColor);
        llViewRamInfo.setBackgroundColor(ThemeColors.backgroundColor);
        layoutBoost.setBackgroundColor(ThemeColors.backgroundColor);
        tvScanning.setTextColor(ThemeColors.textColor);
        progressView.setColor(ThemeColors.textColor);
    }

    /**
     * Gets the total RAM of device
     */
    public long readTotalMemory() {
        long initial_memory = -1;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String load = reader.readLine();

            // The second field of the first line is the total memory in kB
            int totalMemoryMb = Integer.valueOf(load.split("\\s+")[1]) / 1024;
            reader.close();
            initial_memory = totalMemoryMb;

        } catch (IOException ex) {
        }
        return initial_memory;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Updates button bost for current selected RAM
     */
    public void updateBoostText() {
        // The division is long division done before the conversion to double, so fractions of a MB
        // are dropped before the GB step.
        double dbSelectedRam = selectedMemoryValue / 1024;
        if (dbSelectedRam < 1024) {
            tvRamScanFinish.setText(String.format("%4d", (int) dbSelectedRam));
            tvScanning.setText(getString(R.string.boost) + " " + String.format("%4d", (int) dbSelectedRam) + getString(R.string.mb));
            tvRamUnit.setText(getString(R.string.mb));
        } else {
            dbSelectedRam = dbSelectedRam / 1024;
            tvRamScanFinish.setText(String.format("%.2f", dbSelectedRam));
            tvRamUnit.setText(getString(R.string.gb));
            tvScanning.setText(getString(R.string.boost) + " " + String.format("%.2f", dbSelectedRam) + getString(R.string.gb));
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if(bExitAvaliable) {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
            }
        } catch (IllegalStateException e) {
        } catch (Exception e) {
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_ram);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            killOnDestroy = extras.getBoolean("KILL");
        }

        _settings = new SettingsStore(getApplicationContext());

        // Ads are loaded only when PurchaseManager allows in-app content. BoostTask checks the
        // same condition again before showing one.
        if (PurchaseManager.shouldShowInapp(getApplicationContext())) {
            loadInterstitialAd();
            loadFacebookAd();
        }
        initViews();
        applyTheme();

        // From Lollipop on, the status bar color can be set directly, but only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added. Older versions fall back to the tinted
        // placeholder view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.backgroundColor);
        } else {
            applyStatusBarTint(findViewById(R.id.statusBarBackground), ThemeColors.backgroundColor);
        }

        // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to close open system dialogs, such as the
        // notification shade, when this screen opens.
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(closeDialog);

        refreshMemoryText();

        excludeApps = _settings.getWhitelist();

        // Started with execute(), so it runs on AsyncTask's serial executor. The app count shows 0
        // until showScanResult replaces it.
        new ScanTask().execute();

        ((TextView) findViewById(R.id.app_count)).setText(String.format("%d", 0));
    }

    @Override
    public void onDestroy() {
        mInterstitialAd = null;
        if (scannedApps != null) {
            scannedApps.clear();
            scannedApps = null;
        }
        if (mApps != null) {
            mApps.clear();
            mApps = null;
        }
        if (mInterstitialAdFacebook != null) {
            mInterstitialAdFacebook.destroy();
        }
        if (_settings != null) {
            _settings.close();
            _settings = null;
        }
        super.onDestroy();
        // When killOnDestroy is true, this ends the whole app process after the normal teardown.
        // Anything else running in that process ends with it. A screen only recreated, as on
        // rotation, does not end it.
        if (killOnDestroy && isFinishing()) {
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
     * Step counter for the boost wheel, from 0 to 360. The click handler resets it, and BoostTask
     * advances it.
     */
    private int boostProgress = 0;

    /**
     * Runs the boost screen. The background part steps the wheel on a fixed timer, and
     * onPostExecute runs the finishing animations on the UI thread. Those animations swap the
     * battery info for the done image, replace the status text with the boosted amount, and show
     * the done button.
     */
    public class BoostTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Blocks back navigation while the wheel runs. onPostExecute sets the flag true again.
            bExitAvaliable = false;
            // 360 steps with a 7 ms sleep each give a run of at least 360 × 7 = 2520 ms. That
            // sleep time, not any work, sets the duration.
            while (boostProgress < 360) {
                progressWheelBoost.incrementProgress();
                boostProgress++;
                publishProgress();
                try {
                    Thread.sleep(7);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            layoutBatteryInfo.setVisibility(View.GONE);
            Animation animationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            layoutBatteryInfo.startAnimation(animationFadeOut);
            animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imgDoneBoost.setVisibility(View.VISIBLE);
                    Animation animationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    imgDoneBoost.startAnimation(animationFadeIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            tvBoostComplete.setVisibility(View.INVISIBLE);
            Animation animationFadeOutRamText = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            tvBoostComplete.startAnimation(animationFadeOutRamText);
            animationFadeOutRamText.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Uses the same kB → MB → GB conversion as updateBoostText. For example,
                    // 3145728 kB gives 3072 MB, which shows as "3.00" in GB. The value is whatever
                    // was selected when boost was tapped.
                    double dbSelectedRam = selectedMemoryValue / 1024;
                    if (dbSelectedRam < 1024) {
                        tvBoostComplete.setText(getString(R.string.boosted) + " " + (int) dbSelectedRam + getString(R.string.mb));
                    } else {
                        dbSelectedRam = dbSelectedRam / 1024;
                        tvBoostComplete.setText(getString(R.string.boosted) + " " + String.format("%.2f", dbSelectedRam) + getString(R.string.gb));
                    }
                    tvBoostComplete.setVisibility(View.VISIBLE);
                    Animation animationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    tvBoostComplete.startAnimation(animationFadeIn);
                    buttonDone.setVisibility(View.VISIBLE);
                    Animation animationFadeInButton = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    buttonDone.startAnimation(animationFadeInButton);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Back becomes possible as soon as the task ends, before the fade animations finish.
            bExitAvaliable = true;
            // At most one ad is shown: the first interstitial if it is loaded, otherwise the
            // second if it is loaded.
            if ((mInterstitialAd != null || mInterstitialAdFacebook != null)
                    && PurchaseManager.shouldShowInapp(getApplicationContext())) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else if (mInterstitialAdFacebook != null && mInterstitialAdFacebook.isAdLoaded()) {
                    mInterstitialAdFacebook.show();
                }
                bInterstitialShow = true;
            }
        }
    }

    /**
     * Collects running apps on a worker thread in one of two ways depending on the SDK, while
     * publishing a percentage for the scanning text. The work has three phases: build the list,
     * collect the pids, then read memory. onPostExecute hands the result to showScanResult on the
     * UI thread.
     */
    class ScanTask extends AsyncTask<String, Void, String> {

        /**
         * Latest percentage as a string. doInBackground writes it, and onProgressUpdate reads it
         * on the UI thread.
         */
        String progressText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The scannedApps null checks inside the loops let the task stop early once onDestroy
                // has set the list to null.
                if (scannedApps != null) {
                    scannedApps.clear();
                }
                if (mApps != null) {
                    mApps.clear();
                }
                mPackageManager = getPackageManager();
                // Above API 22 (SDK greater than LOLLIPOP), apps are found through their running
                // services. Older versions use getRunningAppProcesses.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Integer.MAX_VALUE places no limit on how many services are returned.
                    List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
                    // Groups services by package, so each package yields one candidate built from
                    // its first service. For example, three services from one package become a
                    // single list of three under that package key.
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> runningApps = new Hashtable<>();
                    String packageName;
                    for (ActivityManager.RunningServiceInfo info : runningServices) {
                        packageName = info.service.getPackageName();
                        if (runningApps.get(packageName) == null) {
                            List<ActivityManager.RunningServiceInfo> appServices = new ArrayList<>();
                            appServices.add(info);
                            runningApps.put(packageName, appServices);
                        } else {
                            runningApps.get(packageName).add(info);
                        }
                    }
                    Iterator<String> itr = runningApps.keySet().iterator();
                    int i = 0;
                    while (itr.hasNext()) {
                        publishProgress();
                        if (runningApps == null) {
                            return null;
                        }
                        // Progress is split into three equal thirds: building the list, collecting
                        // pids, and reading memory. With 10 packages, the fifth one (i = 4) shows
                        // round(4 / 30 * 100) = 13%. The later thirds divide by scannedApps.size()
                        // rather than by the package count, because filtered packages never reach
                        // the list.
                        this.setProgressText("" + Math.round(((float) i / (runningApps.size() * 3)) * 100));
                        String key = itr.next();
                        List<ActivityManager.RunningServiceInfo> appServices = runningApps.get(key);
                        AppInfo mAppInfo = new AppInfo();
                        mAppInfo.setPid(appServices.get(0).pid);
                        // Drops any ":suffix" from the process name, so "pkg:remote" becomes
                        // "pkg". That base name is then used for every package manager lookup
                        // below.
                        mAppInfo.setProcessName(appServices.get(0).process.split(":")[0]);
                        mAppInfo.setStoppable(true);
                        // Every entry starts selected. Only a whitelist match below clears the
                        // selection.
                        mAppInfo.setSelected(true);
                        CharSequence appLabel = null;
                        // If the label cannot be found, appLabel stays null, and the entry is then
                        // left out of the list.
                        try {
                            appLabel = mPackageManager.getApplicationLabel(mPackageManager.getApplicationInfo(appServices.get(0).process.split(":")[0], PackageManager.GET_META_DATA));
                            mAppInfo.setLabel(appLabel);
                        } catch (PackageManager.NameNotFoundException e) {

                        }
                        try {
                            mAppInfo.setIcon(mPackageManager.getApplicationIcon(mPackageManager.getApplicationInfo(appServices.get(0).process.split(":")[0], PackageManager.GET_META_DATA)));
                        } catch (PackageManager.NameNotFoundException e) {

                        }
                        // This app's own package is never listed. The comparison ignores case.
                        if (!mAppInfo.getProcessName().equalsIgnoreCase(getString(R.string.app_package))) {
                            if (appLabel != null) {
                                boolean bAddApp = true;
                                // The map keys are unique packages, but two packages' first
                                // services can report the same process name. Entries are therefore
                                // deduplicated by process name against what has already been
                                // added.
                                for (int j = 0; j < scannedApps.size(); j++) {
                                    if (mAppInfo.getProcessName().equalsIgnoreCase(scannedApps.get(j).getProcessName().toString())) {
                                        bAddApp = false;
                                        break;
                                    }
                                }
                                if (bAddApp) {
                                    for (int j = 0; j < excludeApps.size(); j++) {
                                        if (mAppInfo.getProcessName().equals(excludeApps.get(j))) {
                                            mAppInfo.setSelected(false);
                                            break;
                                        }
                                    }
                                    try {
                                        ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(appServices.get(0).process.split(":")[0], PackageManager.GET_META_DATA);
                                        // FLAG_SYSTEM set means the system-app label, clear means
                                        // the user-app label. If the lookup fails, the type stays
                                        // unset and the entry is still added.
                                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                            mAppInfo.setAppType(getString(R.string.user_app));
                                        } else {
                                            mAppInfo.setAppType(getString(R.string.system_app));
                                        }
                                    } catch (Exception e) {

                                    }
                                    if (scannedApps == null) {
                                        return null;
                                    }
                                    scannedApps.add(mAppInfo);
                                }
                            }
                        }
                        try {
                            // The 10 ms pause per package slows the loop so the percentage visibly
                            // advances.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        i++;
                    }
                    runningApps.clear();

                    try {
                        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        // processIds is filled in the same order as scannedApps, so each result
                        // can be matched back by index.
                        int[] processIds = new int[scannedApps.size()];
                        for (i = 0; i < scannedApps.size(); i++) {
                            publishProgress();
                            if (scannedApps == null) {
                                return null;
                            }
                            // Second phase, shown as 33–66%. With 10 scanned apps, i = 5 gives
                            // round(15 / 30 × 100) = 50%.
                            this.setProgressText("" + Math.round(((float) (scannedApps.size() + i) / (scannedApps.size() * 3)) * 100));
                            processIds[i] = scannedApps.get(i).getPid();
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // getProcessMemoryInfo returns one entry per pid, in the order the pids
                        // were passed, so memInfoArray[i] belongs to scannedApps.get(i). getTotalPss
                        // is in kB, the unit selectedMemoryValue is kept in.
                        Debug.MemoryInfo[] memInfoArray = mActivityManager.getProcessMemoryInfo(processIds);
                        for (i = 0; i < memInfoArray.length; i++) {
                            publishProgress();
                            if (scannedApps == null) {
                                return null;
                            }
                            // Third phase. With 10 apps, i = 9 gives round(29 / 30 × 100) = 97%.
                            // The loops never reach 100%.
                            this.setProgressText("" + Math.round(((float) (scannedApps.size() * 2 + i) / (scannedApps.size() * 3)) * 100));
                            scannedApps.get(i).setMemoryUsage(memInfoArray[i].getTotalPss());
                            if (scannedApps.get(i).isSelected()) {
                                // Only entries still selected (not whitelisted) add to the total
                                // shown on the boost button.
                                selectedMemoryValue = selectedMemoryValue + memInfoArray[i].getTotalPss();
                            }
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Throwable ex) {
                    }
                } else {
                    // Older path: every running process becomes a candidate under its full process
                    // name. Entries are marked running, and there is no duplicate check.
                    processListManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    processes = processListManager.getRunningAppProcesses();
                    if (processes != null) {
                        for (int i = 0; i < processes.size(); i++) {
                            publishProgress();
                            if (processes == null) {
                                return null;
                            }
                            // All three phases here divide by processes.size(), not by the number
                            // of apps kept. With 20 processes and 8 kept, the second phase shows
                            // 33–45% and the third 67–78%.
                            this.setProgressText("" + Math.round(((float) i / (processes.size() * 3)) * 100));
                            ActivityManager.RunningAppProcessInfo runningAppProcess = processes.get(i);
                            AppInfo mAppInfo = new AppInfo();
                            mAppInfo.setProcessName(runningAppProcess.processName);
                            mAppInfo.setPid(runningAppProcess.pid);
                            mAppInfo.setRunning(true);
                            mAppInfo.setStoppable(true);
                            mAppInfo.setSelected(true);
                            CharSequence appLabel = null;
                            try {
                                appLabel = mPackageManager.getApplicationLabel(mPackageManager.getApplicationInfo(processes.get(i).processName, PackageManager.GET_META_DATA));
                                mAppInfo.setLabel(appLabel);
                            } catch (PackageManager.NameNotFoundException e) {

                            }
                            try {
                                mAppInfo.setIcon(mPackageManager.getApplicationIcon(mPackageManager.getApplicationInfo(processes.get(i).processName, PackageManager.GET_META_DATA)));
                            } catch (PackageManager.NameNotFoundException e) {

                            }
                            // Uses the same filters as the newer path: skip this app, require a
                            // label, and deselect whitelisted names.
                            if (!runningAppProcess.processName.equalsIgnoreCase(getString(R.string.app_package))) {
                                if (appLabel != null) {
                                    for (int j = 0; j < excludeApps.size(); j++) {
                                        if (mAppInfo.getProcessName().equals(excludeApps.get(j))) {
                                            mAppInfo.setSelected(false);
                                            break;
                                        }
                                    }
                                    try {
                                        ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(mAppInfo.getProcessName(), PackageManager.GET_META_DATA);
                                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                            mAppInfo.setAppType(getString(R.string.user_app));
                                        } else {
                                            mAppInfo.setAppType(getString(R.string.system_app));
                                        }
                                    } catch (Exception e) {

                                    }
                                    if (scannedApps == null) {
                                        return null;
                                    }
                                    scannedApps.add(mAppInfo);
                                }
                            }
                            try {
                                // A 3 ms pause per step instead of 10 ms.
                                Thread.sleep(3);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            int[] processIds = new int[scannedApps.size()];
                            for (int i = 0; i < scannedApps.size(); i++) {
                                publishProgress();
                                if (processes == null) {
                                    return null;
                                }
                                this.setProgressText("" + Math.round(((float) (processes.size() + i) / (processes.size() * 3)) * 100));
                                processIds[i] = scannedApps.get(i).getPid();
                                try {
                                    Thread.sleep(3);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // As in the newer path, each returned entry matches the pid at the
                            // same index, so memInfoArray[i] belongs to scannedApps.get(i).
                            Debug.MemoryInfo[] memInfoArray = mActivityManager.getProcessMemoryInfo(processIds);
                            for (int i = 0; i < memInfoArray.length; i++) {
                                publishProgress();
                                if (processes == null) {
                                    return null;
                                }
                                this.setProgressText("" + Math.round(((float) (processes.size() * 2 + i) / (processes.size() * 3)) * 100));
                                scannedApps.get(i).setMemoryUsage(memInfoArray[i].getTotalPss());
                                if (scannedApps.get(i).isSelected()) {
                                    selectedMemoryValue = selectedMemoryValue + memInfoArray[i].getTotalPss();
                                }
                                try {
                                    Thread.sleep(3);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Throwable ex) {
                        }
                    }
                }
            } catch (Exception ex) {
            }
            return null;
        }

        /**
         * Sorts the list in place with DescendingItemComparator and returns the same object.
         * Returns null for null input.
         */
        public ArrayList<AppInfo> sortApps(ArrayList<AppInfo> apps) {
            if (apps == null) {
                return null;
            }
            Collections.sort(apps, new DescendingItemComparator());
            return apps;
        }

        public void setProgressText(String text) {
            this.progressText = text;
        }

        /**
         * Shows the stored percentage padded to three characters, for example 7 as "  7%". A null
         * value is skipped, and parse errors are ignored.
         */
        protected void updateProgressText(Void... values) {
            try {
                if (tvScanningInfo != null && this.progressText != null) {
                    tvScanningInfo.setText(String.format("%3d", Integer.parseInt(this.progressText)) + "%");
                }
            } catch (Exception ex) {
            }
        }

        /**
         * Runs on the UI thread once scanning ends. It enables exit, hides the spinner, binds the
         * sorted list, updates the count and boost texts, swaps the scanning text for the summary
         * with slide animations, and finally enables the boost button.
         */
        protected void showScanResult(String result) {
            bExitAvaliable = true;
            progressView.setVisibility(View.GONE);
            // sortApps sorts scannedApps in place and returns that same object, so from here on mApps
            // and scannedApps are one list. Toggles, the boost loop and the clearing in onDestroy all
            // act on it.
            mApps = sortApps(scannedApps);
            // mApps is null here when onDestroy has already cleared the lists. In that case
            // nothing else is updated, and the boost button stays disabled.
            if (mApps == null || getApplicationContext() == null) {
                return;
            }
            ((TextView) findViewById(R.id.app_count)).setText(String.format("%d", mApps.size()));
            mAdapter = new AppListAdapter(CleanRAMActivity.this, R.layout.clean_ram_item, mApps);
            lvAppList.setAdapter(mAdapter);
            // selectedMemoryValue was summed in the background, so the text is set only now.
            updateBoostText();

            tvScanningInfo.setVisibility(View.INVISIBLE);

            Animation animationSlideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out);

            tvScanningInfo.startAnimation(animationSlideOut);
            animationSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    linearViewRamScanFinish.setVisibility(View.VISIBLE);
                    Animation animationSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
                    linearViewRamScanFinish.startAnimation(animationSlideIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The boost button is enabled last, after the adapter is set, so a tap always finds
            // mApps filled.
            buttonBoost.setClickable(true);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Each published step refreshes the percentage from progressText. Values carries
            // nothing.
            updateProgressText(values);
        }

        @Override
        protected void onPostExecute(String result) {
            showScanResult(result);
        }
    }
}

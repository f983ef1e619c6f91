/*
 * Shows a CPU cool-down screen that stops other apps' background processes on a worker thread
 * while a progress wheel and status text advance, then fades in a finished state. onCreate loads
 * the whitelist and, if allowed, two interstitial ads, finds the views before theming them, and
 * then starts ProcessScanTask. The task and the activity share progress, whitelist, scanning and
 * the view fields. The scanning flag is set by the task and cleared only by the last finish
 * animation, and while it is set, back navigation does nothing. onDestroy releases the store and
 * ads and may end the process, depending on the KILL extra.
 */
package apps.charge.battery.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.charge.battery.AdListenerAdapter;
import apps.charge.battery.R;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.util.ProgressWheel;
import apps.charge.battery.util.PurchaseManager;
import apps.charge.battery.util.ThemeColors;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CoolDownCPUActivity extends Activity {

    private FrameLayout cooldownButton, boostView;
    private ProgressWheel progressWheel;
    private ImageView doneImage;
    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private LinearLayout doneButtonLayout;
    private TextView infoText, contentText;
    /**
     * Step counter shared with the task: it rises by one per handled app, then a final loop tops
     * it up to 361, and it is shown as progress * 100 / 360 percent.
     */
    private int progress = 0;
    /**
     * Defaults to true and is replaced by the KILL extra whenever any extras exist, so a bundle
     * without that key reads as false.
     */
    private boolean killOnExit = true;
    private boolean adShown = false;
    /**
     * Set to true by doInBackground on the worker thread and reset only in the content fade-out's
     * onAnimationEnd; while true, onBackPressed ignores every call.
     */
    private boolean scanning = false;
    /**
     * Package names exempt from killBackgroundProcesses, matched exactly against the process name
     * before ":"; loaded in onCreate, then cleared and nulled in onDestroy.
     */
    public ArrayList<String> whitelist = new ArrayList<>();
    private SettingsStore whitelistDatabase;
    /**
     * Hands RESULT_MODE 11 with RESULT_OK back to the caller, then closes through onBackPressed;
     * that works because the done button is made visible in the same callback that clears
     * scanning.
     */
    View.OnClickListener onDoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_btn_done:
                    Intent i = new Intent();
                    i.putExtra("RESULT_MODE", 11);
                    setResult(RESULT_OK, i);
                    onBackPressed();
                    break;
            }

        }
    };

    /**
     * Looks up the platform status_bar_height dimen by name and returns 0 when no such resource is
     * found (identifier 0).
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void tintStatusBar(View statusBarBackground, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            final int statusBarSize = getStatusBarHeight();
            // set a custom height for the fake status bar view
            statusBarBackground.getLayoutParams().height = statusBarSize;

            statusBarBackground.setBackgroundColor(statusBarColor);
        }
    }

    /**
     * Loads the two asset fonts and caches the views that the task and animations use; the wheel
     * is reset to zero here, before onCreate starts it spinning.
     */
    public void initViews() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/" + "RobotoCondensed-Bold.ttf");
        boostView = (FrameLayout) findViewById(R.id.view_boost);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_cpu_cool_down);
        progressWheel.resetProgress();
        progressWheel.setPaddings(0, 0, 0, 0);
        doneImage = (ImageView) findViewById(R.id.img_fast_charge_done);
        doneButtonLayout = (LinearLayout) findViewById(R.id.ll_btn_done);
        infoText = (TextView) findViewById(R.id.tv_cpu_cool_down_info);
        contentText = (TextView) findViewById(R.id.tv_cpu_cool_down_content_info);
        contentText.setTypeface(tf);
        infoText.setTypeface(tf);
        ((TextView) findViewById(R.id.tv_done)).setTypeface(tfBold);
        cooldownButton = (FrameLayout) findViewById(R.id.button_cpu_cool_down);
        doneButtonLayout.setOnClickListener(onDoneClickListener);
    }

    /**
     * From Lollipop on, the window colors its own status bar; older versions fall back to
     * tintStatusBar with the placeholder view. boostView must already be found, so initViews has
     * to run first.
     */
    public void applyStatusBarTheme() {
        ThemeColors.load(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.primaryColor);
        } else {
            tintStatusBar(findViewById(R.id.statusBarBackground), ThemeColors.primaryColor);
        }
        boostView.setBackgroundColor(ThemeColors.primaryColor);
    }

    /**
     * Requests an AdMob interstitial with the test device id from resources; the listener only
     * forwards to its parent. Whether it is shown is decided at the end of the finish animation.
     */
    public void initInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
        this.interstitialAd.setAdListener(new AdListenerAdapter(this) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int paramInt) {
                super.onAdFailedToLoad(paramInt);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_id)).build();
        this.interstitialAd.loadAd(adRequest);
    }

    /**
     * Created with the application context and loaded at once; at the end of the finish animation
     * it takes priority over AdMob, and onDestroy destroys it.
     */
    public void initFacebookAd() {
        this.facebookInterstitial = new com.facebook.ads.InterstitialAd(getApplication(), getString(R.string.facebook_ads_interstitial));
        this.facebookInterstitial.loadAd();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Does nothing while scanning is true, so neither back nor the done button can close the
     * screen mid-scan; any exception from the parent call is swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            if ((!scanning)) {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cool_down_cpu);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            killOnExit = extras.getBoolean("KILL");
        }
        // Asks the system to close open system dialogs, such as the notification shade, so this
        // screen is in view.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        whitelistDatabase = new SettingsStore(getApplicationContext());
        whitelist = whitelistDatabase.getWhitelist();
        // When this returns false, both ad fields stay null, and the finish animation's null
        // checks then skip any ad.
        if (PurchaseManager.shouldShowInapp(getApplicationContext())) {
            initInterstitialAd();
            initFacebookAd();
        }
        // Order matters: initViews finds the views that applyStatusBarTheme and
        // progressWheel.startSpinning use.
        initViews();
        applyStatusBarTheme();
        progress = 0;
        progressWheel.startSpinning();
        // The thread-pool executor runs the task right away, instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        new ProcessScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onDestroy() {
        // Releases the whitelist, the ads and the store before the parent teardown; the null
        // checks cover fields that were never set, such as ads skipped in onCreate.
        if (whitelist != null) {
            whitelist.clear();
        }
        whitelist = null;
        interstitialAd = null;
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        if (whitelistDatabase != null) {
            whitelistDatabase.close();
            whitelistDatabase = null;
        }
        super.onDestroy();
        // Runs after super.onDestroy, so the activity teardown completes before the whole app
        // process is ended. A screen only recreated, as on rotation, does not end it.
        if (killOnExit && isFinishing()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * doInBackground does the kills and stores the status strings; each publishProgress makes
     * onProgressUpdate copy statusText onto contentText on the UI thread, and onPostExecute starts
     * the finish animation.
     */
    public class ProcessScanTask extends AsyncTask<Void, Void, Void> {
        String progressText, statusText;

        @Override
        protected Void doInBackground(Void... params) {
            scanning = true;
            try {
                PackageManager mPackageManager = getPackageManager();

                // API 22 and above (greater than LOLLIPOP) walk running services grouped by
                // package; API 21 and below walk running app processes.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

                    // Groups services by package so each package is handled once; for example,
                    // three services of one package become one list of three and lead to one kill
                    // call.
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> mHashtable = new Hashtable<>();

                    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Integer.MAX_VALUE asks for every running service, with no limit on the
                    // count.
                    List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);

                    for (ActivityManager.RunningServiceInfo info : list) {
                        String packageName = info.service.getPackageName();

                        if (mHashtable.get(packageName) == null) {
                            List<ActivityManager.RunningServiceInfo> servicesInPackage = new ArrayList<>();
                            servicesInPackage.add(info);
                            mHashtable.put(packageName, servicesInPackage);
                        } else {
                            mHashtable.get(packageName).add(info);
                        }

                    }
                    CharSequence appName = null;

                    // Each package's first service decides what happens: its process name up to
                    // ":" (for example "com.example:remote" gives "com.example") is tested against
                    // this app's own package, the whitelist, the kill call and the label lookup.
                    for (String app : mHashtable.keySet()) {
                        List<ActivityManager.RunningServiceInfo> runningServiceInfos = mHashtable.get(app);

                        // Posted before this iteration's setStatusText, so the text on screen can
                        // lag one app behind.
                        publishProgress();
                        if (!(runningServiceInfos.get(0).process.split(":")[0].contains(getPackageName()))) {


                            // Exact linear match against each whitelist entry; a whitelisted
                            // package is not killed but still counts toward progress and is shown.
                            boolean whiteListed = false;
                            for (int w = 0; w < whitelist.size(); w++) {
                                if (runningServiceInfos.get(0).process.split(":")[0].equals(whitelist.get(w))) {
                                    whiteListed = true;
                                    break;
                                }
                            }
                            if (!whiteListed) {
                                manager.killBackgroundProcesses(runningServiceInfos.get(0).process.split(":")[0]);

                            }

                            try {
                                // When the package is unknown, appName is set to null, so no
                                // earlier label carries over in this branch.
                                appName = mPackageManager.getApplicationLabel(mPackageManager.getApplicationInfo(runningServiceInfos.get(0).process.split(":")[0], PackageManager.GET_META_DATA));
                            } catch (PackageManager.NameNotFoundException ex) {
                                appName = null;
                            }

                            // Integer arithmetic: at progress 90 this gives 9000 / 360 = "25%".
                            setStatusText(progress * 100 / 360 + "%", getText(R.string.scanning) + " " + appName);
                            progressWheel.incrementProgress();

                            progress++;
                            try {
                                // A 50 ms pause per app paces the wheel so each step can be seen.
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    mHashtable.clear();
                } else {
                    ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> mList = mActivityManager.getRunningAppProcesses();
                    CharSequence appName = null;
                    // Processes whose name contains this app's package are skipped without any
                    // progress step or publishProgress.
                    for (ActivityManager.RunningAppProcessInfo info : mList) {
                        // As in the branch above, the process name before ":" is the package
                        // matched against the whitelist and passed to killBackgroundProcesses.
                        if (!info.processName.contains(getPackageName())) {

                            publishProgress();
                            boolean whiteListed = false;
                            for (int w = 0; w < whitelist.size(); w++) {
                                if (info.processName.split(":")[0].equals(whitelist.get(w))) {
                                    whiteListed = true;
                                    break;
                                }
                            }
                            if (!whiteListed) {
                                mActivityManager.killBackgroundProcesses(info.processName.split(":")[0]);

                            }
                            try {
                                appName = mPackageManager.getApplicationLabel(mPackageManager.getApplicationInfo(info.processName.split(":")[0], PackageManager.GET_META_DATA));
                            } catch (PackageManager.NameNotFoundException ex) {
                                // keep the previously found label
                            }
                            setStatusText(progress * 100 / 360 + "%", getText(R.string.scanning) + " " + appName);
                            progressWheel.incrementProgress();
                            progress++;
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                // Tops progress up to 361 at 10 ms per step; after 40 apps, 321 steps take about
                // 3.2 s, and the last step shows 36100 / 360 = "100%". If progress is already past
                // 360, the loop is skipped.
                while (progress < 361) {
                    progressWheel.incrementProgress();
                    progress++;
                    publishProgress();
                    setStatusText(progress * 100 / 360 + "%", getText(R.string.scanning) + " " +
                            getText(R.string.btn_optimize) + " " + "CPU, GPU, RAM");
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
            }
            // Any exception thrown during the scan is swallowed above and ends up here, so
            // onPostExecute and the finish animation still run.
            return null;
        }

        /**
         * Only stores the strings; they reach the screen when the next onProgressUpdate runs
         * updateStatusView.
         */
        public void setStatusText(String progressText, String statusText) {
            this.progressText = progressText;
            this.statusText = statusText;
        }

        /**
         * Starts three fade-outs together, on the button, the info text and the content text. Each
         * one's end callback fades in the replacement: the done image, the "device cool" text and
         * the done button.
         */
        protected void showFinishAnimation(Void paramVoid) {
            super.onPostExecute(paramVoid);
            cooldownButton.setVisibility(View.GONE);
            Animation animationOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            cooldownButton.startAnimation(animationOut);
            animationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    doneImage.setVisibility(View.VISIBLE);
                    Animation animationIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    doneImage.startAnimation(animationIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            infoText.setVisibility(View.INVISIBLE);
            Animation animationOutText = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            infoText.startAnimation(animationOutText);
            animationOutText.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    infoText.setText(getString(R.string.device_cool));
                    infoText.setVisibility(View.VISIBLE);
                    Animation animationInText = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    infoText.startAnimation(animationInText);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            contentText.setVisibility(View.INVISIBLE);
            Animation animationOutContent = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            contentText.startAnimation(animationOutContent);

            animationOutContent.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    doneButtonLayout.setVisibility(View.VISIBLE);
                    Animation animationInButton = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    doneButtonLayout.startAnimation(animationInButton);

                    // Clearing scanning here, once the done button is shown, is what lets back and
                    // the done button close the screen.
                    scanning = false;

                    // shouldShowInapp is checked again at show time, so an ad loaded at start is not
                    // shown if it now returns false.
                    if (((interstitialAd != null) || (facebookInterstitial != null))
                            && PurchaseManager.shouldShowInapp(getApplicationContext())) {

                        // Facebook is tried first and AdMob second, and only an ad that has
                        // finished loading is shown; adShown is set even when neither was ready.
                        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                            facebookInterstitial.show();
                        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                        adShown = true;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        /**
         * Runs on the UI thread through onProgressUpdate and shows whatever statusText the worker
         * stored last; values is not used.
         */
        protected void updateStatusView(Void... values) {
            contentText.setText(statusText);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateStatusView(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground returns, even after a swallowed
            // exception.
            showFinishAnimation(aVoid);
        }
    }
}

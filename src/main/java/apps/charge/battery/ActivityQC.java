/*
 * Main screen of the app: a navigation drawer whose init runs the startup chain. It opens the
 * settings store, records the current system language and applies the saved one, starts MyService
 * when it is not already running, and sets the ThemeColors sync and battery-capacity values before
 * building the drawer header and its sections. Most sections open other activities by intent; only
 * the first hosts a fragment, homeFragment, which back presses consult and forwarded activity
 * results also reach. ThemeColors fields and resultHandler are static and readable from other
 * classes. onResume reapplies the language and window colours, and back presses pass a what's-new
 * check, an optional tip dialog and a one-second double-press exit.
 */
package apps.charge.battery;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import apps.charge.battery.activity.BatteryInfoActivity;
import apps.charge.battery.activity.BatterySaverActivity;
import apps.charge.battery.activity.CleanJunkActivity;
import apps.charge.battery.activity.CoolDownCPUActivity;
import apps.charge.battery.activity.DeviceAdminActivity;
import apps.charge.battery.activity.MonitorActivity;
import apps.charge.battery.activity.PolicyView;
import apps.charge.battery.activity.SettingActivity;
import apps.charge.battery.data.SettingsStore;
import apps.charge.battery.myservice.MyService;
import apps.charge.battery.schedule.AppInfo;
import apps.charge.battery.util.PurchaseManager;
import apps.charge.battery.util.SystemToggles;
import apps.charge.battery.util.ThemeColors;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Any exception during setup in init(Bundle) finishes the activity. onDestroy, and onStop with the
 * screen off, kill the whole process, so static state in ThemeColors and resultHandler never
 * outlives it.
 */
public class ActivityQC extends MaterialNavigationDrawer<Object> {
    public static String preferencesName = "setting_preferences";
    private PackageManager packageManager;
    private ActivityManager activityManager;

    private List<ActivityManager.RunningAppProcessInfo> runningProcesses;
    private SystemToggles systemToggles;
    private SettingsStore preferenceStore;
    private FrameLayout drawerContainer;

    public ArrayList<AppInfo> navItems = new ArrayList<>();

    /**
     * Reassigned on every init; onActivityResult hands it each result before any fragment sees
     * one.
     */
    public static PurchaseManager resultHandler;

    public MainFragment homeFragment;

    /**
     * Time of the last back press not consumed by the home fragment; starting at 0 means the first
     * press always shows the exit toast rather than exiting.
     */
    private long lastBackPressTime = 0;

    /**
     * Both callbacks are empty, so purchase success or failure changes nothing in this activity.
     */
    PurchaseManager.PurchaseCallback resultListener = new PurchaseManager.PurchaseCallback() {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailure() {

        }

    };

    /**
     * Reloads ThemeColors before reading primaryColor, so each call picks up the current stored
     * colour; it also uses drawerContainer, which init assigns only after inflating the header, so
     * this must not run before that.
     */
    private void setupWindow() {
        ThemeColors.load(this);
        changeToolbarColor(ThemeColors.primaryColor, ThemeColors.primaryColor);

        setDrawerBackgroundColor(ThemeColors.primaryColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // On API 21 and up the status bar background is drawn fully transparent, so the
            // content beneath shows through.
            window.setStatusBarColor(Color.parseColor("#00000000"));
        }

        getSupportActionBar().hide();

        drawerContainer.setBackgroundColor(ThemeColors.primaryColor);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        try {
            // Created before anything else, so resultHandler is set even if a later step throws.
            resultHandler = new PurchaseManager(this, resultListener);
            preferenceStore = new SettingsStore(getApplicationContext());
            // Records the device's current language code in lower case, such as "en"; setLanguage
            // falls back to this value when the saved language is "N/A", so this write must
            // precede applySavedLanguage.
            preferenceStore.putValue("NEW_VALUE_4",
                    this.getResources().getConfiguration().locale.getLanguage().toLowerCase());
            applySavedLanguage();
            ThemeColors.processId = Process.myPid();
            // check service
            if (!this.isServiceRunning(MyService.class)) {
                startService(new Intent(this, MyService.class));
            }
            // flag whether the last sync was less than 5 minutes ago
            if (preferenceStore.getValue("NEW_VALUE_6").equalsIgnoreCase("NULL"))
                preferenceStore.putValue("NEW_VALUE_6", "0");
            // Example: a stored 0 gives the whole epoch time as the difference, far above 300000
            // ms, so recentlySynced is false; a value written 2 minutes ago gives 120000 ms and
            // true. A non-numeric value makes parseLong throw, which finishes the activity.
            if ((System.currentTimeMillis() - Long.parseLong(preferenceStore
                    .getValue("NEW_VALUE_6"))) > (5 * 60 * 1000)) {
                ThemeColors.recentlySynced = false;
            } else {
                ThemeColors.recentlySynced = true;
            }
            systemToggles = new SystemToggles(this);
            // Stays 0 when the PowerProfile lookup fails.
            ThemeColors.batteryCapacity = getBatteryCapacity();
            // Inflated without a parent; this header view supplies drawerContainer, which
            // setupWindow colours.
            View v = LayoutInflater.from(ActivityQC.this).inflate(R.layout.my_custom_drawer, null);
            drawerContainer = (FrameLayout) v.findViewById(R.id.view_drawer);
            setDrawerHeaderCustom(v);
            // Runs only now that drawerContainer is assigned.
            setupWindow();
            homeFragment = MainFragment.newInstance(this);
            // The first section hosts homeFragment and takes the theme colour; the sections after
            // it open activities instead.
            this.addSection(this.newSection(R.string.battery_doctor,homeFragment).setSectionColor(ThemeColors.primaryColor));
            this.addSection(this.newSection(R.string.saving_mode,
                    new Intent(this, BatterySaverActivity.class)));
            Intent cleanJunkIntent = new Intent(this, CleanJunkActivity.class);
            cleanJunkIntent.putExtra("KILL", false);
            this.addSection(this.newSection(R.string.clean_up, cleanJunkIntent));
            Intent coolDownIntent = new Intent(this, CoolDownCPUActivity.class);
            coolDownIntent.putExtra("KILL", false);
            this.addSection(this.newSection(R.string.device_cooler, coolDownIntent));
            this.addSection(this.newSection(R.string.bt_main_AppManager,
                    new Intent(this, MonitorActivity.class)));
            this.addSection(this.newSection(R.string.device_info,
                    new Intent(this, BatteryInfoActivity.class)));

            // add separator bar
            addSubheader(R.string.other);

            this.addSection(this.newSection(R.string.action_settings,
                    R.drawable.ic_settings, new Intent(this,
                            SettingActivity.class)));
            Intent uninstallIntent = new Intent(this, DeviceAdminActivity.class);
            uninstallIntent.putExtra("KILL", false);
            uninstallIntent.putExtra("UNINSTALL", true);
            this.addSection(this.newSection(R.string.uninstall,
                    R.drawable.ic_delete, uninstallIntent));

            // Shows a notification count of 2 on this entry.
            this.addSection(this.newSection(R.string.more_app,
                    R.drawable.ic_more_apps, new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"))).setNotifications(2));
            this.addSection(this.newSection(R.string.about_us_privacy_policy,
                    R.drawable.ic_book_black_24dp,  new Intent(this,
                            PolicyView.class)));
            // Added as a bottom section, apart from the list above.
            this.addBottomSection(this.newSection(R.string.battery_doctor_studio,
                    new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"))));

        } catch (RuntimeException e) {
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Example: "N/A" with a stored "en" becomes Locale("en"); "pt BR" splits into language and
     * country, giving Locale("pt", "BR"). "N/A" with a stored "NULL" is passed on unchanged as the
     * language.
     */
    public void setLanguage(String lang) {
        String storedLang = preferenceStore.getValue("NEW_VALUE_4");
        if (lang.equalsIgnoreCase("N/A") && !storedLang.equalsIgnoreCase("NULL")) {
            lang = storedLang;
        }

        String[] languageOrder = lang.split(" ");
        Locale locale;
        if (languageOrder.length > 1) {
            locale = new Locale(languageOrder[0], languageOrder[1]);
        } else {
            locale = new Locale(languageOrder[0]);
        }
        // Changes the process-wide default Locale as well as the base context's resource
        // configuration, then calls reloadTexts.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        reloadTexts();
    }

    /**
     * Scans every running service the system reports and matches by fully qualified class name;
     * returns false when none match.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets the support action bar's title, which setupWindow hides, rather than the window
        // title.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void finish() {
        super.finish();
    }

    // reads the battery capacity through the hidden PowerProfile class
    public double getBatteryCapacity() {
        Object powerProfile = null;
        double batteryCapacity = 0;
        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the constructor lookup failed, powerProfile is null, invoke throws, and 0 is
        // returned.
        try {
            // A null result would also fail when unboxed to double and leave 0.
            batteryCapacity = (Double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    /** Opens the navigation drawer (the home screen's menu button). */
    public void openMenu() {
        openDrawer();
    }

    /**
     * True whenever an active network exists, even one that is not yet connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Reads the saved LANGUAGE value; setLanguage swaps "N/A" for the recorded system language.
     */
    public void applySavedLanguage() {
        String lang = preferenceStore.getValue("LANGUAGE");
        setLanguage(lang);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultHandler != null)
            resultHandler.handleActivityResult(requestCode, resultCode, data);

        // Codes 0 and 1 (the home screen's optimize and boost screens) and 11 are forwarded even
        // without data. Codes 10 and 12 are forwarded only when data is non-null. Other codes go
        // only to resultHandler.
        if (requestCode == 0 || requestCode == 1 || requestCode == 11) {
            // Every fragment in the support fragment manager gets the call, not only homeFragment.
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (requestCode == 10 || requestCode == 12) {
            if (data != null) {
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A true return means the press only closed the what's-new view, so nothing else happens
        // and lastBackPressTime stays unchanged.
        if (!homeFragment.dismissWhatNew()){
            // parseInt runs only when a network is available; with a network and a stored level of
            // 1 the tip dialog shows instead of the exit logic.
            if (!isNetworkAvailable() || Integer.parseInt(preferenceStore.getValue("TEMP_REMINDER_LEVEL")) != 1) {
                // Example: a press at 5000 ms shows the toast and stores 5000; a press at 5800
                // passes 6000 > 5800 and exits; one at 6200 only shows the toast again.
                if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
                    super.onBackPressed();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.press_once_again_to_exit, Toast.LENGTH_LONG).show();
                }
            } else {
                (new ChargingTipDialog(this)).show(this);
            }
            // Updated after both the toast and dialog paths, so the one-second window starts from
            // the latest press.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (packageManager != null) {
                packageManager = null;
            }
            if (activityManager != null) {
                activityManager = null;
            }

            if (runningProcesses != null) {
                runningProcesses = null;
            }

            if (navItems != null) {
                navItems = null;
            }

            if (systemToggles != null) {
                systemToggles = null;
            }

            // Closed here as well as released.
            if (preferenceStore != null) {
                preferenceStore.close();
                preferenceStore = null;
            }
            // Deletes only the files directly inside the external cache directory; the directory
            // delete fails if any subdirectory remains. Any exception, such as listFiles returning
            // null, is swallowed so the process kill below still runs.
            File cacheDir = getExternalCacheDir();
            if (cacheDir != null) {
                File[] files = cacheDir.listFiles();
                for (File file : files) {
                    if (file != null) file.delete();
                }
                cacheDir.delete();
            }
        } catch (Exception e) {
        }

        Process.killProcess(Process.myPid());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any NEW_VALUE_2 other than "true" is overwritten with "hide" on every resume.
        if (!preferenceStore.getValue("NEW_VALUE_2").equals("true")) {
            preferenceStore.putValue("NEW_VALUE_2", "hide");
        }
        // Both steps rerun on each resume, so setupWindow reloads ThemeColors each time the screen
        // returns.
        applySavedLanguage();
        setupWindow();
    }

    @Override
    public void onStop() {
        // isInteractive is used from API 21.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean screenOff;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            screenOff = !powerManager.isScreenOn();
        else screenOff = !powerManager.isInteractive();
        // finish and kill the process once the screen is off
        if (screenOff) {
            finish();
            Process.killProcess(android.os.Process.myPid());
        }
        // Reached only while the screen is on, since the branch above ends the process before the
        // superclass stop.
        super.onStop();
    }
}
